package app.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    /** The shorter side of the screen in pixels. */
    public static int screenSize;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Read once at class load. Taking the smaller side makes the value the same in either
        // orientation.
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);
    }
}
