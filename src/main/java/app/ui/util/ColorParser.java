package app.ui.util;

import android.graphics.Color;

public class ColorParser {

    public static int parseColor(String paramString, int paramInt) {
        try {
            return Color.parseColor(paramString);
        } catch (Exception e) {
            // Any value Color.parseColor rejects, including null, yields the fallback instead of
            // an exception.
            return paramInt;
        }
    }
}
