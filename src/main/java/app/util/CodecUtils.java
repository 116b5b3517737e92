package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPOutputStream;

public class CodecUtils {

    /**
     * Writes a gzip copy of the file (of its last maxBytes bytes when maxBytes is positive) beside
     * it and returns the copy's path, or null when that fails. The caller deletes the copy.
     */
    public static String encodeFile(String path, long maxBytes) {
        // nanoTime in the name keeps two copies of the same file from colliding.
        String out = path + "." + System.nanoTime() + ".gz";
        try {
            RandomAccessFile raf = new RandomAccessFile(path, "r");
            GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(out));
            try {
                // A file no longer than maxBytes is copied whole.
                if (maxBytes > 0 && raf.length() > maxBytes) {
                    raf.seek(raf.length() - maxBytes);
                }
                byte[] buf = new byte[4096];
                int len;
                while ((len = raf.read(buf)) > 0) {
                    gz.write(buf, 0, len);
                }
            } finally {
                // Closing the gzip stream writes its trailer; without it the copy is not a
                // complete gzip file.
                gz.close();
                raf.close();
            }
            return out;
        } catch (Exception e) {
            // A failed copy is deleted so that no partial file remains.
            new File(out).delete();
            return null;
        }
    }
}
