package app.image;

import com.brasaNex.platform.libs.Media.ImageType;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public class ImageTypes {

    /**
     * The type of the image file at path, read from its first bytes; null when it is no known
     * image.
     */
    public static ImageType getImageType(String path) {
        // The WEBP check needs bytes 8 to 11. So a file shorter than 12 bytes is treated as no
        // known image, whatever its type.
        byte[] h = new byte[12];
        try {
            FileInputStream in = new FileInputStream(path);
            int n = in.read(h);
            in.close();
            if (n < 12) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // ISO-8859-1 maps each byte to the char of the same value, so bytes above 0x7F can be
        // compared as chars.
        String head = new String(h, StandardCharsets.ISO_8859_1);
        if ((h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8) {
            return ImageType.jpg;
        } else if (head.startsWith("\u0089PNG")) {
            return ImageType.png;
        } else if (head.startsWith("GIF8")) {
            return ImageType.gif;
        } else if (head.startsWith("RIFF") && head.substring(8).equals("WEBP")) {
            return ImageType.webp;
        }
        return null;
    }

    /**
     * Types that can hold transparency are kept as PNG when compressed.
     */
    public static boolean isTransparentType(String path) {
        // gif and webp count whether or not the file really has transparent pixels.
        ImageType type = getImageType(path);
        return type == ImageType.png || type == ImageType.gif || type == ImageType.webp;
    }

    /**
     * Whether a Content-Type names one of the image types, e.g. "image/png".
     */
    public static boolean isSupported(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("image/")) {
            return false;
        }
        // Drops "image/" and any parameters: "image/PNG; q=1" gives "png". The subtype must equal
        // an ImageType name exactly.
        String sub = contentType.substring(6).split(";")[0].trim().toLowerCase();
        for (ImageType t : ImageType.values()) {
            if (t.name().equals(sub)) {
                return true;
            }
        }
        return false;
    }
}
