package app.bootstrap.store;

import android.content.Context;

import app.config.AppConfig;
import app.core.base.AppContext;
import base.util.PrefsHelper;

/**
 * The support chat (IM) settings from the server config, in their own prefs file that clearCache
 * empties, and small app-wide values kept in AppConfig's file.
 */
public class ImSettings {
    public static final String IM_PREFS = "im_settings";

    /**
     * This clears only the IM prefs file; the values kept in AppConfig's file below survive it.
     * commit writes synchronously and returns false if the write failed.
     */
    public static boolean clearCache() {
        return AppContext.getContext().getSharedPreferences(IM_PREFS, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    public static void setImAuth(long uid, String token) {
        PrefsHelper.putLong(IM_PREFS, "im_uid", uid);
        PrefsHelper.putString(IM_PREFS, "im_token", token);
    }

    public static boolean setFreshchatEnabled(int value) {
        return PrefsHelper.putInt(IM_PREFS, "freshchat", value);
    }

    /**
     * The chat's "freshchat" flag: push tokens are handed to the chat only while it is 1.
     */
    public static boolean isPushEnabled() {
        // When no flag is stored, the default of 1 counts as enabled.
        return PrefsHelper.getInt(IM_PREFS, "freshchat", 1) == 1;
    }

    public static void setFreshchatKeys(String appId, String appKey) {
        PrefsHelper.putString(IM_PREFS, "freshchat_id", appId);
        PrefsHelper.putString(IM_PREFS, "freshchat_key", appKey);
    }

    public static String getAppId() {
        // Returns "" until setFreshchatKeys has stored a value.
        return PrefsHelper.getString(IM_PREFS, "freshchat_id", "");
    }

    public static String getAppKey() {
        return PrefsHelper.getString(IM_PREFS, "freshchat_key", "");
    }

    public static boolean setOpenOtp(int value) {
        // This is written to AppConfig's file, not the IM file, so clearCache leaves it.
        return PrefsHelper.putInt(AppConfig.getPrefsName(), "open_otp", value);
    }

    /**
     * The OTP mode set by setOpenOtp; 1 (OTP open) until the server config says otherwise.
     */
    public static int getMode() {
        return AppConfig.getIntSetting("open_otp", 1);
    }

    /**
     * The withdraw types as the server listed them (JSON), read back by getWithdrawTypeJson.
     */
    public static boolean setModels(String json) {
        return AppConfig.setStringSetting("withdraw_models", json);
    }

    public static String getWithdrawTypeJson() {
        return AppConfig.getStringSetting("withdraw_models", "");
    }

    public static long getStoredLength(String url) {
        // The key is the prefix plus the full url, so each url keeps its own length. It is 0 when
        // none is stored.
        return AppConfig.getLongSetting("download_length" + url, 0);
    }

    public static boolean setStoredLength(String url, long length) {
        return AppConfig.saveLongSetting("download_length" + url, length);
    }

    /**
     * Keeps the last error log until it is sent; "" clears it. getPendingDebugFile reads it back.
     */
    public static boolean persistLogLine(String log) {
        return AppConfig.setStringSetting("pending_debug_log", log);
    }

    public static String getPendingDebugFile() {
        return AppConfig.getStringSetting("pending_debug_log", "");
    }

    public static String getPendingOrderId() {
        return AppConfig.getStringSetting("pending_order_id", "");
    }

    public static boolean setPendingOrderId(String orderId) {
        return AppConfig.setStringSetting("pending_order_id", orderId);
    }

    public static int getPromoteCount() {
        return AppConfig.getIntSetting("promote_count", 0);
    }

    public static boolean resetPromoteCount() {
        // Writes into the same file AppConfig reads, so getPromoteCount returns 0 after this.
        return PrefsHelper.putInt(AppConfig.getPrefsName(), "promote_count", 0);
    }

    /**
     * Above 0 the trade buttons are locked (MainTradeUI); 0 leaves them free.
     */
    public static float getRange() {
        // The default 0 leaves trading unlocked when the server never sent a rate.
        return AppConfig.getFloatSetting("trade_range", 0F);
    }

    public static boolean setRange(float range) {
        return AppConfig.saveFloat("trade_range", range);
    }

    /**
     * How many open trades one may hold, as AdController counts them (8 like AdController's own
     * default).
     */
    public static int getRequiredCount() {
        // The default 8 matches ConfigParser's fallback for "tradeCount".
        return AppConfig.getIntSetting("required_count", 8);
    }

    public static boolean setRequiredCount(int count) {
        return PrefsHelper.putInt(AppConfig.getPrefsName(), "required_count", count);
    }
}
