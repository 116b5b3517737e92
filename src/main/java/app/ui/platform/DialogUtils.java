/*
 * Shows short messages, confirmation dialogs and a dialog that sends the user to the system
 * network settings. Toasts are moved onto the main thread and shown only while the app is in the
 * foreground. Exceptions while building toasts or OK dialogs are swallowed. The network dialog
 * picks its text and its target settings screen from StatusBarUtils.isMiui, and reports the user's
 * choice, or a cancel, to an ObjectCallback together with the caller's request code.
 */
package app.ui.platform;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.enums.DialogsIco;

import app.R;
import app.dialog.MessageDialog;
import app.dialog.ToastHelper;
import app.event.ObjectCallback;
import app.lifecycle.ActivityTracker;
import app.ui.util.ResourceUtils;

public class DialogUtils {

    /**
     * Shows an OK dialog with no callback rather than a toast; showMessageRes is the toast path.
     */
    public static void showMessage(Context context, String message) {
        showOkDialog(context, message, null);
    }

    public static void showToast(final Context context, String message) {
        // A toast is built on the main thread, so a call from a request thread is posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Copied into a final local because message is reassigned further down, so the
            // anonymous Runnable cannot capture it directly.
            final String text = message;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // When this runs again on the main thread it passes the looper check and goes
                    // on to the foreground test.
                    showToast(context, text);
                }
            });
            return;
        }
        // While the app is in the background the message is dropped without any trace, and a null
        // message is shown as "-".
        if (!ActivityTracker.isAppInForeground()) return;
        try {
            if (message == null) {
                message = "-";
            }
            final ToastHelper myToast = new ToastHelper(context, false);
            myToast.setMessage(message);
            myToast.show();
        } catch (Exception e) {

        }
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(context, ResourceUtils.getString2(resId));
    }

    /**
     * Builds a cancelable OK dialog titled R.string.Title; dialogCallback may be null, and any
     * exception while building or showing it is ignored.
     */
    public static void showOkDialog(Context context, String message,
                                    final MessageDialog.DialogCallback dialogCallback) {
        try {
            MessageDialog dlg = new MessageDialog(context);
            dlg.setTitle(R.string.Title);
            dlg.setMessage(message);
            dlg.setCancelable(true);
            dlg.configure(DialogType.ok, dialogCallback);
            dlg.show();
        } catch (Exception e) {

        }
    }

    public static MessageDialog createNetworkSettingsDialog(final Activity activity) {

        // Passes no callback and request code 0, so it returns null and notifies no one when
        // activity is null.
        return showNetworkSettingsDialog(activity, null, 0);
    }

    public static MessageDialog showNetworkSettingsDialog(
            final Activity activity, final ObjectCallback callback, final int requestCode) {

        // A null activity cannot host the dialog: the callback is notified with cancel instead.
        if (activity == null) {
            if (callback != null) {
                callback.invoke(requestCode, DialogPick.cancel);
            }
            return null;
        }

        // On MIUI the dialog uses its own message text, and on OK it opens the general settings
        // screen instead of the wireless one.
        int descResId = StatusBarUtils.isMiui() ?

                R.string.open_network_setting_mi :
                R.string.open_network_setting;


        MessageDialog settingsDialog = new MessageDialog(activity);
        settingsDialog.updateIcon(DialogsIco.Logo);
        settingsDialog.setTitle(R.string.Title);
        settingsDialog.setMessage(descResId);
        settingsDialog.configure(DialogType.ok_cancel,
                new MessageDialog.DialogCallback() {
                    @Override
                    public void onPick(DialogPick dialogPick,
                                       MessageDialog dlg, Object data, Object ext) {
                        if (DialogPick.ok.equals(dialogPick)) {
                            if (StatusBarUtils.isMiui()) {
                                // The settings screen always starts with request code 0, whatever
                                // requestCode was passed; requestCode only goes to the callback.
                                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            } else {
                                activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
                            }
                            if (callback != null) {
                                // ok is reported only after the settings screen has been launched;
                                // any other pick is passed on unchanged.
                                callback.invoke(requestCode, DialogPick.ok);
                            }
                        } else {
                            if (callback != null) {
                                callback.invoke(requestCode, dialogPick);
                            }
                        }
                    }
                });
        // Cancelling by back or an outside touch reports cancel through the same callback used for
        // button picks; a button's own close has already been reported.
        if (callback != null) {
            settingsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!settingsDialog.buttonPicked)
                        callback.invoke(requestCode, DialogPick.cancel);
                }
            });
        }
        settingsDialog.setHeaderStrings(ResourceUtils.getString2(R.string.Cancel), ResourceUtils.getString2(R.string.Setting));
        settingsDialog.show();
        return settingsDialog;
    }
}
