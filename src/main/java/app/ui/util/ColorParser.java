/*
 * Parses a color string, returning fallback when Color.parseColor throws.
 */
package app.ui.util;

import android.graphics.Color;

public class ColorParser {

    public static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }
}
