package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaNex.platform.enums.DialogsIco;

import app.R;

/**
 * A small pop-up with an icon or a spinner and a line of text. As a toast it closes itself after
 * its delay; with delay 0 it stays, as a loading indicator, until dismissed. A picker one can be
 * cancelled by the user.
 */
public class ToastHelper extends BaseDialog {
    public boolean picker;
    public int delay = 2000;
    public ImageView iconView;
    public ProgressBar loadingView;
    public TextView textView;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable closer = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * picker decides both whether back and an outside tap close the pop-up.
     */
    public ToastHelper(Context context, boolean picker) {
        super(context);
        this.picker = picker;
        View root = LayoutInflater.from(context).inflate(R.layout.toast_helper, null);
        iconView = root.findViewById(R.id.toast_icon);
        loadingView = root.findViewById(R.id.toast_loading);
        textView = root.findViewById(R.id.toast_text);
        setContentView(root);
        setCancelable(picker);
        setCanceledOnTouchOutside(picker);
    }

    public boolean isPicker() {
        return picker;
    }

    public void setMessage(String message) {
        textView.setText(message);
        // A null or empty message hides the text row, so only the icon or spinner shows.
        textView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setIcon(DialogsIco ico) {
        // The spinner shows only for LoadIng, and the icon is then hidden.
        loadingView.setVisibility(ico == DialogsIco.LoadIng ? View.VISIBLE : View.GONE);
        // Any icon other than LoadIng and None shows the app logo. It stays hidden when applyImage
        // returns false.
        if (ico == DialogsIco.LoadIng || ico == DialogsIco.None || !applyImage(iconView, R.mipmap.logo))
            iconView.setVisibility(View.GONE);
        else
            iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows it now for the given time; 0 keeps it until dismiss.
     */
    public void setDelay(int delay) {
        this.delay = delay;
        show();
    }

    /**
     * Without an activity to hold a window, the text goes out as a plain toast.
     */
    @Override
    public void show() {
        // Without an Activity there is no window for the dialog. The toast shows the current text,
        // and delay is not used.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, textView.getText(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Drops a close still pending from an earlier show, so that this show gets its full delay.
        handler.removeCallbacks(closer);
        super.show();
        // A delay of 0 or less posts no closer, so the pop-up stays until dismiss.
        if (delay > 0)
            handler.postDelayed(closer, delay);
    }

    @Override
    public void dismiss() {
        // Removing the pending closer stops an earlier delayed close from running after a later
        // show.
        handler.removeCallbacks(closer);
        super.dismiss();
    }

    /**
     * Puts a resource id, Drawable or Bitmap into the view; false for anything else.
     */
    public static boolean applyImage(ImageView view, Object icon) {
        // A resource id of 0 counts as no image.
        if (icon instanceof Integer && (Integer) icon != 0)
            view.setImageResource((Integer) icon);
        else if (icon instanceof Drawable)
            view.setImageDrawable((Drawable) icon);
        else if (icon instanceof Bitmap)
            view.setImageBitmap((Bitmap) icon);
        else
            return false;
        return true;
    }
}
