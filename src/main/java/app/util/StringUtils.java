/*
 * Parsing helpers that accept null, trim their input and return a default instead of throwing.
 * Also random ids and the build's channel string, built from the package name and the version
 * name.
 */
package app.util;

import android.content.Context;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.base.AppContext;

public class StringUtils {

    private static final String ID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random random = new Random();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, text made only of whitespace counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Parses a decimal integer; empty or malformed text gives defaultValue.
     */
    public static Integer toInt(String s, Integer defaultValue) {
        try {
            // Null, "1.5" and values beyond int range all throw here and give defaultValue; " 42 "
            // gives 42 after the trim.
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float toFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double toDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * "true" (any case) and "1" give true, everything else false.
     */
    public static Boolean toBoolean(String s) {
        // Null and "yes" give false; " TRUE " gives true after trimming.
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    /**
     * The first number found in the text, e.g. 6.7 for "Flyme 6.7.11"; 0 when there is none.
     */
    public static double parseNumber(String s) {
        if (s == null) {
            return 0;
        }
        // The pattern has no sign, so "-2.5" gives 2.5.
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    public static String generateId(int length) {
        // A length of 0 gives an empty id; each character is drawn from the 62 in ID_CHARS.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Brand, version and channel of this build, e.g. "com.app.client_1.0.0".
     */
    public static String getDefaultChannel() {
        Context context = AppContext.getContext();
        // Without an application context the package part is empty, so the result starts with the
        // underscore.
        String name = context == null ? "" : context.getPackageName();
        return name + "_" + AppContext.getVersionName();
    }
}
