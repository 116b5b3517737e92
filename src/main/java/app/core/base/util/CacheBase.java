package app.core.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.core.base.AppContext;
import app.image.FileUtils;

/**
 * Text values kept as files named by key in a directory of the app's cache dir.
 */
public class CacheBase {

    private static File getCacheFile(String dirName, String key) {
        return new File(new File(AppContext.getContext().getCacheDir(), dirName), key);
    }

    /**
     * The cached text, or defaultValue when nothing is cached under key.
     */
    public static String readCacheValue(String dirName, String key, String defaultValue) {
        try {
            File f = getCacheFile(dirName, key);
            // Any read failure also gives defaultValue.
            return f.exists() ? FileUtils.readStreamToString(new FileInputStream(f)) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean writeCacheValue(String dirName, String key, String value) {
        try {
            File f = getCacheFile(dirName, key);
            // Creates the directory on the first write under a new dirName.
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            // null is written as an empty file, so a later read gives "", not defaultValue.
            out.write((value == null ? "" : value).getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
