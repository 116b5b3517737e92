package app.main.module.ui.permission.dialog;

import android.content.Context;

import com.app.client.R;
import com.app.client.ui.MainTabUI;
import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;

import app.config.AppConfig;
import app.dialog.MessageDialog;

/**
 * Says why the app asks for its permissions before the first request; ok records that it was
 * shown and goes on to the request.
 */
public class PermissionDialog extends MessageDialog {

    public PermissionDialog(final Context context) {
        super(context);
        // Not cancelable: back cannot close it, so the user must pick ok or cancel.
        setCancelable(false);
        setMessage(R.string.permission_dialog_text);
        configure(DialogType.ok_cancel, new DialogCallback() {
            @Override
            public void onPick(DialogPick pick, MessageDialog dialog, Object arg1, Object arg2) {
                if (pick == DialogPick.ok) {
                    // Recorded before the check below, so it holds even when the context is not a
                    // MainTabUI.
                    AppConfig.markPermissionTipsFirst();
                    // Only the main tab screen goes on to the request. Cancel does nothing here.
                    if (context instanceof MainTabUI)
                        ((MainTabUI) context).appStartFirshCheck();
                }
            }
        });
    }
}
