package app.core.base.convert;

public class BooleanParser {

    /**
     * "true"/"1" give true, "false"/"0" false (any case, trimmed); other text gives defaultValue.
     */
    public static boolean parse(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // " 1 " is read as true; "yes" or an empty string give defaultValue.
        String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return defaultValue;
    }
}
