package com.braretro.charting.utils;

import android.content.Context;

/**
 * Stand-in for the chart library's screen helper, under the name the app imports.
 */
public class DisplayUtils {

    /** dp to pixels. */
    public static float qqq(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The screen width in pixels. */
    public static int www(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
