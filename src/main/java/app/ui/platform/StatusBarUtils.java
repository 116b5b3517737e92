/*
 * Detects whether the device runs MIUI, EMUI or Flyme and styles the status bar through the route
 * that system supports, falling back to standard system UI flags otherwise. Detection runs once,
 * when the class loads. A result cached in AppConfig is reused; otherwise system properties are
 * probed in the order MIUI, EMUI, Flyme and the outcome is saved. setStatusBarStyle reads the
 * shared static detection flags to choose its path. The remaining helpers read the status and
 * navigation bar sizes, darken colors and check for an on-screen navigation bar.
 */
package app.ui.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import app.R;
import app.config.AppConfig;
import app.device.SystemProps;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.util.TimeUtils;
import com.brasaNex.platform.tools.AppLogs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    static {

        // Runs when the class is first loaded, so the flags are set before any static method
        // returns. Java assigns field initializers declared below this block after it runs, so
        // giving the detection flags or versions an initializer would overwrite the values found
        // here.
        initPlatform();
    }

    /**
     * -1 means the height has not been read yet; getNavigationBarHeight stores the value after its
     * first successful lookup.
     */
    public static int navigationBarHeight = -1;

    public static void initPlatform() {
        // A usable cached result skips probing. loadOsType returns false when nothing is stored,
        // for an unknown value, or for a stored "none" whose time check fails.
        if (!loadOsType()) {

            final SystemProps systemProps = SystemProps.create();

            boolean b = detectMiui(systemProps);
            // The chain stops at the first match, so a device that reports both MIUI and EMUI keys
            // is recorded as MIUI.
            if (!b) b = detectEmui(systemProps);
            if (!b) b = detectFlyme(systemProps);


            // The result is saved even when nothing matched, as "none" with a timestamp.
            saveOsType();
        }
    }

