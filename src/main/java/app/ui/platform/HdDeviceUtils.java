/*
 * Decides whether HD layouts apply, based on the build variant id, the screen size and the package
 * name.
 */
package app.ui.platform;

import app.build.BuildVariant;
import app.core.base.AppContext;
import app.display.ScreenMetrics;

public class HdDeviceUtils {

    public static boolean useHdLayout() {
        if (BuildVariant.getId() != 2034 && BuildVariant.getId() != 2031 && isHdVariant()) {
        }
        return false;
    }

    // 仅部分渠道版本支持 HD
    public static boolean isHdVariant() {
        int variantId = BuildVariant.getId();
        // The variant gate runs first, so the screen and package checks are made only for these
        // nine ids.
        if (variantId != 2000 && variantId != 2002 && variantId != 2013 && variantId != 2017
                && variantId != 2020 && variantId != 2030 && variantId != 2034
                && variantId != 2026 && variantId != 2027) {
            return false;
        }
        return isHdDevice();
    }

    public static boolean isHdDevice() {
        int screenSize = ScreenMetrics.screenSize;
        // A screen size below 768 fails without reading the package name.
        if (screenSize < 768) {
            return false;
        }
        try {
            // Any occurrence of "_hd" in the package name counts, not only a suffix.
            return AppContext.getContext().getPackageName().lastIndexOf("_hd") != -1;
        } catch (Exception e) {
            return true;
        }
    }
}
