/*
 * Keeps the signed-in user's state in mutable statics: id, auth name and token, session token,
 * invite code, account mode and a lazily loaded profile. applyLoginResult fills these fields,
 * clearSession resets them, and hasValidSession tests them. tryRestoreSession reloads the latest
 * stored login and broadcasts a start-main intent, and exitToLogin tries it first before opening
 * the login screen or finishing the activity. Profile loading and balance changes are synchronized
 * on the class.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.base.AppContext;
import app.util.StringUtils;
import app.api.LoginManager;
import app.model.data.Measurements;
import app.media.item.DraftItem;
import app.core.feature.storage.db.DeviceStore;
import app.core.feature.storage.db.LoginTable;
import app.core.feature.storage.db.ProfileTable;
import app.task.schedule.TaskLauncher;
import app.deeplink.span.DeepLinkUtil;
import app.startup.AppStarter;
import app.session2.SessionManager;
import com.app.client.platform.GloadReceiver;
import com.brasaNex.core.platform.BRExt;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.core.uiBase.activity.BaseActivity;

public class UserSession {

    /**
     * Starts at 2, the value isDemoMode tests for, until setAccountMode changes it.
     */
    public static int accountMode = 2;
    public static Long userId = 0L;
    public static String authName = "";
    public static String authToken = "";
    public static String token = null;
    public static String inviteCode = null;


    /**
     * -1 marks "not loaded yet" for getCachedId.
     */
    public static long cachedId = -1L;
    public static Measurements userProfile = null;
    public static String deviceName;

    /**
     * On first use the profile is looked up in ProfileTable by the current id and kept. If it is
     * still null and fetch is true, a task is scheduled through TaskLauncher, and this call still
     * returns null.
     */
    public static synchronized Measurements loadUserProfile(boolean fetch) {
        if (userProfile == null) {
            userProfile = ProfileTable.findProfile(String.valueOf(userId));
        }
        if (userProfile == null && fetch) {
            TaskLauncher.scheduleChecked(
                    2,
                    true,
                    true);
        }
        return userProfile;
    }

    public static boolean isDemoMode() {
        return accountMode == 2;
    }

    /**
     * Sets the strings to "" and the id to 0, so hasValidSession is false afterwards; pending is
     * copied to LoginManager.loginPending. cachedId and deviceName are kept.
     */
    public static void clearSession(boolean pending) {
        token = "";
        authName = "";
        authToken = "";
        inviteCode = "";
        userId = 0L;
        LoginManager.loginPending = pending;
        userProfile = null;
    }

    /**
     * Always clears loginPending; a null item leaves every session field unchanged.
     */
    public static void applyLoginResult(DraftItem item) {
        LoginManager.loginPending = false;
        if (item != null) {
            userId = item.userId;
            authName = item.authName;
            authToken = item.authToken;
            token = item.token;
            inviteCode = item.inviteCode;
        }
    }

    public static void setUserProfile(Measurements profile) {
        userProfile = profile;
    }

    /**
     * Loads the profile if needed, then adds the amount to both the stored row and the in-memory
     * balance, so a balance of 10.0 plus 2.5 becomes 12.5. When no profile exists, nothing
     * changes.
     */
    public static synchronized void addBalance(double amount) {
        if (userProfile == null) {
            userProfile = ProfileTable.findProfile(String.valueOf(userId));
        }
        if (userProfile != null) {
            ProfileTable.addAmount(getUserIdString(), amount);
            userProfile.balance += amount;
        }
    }

    public static int getWindowSize() {
        return AppContext.getInstance().channelInfo.state;
    }

    public static void setAccountMode(int mode) {
        accountMode = mode;
    }

    /**
     * Loads from DeviceStore on the first call; if the loaded value is negative, the next call
     * loads again.
     */
    public static long getCachedId() {
        if (cachedId < 0L) {
            cachedId = DeviceStore.loadCachedId();
        }
        return cachedId;
    }

    /**
     * Reloads from DeviceStore whenever the cached name is null or empty.
     */
    public static String getDeviceName() {
        if (StringUtils.isEmpty(deviceName)) {
            deviceName = DeviceStore.loadDeviceName();
        }
        return deviceName;
    }

    public static Boolean isLoginValid() {
        return hasValidSession(false);
    }

    /**
     * Returns true at once when tryRestoreSession (with checkVisible set) keeps or restores a
     * session. Otherwise mode 1 or 3 opens the login deep link, and mode 0 or 1 closes the
     * context: in mode 1 a BaseActivity closes through finishWait(1000L) and another Activity
     * finishes at once, while in mode 0 any Activity finishes at once. Exceptions while closing
     * are swallowed, and the result is then false.
     */
    public static boolean exitToLogin(Context context, final boolean useCache, final boolean allowRestore, int mode) {
        if (tryRestoreSession(useCache, allowRestore, true)) {
            return true;
        }

        if (mode == 1 || mode == 3) {
            DeepLinkUtil.open(context, ServerTag.open_login, null);
        }

        if (mode == 0 || mode == 1) {
            if (context != null) {
                try {
                    if (mode == 1) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).finishWait(1000L);
                        } else if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    } else if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return false;
    }

    public static String getUserIdString() {
        return String.valueOf(userId);
    }

    /**
     * With useCache and a valid session, returns true without reading the database; without
     * allowRestore it stops with false. Otherwise it takes the latest stored login. When
     * checkVisible is set and that login is marked visible, it refuses. If not, it applies the
     * login, starts SessionManager, broadcasts the main action with start flags to the
     * application, and sets GloadReceiver.receiverState to 3.
     */
    public static boolean tryRestoreSession(boolean useCache, boolean allowRestore, boolean checkVisible) {
        if (useCache && isLoginValid()) {
            return true;
        }

        if (!allowRestore) {
            return false;
        }

        DraftItem item = LoginTable.findLatest(null);
        if (item != null) {
            if (checkVisible && item.visible) {
                return false;
            }

            applyLoginResult(item);
            SessionManager.startAndGet();
            Intent intent = new Intent(BRExt.actionMain);
            intent.putExtra("nofince", 170);
            intent.putExtra("start", true);
            intent.putExtra("main", true);
            BRExt.send(AppStarter.application, intent);
            GloadReceiver.receiverState = 3;
            return true;
        }
        return false;
    }


    /**
     * Region 1016 is the value ChannelOptions tests against.
     */
    public static int getRegionCode() {
        return AppContext.getInstance().channelInfo.channelId;
    }

    public static Boolean hasValidSession(boolean check) {
        // All four must hold: a positive id and a non-empty token, auth name and auth token. The
        // check argument is unused.
        return (userId > 0 && !(StringUtils.isEmpty(token) )
                && !StringUtils.isEmpty(authName) && !StringUtils.isEmpty(authToken))
                ? true
                : false;
    }

    /**
     * Joins the region code and the window size with a dot: region 1016 and state 2 give "1016.2".
     */
    public static String getSessionTag() {
        return getRegionCode() + "." + getWindowSize();
    }
}
