package app.util;

import java.net.IDN;
import java.security.MessageDigest;

public class DeviceIdHelper {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String md5(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps bytes above 127 from formatting as negative; each byte gives two
                // hex digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A file-name-safe key for a URL or path.
     */
    public static String toCacheKey(String s) {
        return md5(s);
    }

    /**
     * A stored host name in the ASCII form a URL needs (internationalised names are
     * punycode-encoded); the value is otherwise used as given.
     */
    public static String encodeHost(String host) {
        // Null and empty are returned as given.
        if (StringUtils.isEmpty(host)) {
            return host;
        }
        try {
            // Trimmed first. A name IDN rejects is returned trimmed and unconverted.
            return IDN.toASCII(host.trim());
        } catch (Exception e) {
            return host.trim();
        }
    }
}
