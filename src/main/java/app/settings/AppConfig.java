/*
 * Static settings shared across the app; constructing an instance resets them to their defaults.
 */
package app.settings;

public class AppConfig {


    public static boolean enabled;
    public static int channelId;
    public static int state;

    public AppConfig() {
        enabled = false;
        channelId = 1016;
        state = 0;
    }
}
