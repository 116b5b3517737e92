/*
 * Caches display metrics in static fields and converts dp to pixels and text to measured widths.
 * initMetrics fills screenWidth, screenHeight, density and scaledDensity from the app context's
 * DisplayMetrics. ensureInit calls it only while either size is still zero or less. Until then
 * density stays 1.0, so both dp conversions return the dp value unchanged.
 */
package app.ui.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import app.core.base.AppContext;

public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;

    static {
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static float density = 1.0f;
    public static float scaledDensity = 1.0f;

    /**
     * 返回文本宽度。
     */
    public static float measureTextWidth(String text, TextPaint tp) {
		if (text == null || text.length() <= 0) {
			// Null or empty text is measured as one sample character, so the result is one glyph's
			// width rather than 0.
			text = "测";
		}
		if (tp == null) {
			return 0;
		}
		// Any exception from Layout.getDesiredWidth also yields 0.
		try {
			return Layout.getDesiredWidth(text, 0, text.length(), tp);
		} catch (Exception ex) {
			return 0;
		}
	}

    public static int dpToPx(float dp) {
        // Adds 0.2 before truncating. For example, 3 dp at density 1.5 gives (int) 4.7 = 4, and 10
        // dp at density 2.5 gives (int) 25.2 = 25.
        return ScreenUtil.density == 1.0f ? (int) dp : (int) (0.2f + (dp * ScreenUtil.density));
    }

    public static void ensureInit() {
        // Re-reads the metrics while either cached size is zero or negative; once both are
        // positive it does nothing.
        if (ScreenUtil.screenWidth <= 0 || ScreenUtil.screenHeight <= 0)
            ScreenUtil.initMetrics(AppContext.getContext());
    }

    /**
     * Formats width*height and appends *density when hasDensity is true, for example
     * 1080*1920*3.0.
     */
    public static String getScreenSizeText(boolean hasDensity) {
        Resources resources = AppContext.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return hasDensity ?
                displayMetrics.widthPixels + "*" + displayMetrics.heightPixels + "*" + displayMetrics.density :
                displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    public static void initMetrics(Context context) {
        // Any exception is swallowed. Fields assigned before the failure keep their new values,
        // and the rest keep their old ones.
        try {
            // Metrics always come from AppContext, whatever context is passed; the context
            // argument is used only for the configuration.
            Resources resources = AppContext.getContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            ScreenUtil.screenWidth = displayMetrics.widthPixels;
            ScreenUtil.screenHeight = displayMetrics.heightPixels;
            ScreenUtil.density = displayMetrics.density;
            ScreenUtil.scaledDensity = displayMetrics.scaledDensity;
            Configuration configuration;
            // A null context falls back to AppContext's configuration.
            configuration = context == null ? AppContext.getContext().getResources().getConfiguration() :
                    context.getResources().getConfiguration();
            if (configuration != null && configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                ScreenUtil.screenWidth = displayMetrics.widthPixels;
                ScreenUtil.screenHeight = displayMetrics.heightPixels;
            }
        } catch (Exception ex) {
        }
    }

    public static int dpToPxInt(int dp) {
        // Same rounding as dpToPx for int input: 12 dp at density 3 gives (int) 36.2 = 36.
        return ScreenUtil.density == 1.0f ? dp : (int) (0.2f + (dp * ScreenUtil.density));
    }

    public static int measureCharsWidth(int chars, TextPaint tp) {
        // Passing null measures the single sample character, so the result is chars times one
        // glyph's width. For example, 4 chars at 13.5 px give (int) 54.2 = 54.
        float cw = ScreenUtil.measureTextWidth(null, tp);
        return (int) (0.2f + chars * cw);
    }
}
