/*
 * Keeps per-user settings in a prefs file named "app_user" plus the logged-in id from UserSession,
 * and invite flags in a file named "U_" plus the invite string. Readers return the caller's
 * default without touching storage while no user is logged in (userId <= 0), but writers always go
 * to the current-user file, so a write made while logged out lands in a file such as "app_user0"
 * that those readers skip.
 */
package app.config;

import app.session.UserSession;
import base.util.PrefsHelper;

public class UserConfig extends PrefsHelper {
    public static boolean clearFirstInstallReferrer(String invite){
        // Stores false under the invite's own file, so each invite string has its own one-shot
        // flag; isFirstInstallReferrerEnabled reads true until this runs.
        return  PrefsHelper.putBoolean("U_" + invite, "cfg_first_installReferre", false);
    }
    public static boolean isFirstInstallReferrerEnabled(String invite){
        return PrefsHelper.getBoolean("U_" + invite, "cfg_first_installReferre", true);
    }
    /* 当前登录用户 */
    public static String getCurrentUserPrefsName() {
        return "app_user" + UserSession.userId;
    }

    public static String getUserPrefsName(Long uid) {
        // uid is unboxed here, so it must not be null; zero or negative ids fall back to the
        // logged-in user's file.
        if (uid <= 0) {
            return getCurrentUserPrefsName();
        }
        return "app_user" + uid;
    }
    public static boolean getUserBooleanIfLoggedIn(String name, boolean defaultValue) {
        if (UserSession.userId <= 0) {
            return defaultValue;
        }
        return PrefsHelper.getBoolean(getCurrentUserPrefsName(), name, defaultValue);
    }
    public static boolean setUserBoolean(String name, boolean value) {
        return PrefsHelper.putBoolean(getCurrentUserPrefsName(), name, value);
    }
    public static long getUserLong(String name, long defaultValue) {
        if (UserSession.userId <= 0) {
            return defaultValue;
        }
        return PrefsHelper.getLong(getCurrentUserPrefsName(), name, defaultValue);
    }
    public static boolean setUserLong(String name, long value) {
        return PrefsHelper.putLong(getCurrentUserPrefsName(), name, value);
    }
    public static boolean setUserInt(String name, int value) {
        return PrefsHelper.putInt(getCurrentUserPrefsName(), name, value);
    }

    public static boolean saveRegTime(long value) {
        return setUserLong("user_regtime", value);
    }

    public static long getRegTime() {
        return getUserLong("user_regtime", 0);
    }
    //-------------------属性---------------------------

    public static boolean setDirectTrade(boolean value) {
        // isDirectTrade reads it back only when logged in.
        return setUserBoolean("user_cfg_direct_trade", value);
    }

    public static boolean isDirectTrade() {
        return getUserBooleanIfLoggedIn("user_cfg_direct_trade", false);
    }

    public static boolean setUserString(String name, String value) {
        return PrefsHelper.putString(getCurrentUserPrefsName(), name, value);
    }

    public static String getUserString(String name, String defaultValue) {
        if (UserSession.userId <= 0) {
            return defaultValue;
        }
        return PrefsHelper.getString(getCurrentUserPrefsName(), name, defaultValue);
    }

    public static boolean setShareLink(String link) {
        return setUserString("user_cfg_share_link", link);
    }

    public static String getShareLink() {
        // A guest reads through getUserPrefsName(0L), which resolves to the current-user file, so
        // both branches read the same file and, unlike getUserString, a guest still sees a link
        // stored there; with nothing stored, the fixed default link is returned.
        String defaultLink = "https://go.example/QvPbKG";
        if (UserSession.userId <= 0) {
            return PrefsHelper.getString(getUserPrefsName(0L), "user_cfg_share_link", defaultLink);
        }
        return PrefsHelper.getString(getCurrentUserPrefsName(), "user_cfg_share_link", defaultLink);
    }

    public static boolean markWinShareTipsShown() {
        // Returns the put result; isWinShareTipsShown is the reader.
        return setUserBoolean("user_cfg_win_share_tips", true);
    }

    public static boolean isWinShareTipsShown() {
        return getUserBooleanIfLoggedIn("user_cfg_win_share_tips", false);
    }

    public static boolean isProfitCompareEnabled() {
        return getUserBooleanIfLoggedIn("user_cfg_profit_compare", false);
    }

    public static boolean isTradeAddTipsEnabled() {
        // Defaults to true both while logged in and when logged out, so tips stay on until
        // disableTradeAddTips stores false for that user.
        return getUserBooleanIfLoggedIn("user_trade_add_tips", true);
    }

    public static boolean disableTradeAddTips() {
        return setUserBoolean("user_trade_add_tips", false);
    }
}
