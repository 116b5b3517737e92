/*
 * Shows a toast from any thread by posting it to the activity's UI thread.
 */
package app.base.common.tools;

import android.app.Activity;

import app.ui.platform.DialogUtils;

public class ActivityUtils {

    public static void showErrorToast(final Activity activity, final String message) {
        // The toast is posted here because it must be shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showToast(activity, message);
            }
        });
    }
}
