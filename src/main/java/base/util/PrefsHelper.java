/*
 * Reads and writes single values in a named preferences file of the app context, one file per
 * name. Each call looks the file up again through AppContext.getContext, so that context must
 * exist before any call.
 */
package base.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.base.AppContext;

/**
 * Static access to SharedPreferences by file name; each put commits and returns whether the write
 * succeeded.
 */
public class PrefsHelper {

    private static SharedPreferences getPrefs(String name) {
        // MODE_PRIVATE limits the file to this app.
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException from
     * SharedPreferences.
     */
    public static String getString(String name, String key, String defaultValue) {
        return getPrefs(name).getString(key, defaultValue);
    }

    public static boolean putString(String name, String key, String value) {
        // commit writes synchronously on the calling thread, so each put blocks until the file is
        // written, and storing several values costs several commits.
        return getPrefs(name).edit().putString(key, value).commit();
    }

    public static int getInt(String name, String key, int defaultValue) {
        return getPrefs(name).getInt(key, defaultValue);
    }

    public static boolean putInt(String name, String key, int value) {
        return getPrefs(name).edit().putInt(key, value).commit();
    }

    public static long getLong(String name, String key, long defaultValue) {
        return getPrefs(name).getLong(key, defaultValue);
    }

    public static boolean putLong(String name, String key, long value) {
        return getPrefs(name).edit().putLong(key, value).commit();
    }

    public static float getFloat(String name, String key, float defaultValue) {
        return getPrefs(name).getFloat(key, defaultValue);
    }

    public static boolean putFloat(String name, String key, float value) {
        return getPrefs(name).edit().putFloat(key, value).commit();
    }

    public static boolean getBoolean(String name, String key, boolean defaultValue) {
        return getPrefs(name).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(String name, String key, boolean value) {
        return getPrefs(name).edit().putBoolean(key, value).commit();
    }
}
