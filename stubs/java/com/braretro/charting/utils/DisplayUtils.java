package com.braretro.charting.utils;

import android.content.Context;

/**
 * Stand-in for the chart library's screen helper, under the name the app imports.
 */
public class DisplayUtils {

    /** dp to pixels. */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
