/*
 * Sets up the chat helper, initializing it with the stored app id and key when it is not yet
 * enabled. initialize then attaches user info only while `loaded` is false. For a logged-in user
 * it passes the stored record's depositCount and sets `loaded` only when that record exists. A
 * guest (userId <= 0) gets a count of 0 and `loaded` stays false, so later calls repeat the step.
 * Any exception is swallowed. registerPushToken does the same lazy init and sends the Firebase
 * token only when push is enabled.
 */
package app.ui;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import app.core.base.AppContext;
import app.bootstrap.store.ImSettings;
import app.bootstrap.store.RecordStore;
import app.media.item.MediaItem;
import app.session.UserSession;
import support.chat.ChatHelper;

public class StartupHelper {
    /**
     * Shared across calls; once true, initialize skips attaching user info for the rest of the
     * process.
     */
    public static boolean loaded;

    public static synchronized void initialize(final Context context) {

        try {
            if (!ChatHelper.isEnabled()) {
                ChatHelper.init(AppContext.getInstance().context, ImSettings.getAppId(), ImSettings.getAppKey());
            }
            if (!loaded) {
                if (UserSession.userId > 0) {

                    MediaItem model = RecordStore.findRecordAndTouch(UserSession.userId);
                    if (model != null) {
                        loaded = true;
                        ChatHelper.setUserInfo(context, UserSession.userId, model.depositCount, UserSession.getRegionCode());
                    }

                } else {
                    ChatHelper.setUserInfo(context, UserSession.userId, 0, UserSession.getRegionCode());
                }

            }
        } catch (Exception e) {
        }
    }

    public static void registerPushToken(final Context context) {
        if (!ChatHelper.isEnabled()) {
            ChatHelper.init(AppContext.getInstance().context, ImSettings.getAppId(), ImSettings.getAppKey());
        }
        if (ImSettings.isPushEnabled()) {
            ChatHelper.registerPushToken(context, FirebaseInstanceId.getInstance().getToken());
        }
    }


}
