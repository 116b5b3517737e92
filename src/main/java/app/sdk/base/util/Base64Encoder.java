package app.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Encoder {

    /**
     * Base64 of the UTF-8 bytes of text; flags as in android.util.Base64.
     */
    public static String encode(String text, int flags) {
        // Null in gives null out. The flags decide padding, line breaks and URL-safe letters.
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), flags);
    }
}