//<editor-fold desc="set for miui">

    public static float miuiVersion;
    public static boolean miuiDetected;

    public static boolean isMiui() {
        return miuiDetected;
    }

    public static boolean detectMiui(final SystemProps systemProps) {

        {
            // 0 is the default, so this step detects MIUI only from a positive version code or a
            // non-empty version name. Failing both, the presence of the storage key below decides.
            miuiVersion = StringUtils.toFloat(
                    systemProps.getProperty("ro.miui.ui.version.code"),
                    0);

            final String miuiVersionName = systemProps.getProperty("ro.miui.ui.version.name");

            if (miuiVersion > 0 || !TextUtils.isEmpty(miuiVersionName)) {
                miuiDetected = true;
            }
        }

        if (!miuiDetected) {
            if (systemProps.hasKey("ro.miui.internal.storage")) {
                miuiDetected = true;
            }
        }

        // The flag is only ever set to true here, never cleared.
        return miuiDetected;
    }

    /**
     * Does nothing before Lollipop or on devices not detected as MIUI. On MIUI it uses the
     * standard light-status-bar flag from Marshmallow on, and the MIUI window extra flag before
     * that.
     */
    public static boolean setMiuiStatusBarIcon(final Activity activity, final boolean darkIcon) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (miuiDetected) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBarApi23(activity, darkIcon);
            } else {
                setMiuiExtraFlagsDarkMode(activity, darkIcon);
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBarApi23(final Activity activity, final boolean dark) {
        final View decorView = activity.getWindow().getDecorView();
        if (dark) {
            // For dark icons the whole visibility value is replaced by exactly these two flags,
            // dropping any others; the other branch clears only the light-status-bar bit and keeps
            // the rest.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        } else {

            final int systemUiVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static boolean setMiuiExtraFlagsDarkMode(final Activity activity, final boolean darkIcon) {
        // Reaches a MIUI-only window API by reflection. Where the class, field or method is
        // absent, the exception is logged and false is returned.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: passing either the flag or 0, with the flag
            // as the mask, sets or clears that single bit and leaves the other extra flags
            // untouched.
            extraFlagField.invoke(activity.getWindow(), darkIcon ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return false;
    }

//</editor-fold>


    //<editor-fold desc="set for flyme">
    public static float flymeVersion;
    public static boolean flymeDetected;

    public static boolean detectFlyme(final SystemProps systemProps) {

        try {
            // getMethod throws NoSuchMethodException rather than returning null, so the empty
            // catch is the not-found path.
            if (Build.class.getMethod("hasSmartBar") != null) {
                flymeDetected = true;
            }
        } catch (Exception e) {
        }


        // Filled only from the display id below, so when hasSmartBar alone detected Flyme,
        // flymeVersion keeps its current value.
        String flymeVersionName = null;

        if (!flymeDetected) {
            if (systemProps.hasKey("persist.sys.use.flyme.icon")
                    ||
                    systemProps.hasKey("ro.meizu.setupwizard.flyme")
                    ||
                    systemProps.hasKey("ro.flyme.published")) {

                flymeDetected = true;
            }

            // Read even when a key above has already matched, because the display id is the only
            // source of a version name here; it counts only if it contains "Flyme".
            if (systemProps.hasKey("ro.build.display.id")) {

                final String disp = systemProps.getProperty("ro.build.display.id");

                if (!TextUtils.isEmpty(disp)) {
                    if (disp.contains("Flyme")) {
                        flymeDetected = true;
                        flymeVersionName = disp;
                    }
                }
            }

        }

        if (flymeDetected) {
            if (!TextUtils.isEmpty(flymeVersionName)) {
                // The parsed number is narrowed to float; with an empty name nothing is parsed.
                flymeVersion = (float) StringUtils.parseNumber(flymeVersionName);
            }
        }

        return flymeDetected;
    }

    public static boolean setFlymeStatusBarIcon(final Window window, final boolean dark) {
        if (window != null) {
            try {
                // Changes a Meizu-specific bit by reflection. The bit value comes from a static
                // field, and the flags come from an instance field of the same params object.
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed flags are applied only once the params are handed back through
                // setAttributes.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }

        // Returns false for a null window or when either field is missing.
        return false;
    }

//</editor-fold>

//<editor-fold desc="set for emui">
    public static float emuiVersion;
    public static boolean emuiDetected;

    public static boolean detectEmui(final SystemProps systemProps) {


        final String emuiVersionName = systemProps.getProperty("ro.build.version.emui");
        // A non-empty EMUI version property is enough for detection; a version number is taken
        // from it only when it holds an underscore.
        if (!TextUtils.isEmpty(emuiVersionName)) {
            emuiDetected = true;

            // pos > 0 requires an underscore after the first character; the version is the text
            // after it.
            int pos = emuiVersionName.lastIndexOf("_");
            if (pos > 0) {
                // For "abc_10", pos is 3 and value is "10"; a trailing underscore leaves value
                // empty and emuiVersion unchanged.
                final String value = emuiVersionName.substring(pos + 1);
                if (!TextUtils.isEmpty(value)) {
                    emuiVersion = StringUtils.toFloat(value, 0);
                }
            }
        }

        if (!emuiDetected) {
            // These keys detect EMUI without a version, so emuiVersion keeps its current value and
            // saveOsType writes a version only if that value is positive.
            if (systemProps.hasKey("ro.build.hw_emui_api_level")
                    ||
                    systemProps.hasKey("ro.confg.hw_systemversion")) {

                emuiDetected = true;
            }
        }


        return emuiDetected;
    }
//</editor-fold>


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyLightStatusBarFlags(final Window window, final boolean dark) {
        // Standard route for devices not detected as MIUI or Flyme. Dark adds the light-status-bar
        // bit, the extra 0x80000000 bit and the stable and fullscreen layout flags to the current
        // visibility. Not dark clears only the light bit, so layout flags from an earlier dark
        // call remain.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();

        if (dark) {

            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | 0x80000000;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        if (dark) {

            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        // Leaves the bar transparent. setStatusBarStyle then calls setStatusBarColor, which
        // replaces this with the chosen color, so the two calls must stay in that order.
        window.setStatusBarColor(0x0);
    }


    /**
     * Chooses one path from the detection flags, checking MIUI, then Flyme, then the standard
     * flags. On MIUI the color is set first because setStatusBarColorCompat replaces the whole
     * visibility value, which would erase a light-status-bar bit set before it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarStyle(
            final Activity activity, final int fromColorId, final boolean dark) {

        // fromColorId is a color resource id, resolved once and used by every path.
        final int color = ResourceUtils.getColor(fromColorId);

        if (miuiDetected) {


            setStatusBarColorCompat(activity, color);
            setMiuiStatusBarIcon(activity, dark);

        } else if (flymeDetected) {
            setFlymeStatusBarIcon(activity.getWindow(), dark);
            setStatusBarColor(activity, color);
        } else {
            applyLightStatusBarFlags(activity.getWindow(), dark);
            setStatusBarColor(activity, color);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setLightStatusBar(final Activity activity) {
        // Window background color with dark status bar icons.
        setStatusBarStyle(activity, R.color.window, true);
    }

    //<editor-fold desc="save load platform info">
    public static boolean saveOsType() {
        // Records one system, checked in the order MIUI, EMUI, Flyme; a version is written only
        // when it is positive.
        if (miuiDetected) {
            AppConfig.setStringSetting("system_os", "miui");
            if (miuiVersion > 0) {
                AppConfig.saveFloat("system_os_version", miuiVersion);

            }

            return true;
        } else if (emuiDetected) {
            AppConfig.setStringSetting("system_os", "emui");
            if (emuiVersion > 0) {
                AppConfig.saveFloat("system_os_version", emuiVersion);
            }
            return true;
        } else if (flymeDetected) {
            AppConfig.setStringSetting("system_os", "flyme");
            if (flymeVersion > 0) {
                AppConfig.saveFloat("system_os_version", flymeVersion);
            }

            return true;
        }
        // With no match, "none" is stored along with the time of detection, which loadOsType
        // checks to decide whether to probe again.
        AppConfig.setStringSetting("system_os", "none");
        AppConfig.saveLongSetting("system_osT", System.currentTimeMillis());
        return false;
    }

    public static boolean loadOsType() {

        final String t = AppConfig.getStringSetting("system_os", "");

        // Nothing stored means detection has never run, so initPlatform probes.
        if (TextUtils.isEmpty(t)) return false;

        // A recognised system sets its flag and version and returns true. A "none" that fails the
        // time check falls out of the switch to the final false, as does an unknown value, so
        // initPlatform probes again.
        switch (t) {
            case "miui":
                miuiDetected = true;
                miuiVersion = AppConfig.getFloatSetting("system_os_version", 0);
                return true;
            case "emui":
                emuiDetected = true;
                emuiVersion = AppConfig.getFloatSetting("system_os_version", 0);
                return true;
            case "flyme":
                flymeDetected = true;
                flymeVersion = AppConfig.getFloatSetting("system_os_version", 0);
                return true;
            case "none": {
                final long os_t = AppConfig.getLongSetting("system_osT", 0);
                if (os_t > 0) {
                    // 12 * 60 * 60 = 43200, the number of seconds in 12 hours, while the stored
                    // value comes from System.currentTimeMillis(); the comparison is in whatever
                    // unit TimeUtils.currentTimeMillis() returns.
                    if (TimeUtils.currentTimeMillis() - os_t <= (12 * 60 * 60)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }
//</editor-fold>

    //<editor-fold desc="help">
    public static int getStatusBarHeight(final Context context) {
        // Returns 0 when the system dimen is not found.
        return getDimensionByName(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(final Context context) {
        // A cached non-negative height is returned immediately. A missing resource or an exception
        // returns 0 without caching, so the lookup repeats on the next call.
        if (navigationBarHeight >= 0) {
            return navigationBarHeight;
        }
        try {

            int identifier = context.getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");

            if (identifier > 0) {

                navigationBarHeight = context.getResources()
                        .getDimensionPixelSize(identifier);

                return navigationBarHeight;
            } else {
                return 0;
            }

        } catch (Exception exception) {
            AppLogs.logException(exception);
        }
        return 0;
    }

    // 按 alpha 把颜色压暗，结果不透明
    public static int blendColor(@ColorInt int color, int alpha) {
        // Alpha 0 returns the input unchanged, including its own alpha channel. Otherwise the
        // input alpha is dropped and each channel is scaled by 1 - alpha/255 and rounded. For
        // 0xFF8040 with alpha 128, a is 127/255, giving 127, 64 and 32, so the result is
        // 0xFF7F4020; alpha 255 gives opaque black.
        if (alpha == 0x00) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;

        r = (int) (r * a + 0.5);
        g = (int) (g * a + 0.5);
        b = (int) (b * a + 0.5);
        return 0xff << 24 | (r << 16) | (g << 8) | b;
    }

    // 按名称读取系统 dimen 尺寸
    public static int getDimensionByName(Resources resources, String name) {
        int result = 0;
        // getIdentifier returns 0 for an unknown name, so the result then stays 0.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTranslucentStatusBar(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window draws the status bar color only when it draws system bar backgrounds and
            // the status bar is not translucent, so both flags are changed first. blendColor with
            // alpha 0 passes statusColor through unchanged.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(statusColor, 0x0));
        }
    }

    // 低版本时在 decorView 顶部加一个状态栏高度的色块
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColorCompat(final Activity activity, final int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Replaces the decor view's whole system UI visibility with these two layout flags, so
            // content is laid out behind the colored bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        } else {
            // Older versions have no status bar color, so a view the height of the status bar, in
            // the given color, is added to the decor view instead.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            decorView.addView(statusBarView, params);
        }
    }

    // 是否有虚拟导航栏
    public static boolean hasNavigationBar(Context context) {
        
        boolean hasNavigationBar = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            int realWidth = displayMetrics.widthPixels;

            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            display.getMetrics(displayMetrics2);
            int displayHeight = displayMetrics2.heightPixels;
            int displayWidth = displayMetrics2.widthPixels;

            // Any shortfall in usable width or height against the real display size counts as a
            // navigation bar; for example, a real height of 2340 against a usable 2208 gives true.
            hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Without real metrics, a device with neither a permanent menu key nor a back key is
            // taken to have on-screen buttons; below ICE_CREAM_SANDWICH the answer is always true.
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !hasMenuKey && !hasBackKey;
        } else {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }

    //</editor-fold>

}
