package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import app.R;

/**
 * Dialog base of the app's pop-ups: untitled, on the app's dialog theme, with its window at hand.
 */
public class BaseDialog extends Dialog {
    public Context context;
    public Window window;
    public boolean resetOnDismiss = false;
    public boolean titleBesideIcon = false;

    public BaseDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    /**
     * Keeps the context so that subclasses can test it, for example whether it is an Activity.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Taken once here; applyWindowParams later writes to this same window.
        window = getWindow();
    }

    public void applyWindowParams(WindowManager.LayoutParams params) {
        window.setAttributes(params);
    }
}
