/*
 * Static helpers that read strings, string arrays, drawables and colors from the application's
 * resources via AppContext, plus boolean parsing and keyboard hiding. Each resource getter treats
 * -1 as no resource and returns one fallback for it, for a missing application and for
 * Resources.NotFoundException: null, an empty string or the given default. Other exceptions reach
 * the caller.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.core.base.AppContext;
import app.core.base.convert.BooleanParser;

public class ResourceUtils {

    public static Drawable getDrawable2(int resourceId) {
        if (resourceId == -1) {
            return null;
        }
        if (AppContext.getApplication() != null) {
            try {
                return AppContext.getApplication().getResources().getDrawable(resourceId);
            } catch (Resources.NotFoundException ex) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public static String[] getStringArray2(int resourceId) {
        if (resourceId == -1) {
            return null;
        }
        if (AppContext.getApplication() != null) {
            try {
                return AppContext.getApplication().getResources().getStringArray(resourceId);
            } catch (Resources.NotFoundException ex) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public static int getColor(int resourceId) {
        // As an ARGB color int, the fallback -1 is opaque white, so a missing color cannot be told
        // from white.
        return getColorOrDefault(resourceId, -1);
    }

    public static String getString2(int resourceId) {
        if (resourceId == -1) {
            // Strings fall back to an empty string rather than null, so results can be formatted
            // or concatenated directly.
            return "";
        }
        if (AppContext.getApplication() != null) {
            try {
                return AppContext.getApplication().getResources().getString(resourceId);
            } catch (Resources.NotFoundException ex) {
                return "";
            }
        }
        else{
            return "";
        }
    }

    public static String getFormattedString(int resourceId, Object... formatArgs) {
        // A missing string gives an empty format string and so an empty result.
        return String.format(ResourceUtils.getString2(resourceId), formatArgs);
    }


    public static Boolean toBoolean(Object value, boolean defaultValue) {
        // Null or empty input returns FALSE whatever defaultValue is; defaultValue only reaches
        // BooleanParser for non-empty text.
        if (value == null || value.toString().equals("")) {
            return Boolean.FALSE;
        }
        return BooleanParser.parse(value.toString(), defaultValue);
    }

    public static int getColorOrDefault(int resourceId, int defaultValue) {
        if (resourceId == -1) {
            return defaultValue;
        }
        if (AppContext.getApplication() != null) {
            try {
                return ContextCompat.getColor(AppContext.getApplication(), resourceId);
            } catch (Resources.NotFoundException ex) {
                return defaultValue;
            }
        }else {
            return defaultValue;
        }
    }


    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // isActive() with no argument tells whether any view is the input method's target; if
            // not, nothing is done.
            if (inputManager != null && inputManager.isActive()) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // only a focused EditText gets the keyboard hidden
                View view = activity.getCurrentFocus();
                if (view instanceof EditText) {
                    if (view != null) {
                        IBinder binder = view.getWindowToken();
                        // A view not attached to a window has no token, and then the keyboard is
                        // left alone.
                        if (binder != null) {
                            // Flags 0 hide the keyboard even when it was shown explicitly, unlike
                            // HIDE_IMPLICIT_ONLY.
                            inputMethodManager.hideSoftInputFromWindow(
                                    view.getWindowToken(), 0);
                        }
                    }
                }
            }
        }
    }
}
