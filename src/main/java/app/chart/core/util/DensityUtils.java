/*
 * Converts dp to pixels by screen density, e.g. 10dp at density 2.0 gives 20px.
 */
package app.chart.core.util;

import android.content.Context;

public class DensityUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
