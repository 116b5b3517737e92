/*
 * Inflates its own layout and overrides setTitle, so the text goes into the line under the spinner
 * rather than into the dialog's title bar.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.client.R;

import app.dialog.BaseDialog;

/**
 * A spinner with a line of text under it, shown while a request runs.
 */
public class LoadingDialog extends BaseDialog {
    public TextView titleView;

    public LoadingDialog(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        titleView = root.findViewById(R.id.loading_title);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the line and leaves the spinner alone.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
