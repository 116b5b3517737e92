package app.device;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties (android.os.SystemProperties, reached by reflection as it
 * is not public API).
 */
public class SystemProps {
    public Method getter;

    public static SystemProps create() {
        SystemProps props = new SystemProps();
        try {
            // If the class or method is missing, getter stays null and every read gives "".
            props.getter = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        } catch (Exception e) {
        }
        return props;
    }

    /**
     * The value, or "" when the key is not set or cannot be read.
     */
    public String getProperty(String key) {
        try {
            // A key with no value comes back as "".
            return getter == null ? "" : (String) getter.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public boolean hasKey(String key) {
        // A key set to an empty value counts as absent.
        return getProperty(key).length() > 0;
    }
}
