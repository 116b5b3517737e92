/*
 * Reads and writes app-wide flags and values in the single "app_user" prefs file through
 * PrefsHelper's static get and put calls, each keyed by a fixed string and read with a supplied
 * default. One-shot flags follow a read-then-clear pattern: the reader defaults to true until the
 * matching clear method stores false, or for permission tips defaults to false until marked true.
 * Some values are read back in a different form than stored: the coremain timestamp becomes a
 * three-way status against a 30-minute window, and the install referrer is normalized on read.
 */
package app.config;

import base.util.PrefsHelper;
import app.util.StringUtils;
import app.util.TimeUtils;

/**
 * Settings stored in the "app_user" prefs file.
 */
public class AppConfig extends PrefsHelper {
    /**
     * Every accessor here passes this name as the file, so changing it makes every reader fall
     * back to its default.
     */
    public static String getPrefsName() {
        return "app_user";
    }
    public static boolean isFirstAppRun(){
        return  getBooleanSetting("first_app_run",true);
    }
    public static boolean clearFirstAppRun() {
        return setBoolSetting("first_app_run", false);
    }

    public static boolean getBooleanSetting(String setting, boolean defaultValue) {
        return PrefsHelper.getBoolean(getPrefsName(), setting, defaultValue);
    }

    public static boolean saveFloat(String name, float value) {
        return PrefsHelper.putFloat(getPrefsName(), name, value);
    }

    public static float getFloatSetting(String setting, float defaultValue) {
        return PrefsHelper.getFloat(getPrefsName(), setting, defaultValue);
    }

    public static boolean isGuideFirstOpen(){
        return  getBooleanSetting("guide_first_open",true);
    }
    public static boolean clearGuideFirstOpen(){
        return  setBoolSetting("guide_first_open",false);
    }

    public static String getStringSetting(String setting, String defaultValue) {
        return PrefsHelper.getString(getPrefsName(), setting, defaultValue);
    }

    public static int getIntSetting(String setting, int defaultValue) {
        return PrefsHelper.getInt(getPrefsName(), setting, defaultValue);
    }

    public static String getAphostsAppDomain() {
        return getStringSetting("aphosts_app_domain", "");
    }

    public static boolean setAphostsAppDomain(String value) {
        return setStringSetting("aphosts_app_domain", value);
    }

    public static long getLongSetting(String setting, long defaultValue) {
        return PrefsHelper.getLong(getPrefsName(), setting, defaultValue);
    }

    public static boolean saveLongSetting(String name, long value) {
        return PrefsHelper.putLong(getPrefsName(), name, value);
    }

    public static boolean saveCoremainTime(boolean flag) {
        // Zero marks the timer as unset; getCoremainStatus then returns 0.
        long value = 0;
        if (flag) {
            value = TimeUtils.currentTimeMillis();
        }
        return saveLongSetting("coremain_time", value);
    }

    /**
     *
     * @return
     * 0, 1 超过半个小时, 2 未超过半个小时
     */
    public static int getCoremainStatus() {
        long time = getLongSetting("coremain_time", 0);
        // Only a positive stored time counts as set; the default 0, or a value saved with flag
        // false, gives status 0.
        if (time > 0) {

            // 30 minutes is 60 * 30 * 1000 = 1,800,000 ms; saved at T, a read at T + 1,800,001
            // gives 1, while a read at exactly T + 1,800,000 gives 2 because the test is strictly
            // greater.
            if (TimeUtils.currentTimeMillis() - time > 60 * 30 * 1000) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    public static boolean setEmailServiceApp(String txt) {
        return setStringSetting("email_service_app", txt);
    }
    public static boolean setAppBrandVersionChannel(String value) {
        return setStringSetting("app_brand_version_channel", value);
    }
    public static String getAppBrandVersionChannel() {
        return getStringSetting("app_brand_version_channel", "");
    }
    public static boolean setInstallReferrerApp(String txt) {
        return setStringSetting("install_referrer_app", txt);
    }

    public static boolean setHelpUrlWhatsapp(String txt) {
        return setStringSetting("help_url_whatsapp", txt);
    }

    public static String getHelpUrlWhatsapp() {
        return getStringSetting("help_url_whatsapp", "");
    }

    public static boolean isConfigAppFbEnabled() {
        return getBooleanSetting("config_app_fb_open", false);
    }
    /**
     * Read it back with isConfigAppFbEnabled.
     */
    public static boolean setConfigAppFbOpen(boolean value) {
        return setBoolSetting("config_app_fb_open", value);
    }
    public static boolean setConfigAppFbCode(String value) {
        return setStringSetting("config_app_fb_code", value);
    }

    public static String getConfigAppFbCode() {
        return getStringSetting("config_app_fb_code", "");
    }

    public static boolean setAppOpenStatuses(int value) {
        // Only the value 1 stores true; any other int, such as 0 or 2, stores false.
        return setBoolSetting("set_app_open_statuses",(value==1));
    }
    public static boolean isAppOpenStatusesSet() {
        return getBooleanSetting("set_app_open_statuses",false);
    }
    public static boolean setDynamiclinkShare(String txt) {
        return setStringSetting("dynamiclink_share", txt);
    }
    public static boolean setDynamiclinkAppWs(String txt) {
        return setStringSetting("dynamiclink_app_ws", txt);
    }
    public static String getDynamiclinkAppWs() {
        return getStringSetting("dynamiclink_app_ws", "");
    }
    public static boolean isPermissionTipsFirstFlag(){
        // Unlike the other first-time flags this one defaults to false and is set to true by
        // markPermissionTipsFirst.
        return  getBooleanSetting("permission_tips_first",false);
    }

    public static boolean markPermissionTipsFirst(){
        return  setBoolSetting("permission_tips_first",true);
    }

    public static String getInstallReferrerApp(){
        String referrer = getStringSetting("install_referrer_app", "");
        // Both an empty stored value and the literal "-10" come back as "", so callers see one
        // form when there is no usable referrer.
        if(StringUtils.isEmpty(referrer))
        {
            return "";
        }
        if("-10".equals(referrer))
        {
            return "";
        }
        return referrer;
    }
    public static boolean isDemouserFristTradeCount(){
        return  getBooleanSetting("demouser_frist_trade_count",true);
    }
    public static boolean clearDemouserFristTradeCount(){
        return  setBoolSetting("demouser_frist_trade_count",false);
    }

    /**
     * Returns whether the write succeeded.
     */
    public static boolean setBoolSetting(String setting, boolean value) {
        return PrefsHelper.putBoolean(getPrefsName(), setting, value);
    }
    public static boolean setStringSetting(String setting, String value) {
        return PrefsHelper.putString(getPrefsName(), setting, value);
    }
}
