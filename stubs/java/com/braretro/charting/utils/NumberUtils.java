package com.braretro.charting.utils;

import java.util.Locale;

/**
 * Stand-in for the chart library's number helper, under the name the app imports.
 */
public class NumberUtils {

    /** The value with the given number of decimals, e.g. (1.23456, 3) gives "1.235". */
    public static String keepPrecision(float value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
