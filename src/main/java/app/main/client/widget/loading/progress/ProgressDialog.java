package app.main.client.widget.loading.progress;

import android.app.Activity;

import app.ui.dialog.LoadingDialog;

/**
 * The loading dialog, its title carrying the progress text.
 */
public class ProgressDialog extends LoadingDialog {
    /**
     * Only a constructor; all behaviour comes from LoadingDialog.
     */
    public ProgressDialog(Activity activity) {
        super(activity);
    }
}
