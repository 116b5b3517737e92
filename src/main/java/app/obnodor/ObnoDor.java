/*
 * Stores the push binding token in app settings and decides when it has to be uploaded. bindToken
 * always records the flag, but only a true isNewUser saves the token. It then schedules an upload
 * when the token differs from the one stored before, or from the server-accepted token kept per
 * user id.
 */
package app.obnodor;

import app.util.StringUtils;
import app.config.AppConfig;
import app.config.UserConfig;
import app.session.UserSession;
import app.task.TaskFactory;

/**
 * Push notification binding token storage.
 */
public class ObnoDor {

    public static String getBindToken(boolean withPrefix) {
        // With withPrefix false the stored token comes back as it is; with true, a missing token
        // gives an empty string and no prefix.
        if (withPrefix) {
            String stored = AppConfig.getStringSetting("push_bind_token", "");
            if (StringUtils.isEmpty(stored)) return "";
            // Ensure prefix "1#" is always attached
            if (stored.indexOf("1#") == 0) {
                return stored;
            }
            return "1#" + stored;
        }
        return AppConfig.getStringSetting("push_bind_token", "");
    }

    public static void bindToken(boolean isNewUser,String token) {
        AppConfig.setBoolSetting("push_bind_flag", isNewUser);
        if (isNewUser) {
            // The old value is read before the new token overwrites it, so the comparison sees the
            // previous token.
            String cachedToken = getBindToken(false);
            AppConfig.setStringSetting("push_bind_token", token);

            if (!token.equals(cachedToken)) {
                TaskFactory.schedulePushTokenUpload();
            } else {
                // Example: the token matches the cached one, but this user's spushT entry differs,
                // so an upload is still scheduled.
                if (!token.equals(getSpushToken())) {
                    TaskFactory.schedulePushTokenUpload();
                }
            }
        }
    }

    /**
     * The last token the server accepted, kept per user id.
     */
    public static String getSpushToken() {
        return UserConfig.getUserString("spushT" + UserSession.userId, "");
    }

    public static void setSpushToken(String token) {
        // The key includes the current userId, so switching users reads and writes a separate
        // entry.
        UserConfig.setUserString("spushT" + UserSession.userId, token);
    }
}
