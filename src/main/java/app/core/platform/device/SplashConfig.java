package app.core.platform.device;

import com.app.client.R;

/**
 * The splash logo of this build: the app logo, still, shown for the splash's default time
 * (a delay of 0).
 */
public class SplashConfig {
    /**
     * Public and mutable: whatever is assigned here is what the getters return.
     */
    public static boolean enabled = true;
    public static int imageResId = R.mipmap.logo;
    /**
     * 0 leaves the timing to the splash screen's default.
     */
    public static long delay = 0;
    public static boolean animated = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getImageResId() {
        return imageResId;
    }

    public static long getDelay() {
        return delay;
    }

    public static boolean isAnimated() {
        return animated;
    }
}
