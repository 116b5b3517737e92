package app.bootstrap.store;

import app.config.UserConfig;
import app.core.feature.storage.db.LoginTable;
import app.media.item.DraftItem;
import app.session.UserSession;

/**
 * The stored login session (LoginTable), which UserSession.tryRestoreSession restores.
 */
public class SessionHelper {

    public static boolean saveLoginData(DraftItem draft) {
        return LoginTable.save(draft);
    }

    /**
     * The latest stored session, of the given user id when uid is not null.
     */
    public static DraftItem getItem(Object uid) {
        return LoginTable.findLatest(uid);
    }

    public static void setLoginState(int state) {
        UserSession.setAccountMode(state);
    }

    /**
     * Status 2 (logged out) marks the stored session visible, so it is no longer restored; any
     * other status marks it in use again.
     */
    public static void sendStatus(int status) {
        // Only the latest stored session, of any user, is changed. Nothing happens when none is
        // stored.
        DraftItem item = LoginTable.findLatest(null);
        if (item != null) {
            // visible true means logged out and not restored; any other status sets it back to
            // false.
            item.visible = status == 2;
            LoginTable.save(item);
        }
    }

    public static boolean updateUserStatus(int status) {
        return UserConfig.setUserInt("user_status", status);
    }
}
