package app.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.core.base.AppContext;
import app.util.StringUtils;

public class FileUtils {

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing directory counts as success without calling mkdirs.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void clearDir(String path) {
        File dir = getDirOrNull(path);
        // listFiles gives null for a missing path or a read error, and both leave nothing to do.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Contents go first, since delete fails on a directory that is not empty.
                clearDir(f.getPath());
            }
            // A failed delete is ignored and the loop goes on.
            f.delete();
        }
    }

    public static File getDirOrNull(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        return dir.isDirectory() ? dir : null;
    }

    public static boolean isFileExists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The existing file at path, or null.
     */
    public static File getFileByPath(String path) {
        return isFileExists(path) ? new File(path) : null;
    }

    public static boolean deleteFile(String path) {
        // False both when nothing is there and when the delete fails.
        return isFileExists(path) && new File(path).delete();
    }

    /**
     * True when the file exists; with create, a missing file is created first (with its
     * directories). An existing file is kept as it is.
     */
    public static boolean ensureFileExists(File file, boolean create) {
        if (file.exists()) {
            return true;
        }
        if (!create) {
            return false;
        }
        try {
            File parent = file.getParentFile();
            // The result of mkdirs is not checked. If the parent is still missing, createNewFile
            // throws and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // createNewFile returns false when the file appeared in the meantime; exists() still
            // counts that as success.
            return file.createNewFile() || file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A download to this path can be resumed when a partial file is already there.
     */
    public static boolean supportsResume(String path) {
        // An empty file counts as nothing to resume.
        return isFileExists(path) && new File(path).length() > 0;
    }

    /**
     * A path for the named file in the app's cache directory.
     */
    public static String getCachePath(String name) {
        return AppContext.getContext().getCacheDir().getPath() + File.separator + name;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStreamToString(InputStream in) {
        // Null comes back both for a null stream and for a read error.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Closed on every path, including after a read error.
            try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static String readText(String path) {
        try {
            // A missing file or an empty path gives null without opening anything.
            return isFileExists(path) ? readStreamToString(new FileInputStream(path)) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
