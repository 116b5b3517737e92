package com.brasaNex.core.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the app's own broadcasts, which never leave the app's package.
 */
public abstract class BRExt extends BroadcastReceiver {
    public static final String ACTION_LOGIN = "com.app.client.action.LOGIN";
    public static final String actionMain = "com.app.client.action.MAIN";

    public static void send(Context context, Intent intent) {
        // The package restriction means only this app's own receivers get the broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
