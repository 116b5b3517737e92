/*
 * Builds the app's storage directory tree and maps each MediaModel and FileType pair to a path
 * string. refreshPaths puts every model directory under an external-storage root when that storage
 * is mounted and can be created. Otherwise it falls back to appPathDir under the internal files
 * directory, and stores the result in static fields. getDirPath, resolveDirPath and getFilePath
 * read those fields, so initDirs must run before any path is built. Folder names are
 * String.hashCode values of enum names. findFilePath and findUserFile look for existing files in
 * the alternative location, and getSharedFileUri hands a file out through FileProvider.
 */
package com.brasaNex.platform.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.brasaNex.platform.libs.Media.ImageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import app.core.base.AppContext;
import app.util.StringUtils;
import app.image.FileUtils;

public class MediaManager extends FileUtils {


//    section 1 fields
    public static String tempDir;
    /**
     * Internal files directory with a trailing slash, set only by initDirs; it is the fallback
     * root whenever external storage is unavailable.
     */
    public static String appPathDir;
    /**
     * Set to an empty string by initDirs, so AppAssetFile paths reduce to the bare file name.
     */
    public static String assetDir;
    public static String avatarDir;
    /**
     * Like the other per-model directories, it ends in "/" and is reassigned by refreshPaths
     * whenever the storage root changes.
     */
    public static String imMessageDir;
    public static String userDir;
    public static String logsDir;
    public static String bindUserDir;

        //    sdcard
    public static boolean sdCardMounted = false;
    /**
     * Cached external root; null or empty means it has not yet been created, and resolveDirPath
     * fills it lazily.
     */
    public static String sdCardDir;


    /**
     * Each constant's folder is named by the hashCode of its name, so renaming a constant moves
     * its folder and leaves existing files behind.
     */
    public enum MediaModel {

        AppAssetFile,//APP根目录下资源文件夹
        AppPathFile,//APP路径文件夹
        Avatar,
        Temp,
        Logs,
        USER,
        SdCard,
        BindUser,
        ImMessage;

        /**
         * String.hashCode can be negative, so a folder name may start with a minus sign.
         */
        public static int getHashCode(MediaModel p) {
            return p.name().hashCode();
        }
    }

    /**
     * createTypeDirs makes a subfolder for every constant, None included, although path building
     * never adds one for None.
     */
    public enum FileType {
        None,
        AppImg,
        App,
        Image,
        Video,
        Sound,
        Media,
        Text;

        public static int getHashCode(FileType p) {
            return p.name().hashCode();
        }
    }

//    section 2 功能函数

    /**
     * 新文件名称
     */
    public static String newFileName(MediaModel model) {
        // Produces, for example, "Avatar_" followed by a random UUID, so repeated calls don't
        // collide.
        return model.toString() + "_" + UUID.randomUUID().toString();
    }

    public static String newTempMediaPath() {
        // The ".Media" extension comes from FileType.Media's name; the file lands in the tempDir
        // root.
        return getTempFilePath(newFileName(MediaModel.Temp) + "." + FileType.Media.toString());
    }

    /**
     * 为图片创建名称
     */
    public static String getImagePath(MediaModel model, ImageType imageType) {
        // For USER and png the result is userDir, then hash("Image") and "/", then
        // "USER_<uuid>.png".
        return getFilePath(model, FileType.Image, newFileName(model) + "." + imageType.toString());
    }

    /**
     * 获取缓存文件路径
     */
    public static String getTempFilePath(String name) {
        return getFilePath(MediaModel.Temp, FileType.None, name);
    }

    public static String getPackageName() {
        return AppContext.getContext().getPackageName();
    }


    /**
     * No separator is added; every directory string carries its own trailing slash.
     */
    public static String getFilePath(MediaModel model, FileType type, String name) {
        return getDirPath(model, type) + name;
    }


    /**
     * Returns a FileProvider URI for fileId under the external root; when that file is absent, the
     * installed APK from ApplicationInfo.sourceDir is copied there first. Any failure gives null.
     */
    public static Uri getSharedFileUri(String fileId) {
        try {
            String targetPath = MediaManager.getFilePath(MediaManager.MediaModel.SdCard, MediaManager.FileType.None, fileId);
            File file = new File(getFilePath(MediaManager.MediaModel.SdCard, MediaManager.FileType.None, fileId));
            if (file.exists()) {
                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared by the app.
                return FileProvider.getUriForFile(AppContext.getContext(), AppContext.getContext().getPackageName() + ".fileprovider", file);
            } else {
                ApplicationInfo info = AppContext.getContext().getPackageManager().getApplicationInfo(AppContext.getContext().getPackageName(), PackageManager.GET_META_DATA);
                File apkFile = new File(info.sourceDir);
                if (apkFile.exists()) {
                    FileInputStream fis = new FileInputStream(apkFile);
                    FileOutputStream fos = new FileOutputStream(targetPath);
                    // Copies in 8 KiB chunks until read returns -1.
                    byte[] buf = new byte[8192];
                    int hasRead = 0;
                    while ((hasRead = fis.read(buf)) != -1) {
                        fos.write(buf, 0, hasRead);
                    }
                    fis.close();
                    fos.close();
                    // Existence is checked again after the copy before a URI is built.
                    File f2 = new File(getFilePath(MediaManager.MediaModel.SdCard, MediaManager.FileType.None, fileId));
                    if (f2.exists()) {
                        return FileProvider.getUriForFile(AppContext.getContext(), AppContext.getContext().getPackageName() + ".fileprovider", f2);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception ec) {
            // Exceptions such as a missing package entry or an I/O error are printed and mapped to
            // null.
            ec.printStackTrace();
            return null;
        }
    }

    /**
     * 创建不同文件类型的目录
     */
    public static void createTypeDirs(String path, boolean isImageType) {
        // One subfolder per FileType value, named path + hashCode + "/"; isImageType has no effect
        // on the result.
        for (FileType d : FileType.values()) {
            String typepath = path + FileType.getHashCode(d) + "/";
            FileUtils.createDir(typepath);
        }
    }

    /**
     * 初始化本地路径
     */
    public static boolean initDirs() {
        // appPathDir must be set before refreshPaths, whose fallback branch builds on it; initDirs
        // always returns true.
        appPathDir =AppContext.getContext().getFilesDir().toString()+"/";
        assetDir = "";
        refreshPaths(true);
        //清除缓存目录
        FileUtils.clearDir(tempDir);
        return true;
    }

    public static boolean isSdCardMounted() {
        return sdCardMounted;
    }


    /**
     * Compares the caller's value with the flag recorded by the last refreshPaths and rebuilds the
     * paths only when they differ.
     */
    public static void refreshStorage(boolean preIsSdCard) {
        if (sdCardMounted == preIsSdCard) {
            return;
        }
        refreshPaths(false);
    }

    /**
     * Resets the mount flag and tests the external storage state; if the external root cannot be
     * created, the flag is cleared and the internal fallback below runs. Returns the final flag.
     */
    public static boolean refreshPaths(boolean log) {
        sdCardMounted = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdCardMounted = true;
            // This local shadows the field; resolveDirPath fills the field itself as a side
            // effect.
            String sdCardDir = getDirPath(MediaModel.SdCard, FileType.None);
            if (!StringUtils.isEmpty(sdCardDir)) {
                //缓存路径
                tempDir = getDirPath(MediaModel.SdCard, FileType.None)
                        + MediaModel.getHashCode(MediaModel.Temp) + "/";
                FileUtils.createDir(tempDir);
                avatarDir = getDirPath(MediaModel.SdCard, FileType.None)
                        + MediaModel.getHashCode(MediaModel.Avatar) + "/";
                FileUtils.createDir(avatarDir);
                imMessageDir = getDirPath(MediaModel.SdCard, FileType.None)
                        + MediaModel.getHashCode(MediaModel.ImMessage) + "/";
                // Type subfolders are made only when createDir reports success.
                if (FileUtils.createDir(imMessageDir)) {
                    createTypeDirs(imMessageDir, false);
                }
                userDir = getDirPath(MediaModel.SdCard, FileType.None)
                        + MediaModel.getHashCode(MediaModel.USER) + "/";
                if (FileUtils.createDir(userDir)) {
                    createTypeDirs(userDir, false);
                }
                bindUserDir = getDirPath(MediaModel.SdCard, FileType.None)
                        + MediaModel.getHashCode(MediaModel.BindUser) + "/";
                FileUtils.createDir(bindUserDir);
                logsDir = getDirPath(MediaModel.SdCard, FileType.None)
                        + MediaModel.getHashCode(MediaModel.Logs) + "/";
                FileUtils.createDir(logsDir);

            } else {
                sdCardMounted = false;
            }
        }
        // Each directory is rebased onto appPathDir; the equality checks skip createDir when the
        // path is already internal, for example on a second call.
        if (!sdCardMounted) {
            getDirPath(MediaModel.SdCard, FileType.None);
            String tempPath = appPathDir + MediaModel.getHashCode(MediaModel.Avatar) + "/";
            if (!tempPath.equals(avatarDir)) {
                avatarDir = tempPath;
                FileUtils.createDir(tempPath);
            }
            tempPath = appPathDir + MediaModel.getHashCode(MediaModel.Temp) + "/";
            if (!tempPath.equals(tempDir)) {
                tempDir = tempPath;
                FileUtils.createDir(tempPath);
            }
            tempPath = appPathDir + MediaModel.getHashCode(MediaModel.ImMessage) + "/";
            if (!tempPath.equals(imMessageDir)) {
                imMessageDir = tempPath;
                if (FileUtils.createDir(tempPath)) {
                    createTypeDirs(imMessageDir, false);
                }
            }
            tempPath = appPathDir + MediaModel.getHashCode(MediaModel.USER) + "/";
            if (!tempPath.equals(userDir)) {
                userDir = tempPath;
                if (FileUtils.createDir(tempPath)) {
                    createTypeDirs(userDir, false);
                }
            }
            tempPath = appPathDir + MediaModel.getHashCode(MediaModel.BindUser) + "/";
            if (!tempPath.equals(bindUserDir)) {
                bindUserDir = tempPath;
                FileUtils.createDir(tempPath);
            }
            tempPath = appPathDir + MediaModel.getHashCode(MediaModel.Logs) + "/";
            if (!tempPath.equals(logsDir)) {
                logsDir = tempPath;
                FileUtils.createDir(tempPath);
            }


        }
        return sdCardMounted;
    }


    /**
     * Null or empty names give null. The current USER location is tried first; with external
     * storage mounted, the internal copy at appPathDir/hash(USER)/hash(type)/filename is tried
     * next, so files saved under the internal root are still found.
     */
    public static String findUserFile(FileType type, String filename) {
        if (filename == null || "".equals(filename)) {
            return null;
        }
        // force is false, so this only composes the path without checking it.
        String fullname = MediaManager.findFilePath(MediaModel.USER, type, filename, false);
        if (FileUtils.isFileExists(fullname)) {
            return fullname;
        } else {
            if (isSdCardMounted()) {
                //检查下appDir
                fullname = appPathDir + MediaModel.getHashCode(MediaModel.USER) + "/" + FileType.getHashCode(type) + "/" + filename;
                if (FileUtils.isFileExists(fullname)) {
                    return fullname;
                }
            }
        }
        return null;
    }

    /**
     * With force false, the composed path is returned unchecked; with force true, only an existing
     * path is returned, else null. Logs, SdCard and BindUser are not in the switch, so val stays
     * null for them.
     */
    public static String findFilePath(MediaModel model, FileType type, String name, boolean force) {
        if (name == null || "".equals(name)) {
            return null;
        }
        String val = null,val2 = null;
        switch (model) {
            case ImMessage:
                val = getFilePath(model, type, name);
                break;
            case Temp:
                val = getFilePath(model, type, name);
                break;
            case Avatar:
                val = getFilePath(model, type, name);
                break;
            case USER:
                val = getFilePath(model, type, name);
                break;
            // Asset and app files have no alternative location, so the first path decides the
            // result.
            case AppAssetFile:
            case AppPathFile:
                val = getFilePath(model, type, name);
                if (force) {
                    if (isFileExists(val)) {
                        return val;
                    }
                    return null;
                } else {
                    return val;
                }
        }
        if (!force) {
            return val;
        }
        if (isFileExists(val)) {
            return val;
        } else {
            // For USER on external storage, ensureImageDir(true) may rebuild every directory
            // through initDirs before the retry.
            if (isSdCardMounted() && model == MediaModel.USER){
                ensureImageDir(true);
            }
            // With direct set, Avatar resolves to the opposite root; other models resolve to the
            // same directory, which may since have been rebuilt.
            val2 = resolveDirPath(model, type, true) + name;
            if (isFileExists(val2)) {
                return val2;
            } else {
                return null;
            }
        }

    }

    /**
     * Tests userDir/hash(Image)/; when it is missing and init is set, initDirs rebuilds the paths
     * (also clearing tempDir) and true is returned.
     */
    public static boolean ensureImageDir(boolean init) {
        String userPath = userDir + FileType.getHashCode(FileType.Image) + "/";
        if (FileUtils.getDirOrNull(userPath) == null) {
            if (init) {
                return initDirs();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     *
     * @param model 文件路径根枚举
     * @param type 文件路径子枚举
     */
    public static String getDirPath(MediaModel model, FileType type) {
        // The listed models delegate to resolveDirPath without direct, and AppAssetFile returns
        // assetDir; BindUser, absent from the switch, yields null.
        switch (model) {
            case Avatar:

            case Temp:

            case ImMessage:
            case USER:
            case AppPathFile:
            case SdCard:
            case Logs:
                return resolveDirPath(model, type, false);
            case AppAssetFile:
                return assetDir;
        }
        return null;
    }


    /**
     *
     * @param model 文件路径根枚举
     * @param type 文件路径子枚举
     */
    public static String resolveDirPath(MediaModel model, FileType type, boolean direct) {
        // For Temp, AppPathFile, ImMessage, USER and Logs, FileType.None means the model root and
        // any other type adds its hash folder, e.g. USER with Image gives userDir + hash("Image")
        // + "/".
        switch (model) {
            case Temp:

                return tempDir + ((type.equals(FileType.None)) ? "" : FileType.getHashCode(type) + "/");
            case AppAssetFile:
                return assetDir;
            case AppPathFile:
                return appPathDir + ((type.equals(FileType.None)) ? "" : FileType.getHashCode(type) + "/");
            case SdCard:
                if (isSdCardMounted()){
                    // The external root is cached and returned only once createDir succeeds;
                    // otherwise an empty string is returned, so callers build relative-looking
                    // paths, and the root is tried again on the next call.
                    if (sdCardDir == null || "".equals(sdCardDir)){
                        // The root is the external storage directory plus a fixed folder and the
                        // package name.
                        sdCardDir = Environment.getExternalStorageDirectory().toString()+"/wowoption/"+ getPackageName()+"/";
                        if(FileUtils.createDir(sdCardDir)){
                            return sdCardDir;
                        }else{
                            sdCardDir = null;
                            return "";
                        }
                    }else{
                        return sdCardDir;
                    }

                }else{
                    return "";
                }
            case Avatar:
                // With direct set, this returns the opposite root: internal when mounted,
                // otherwise the SdCard path, which is "" while unmounted, leaving just the hash
                // folder.
                if (direct) {
                    if (isSdCardMounted()) {
                        return appPathDir + MediaModel.getHashCode(MediaModel.Avatar) + "/";
                    } else {
                        return getDirPath(MediaModel.SdCard, FileType.None) + MediaModel.getHashCode(MediaModel.Avatar) + "/";
                    }
                } else {
                    // Without direct, avatarDir is returned and type is ignored.
                    return avatarDir;
                }
            case ImMessage:
                return imMessageDir + ((type.equals(FileType.None)) ? "" : FileType.getHashCode(type) + "/");
            case USER:
                return userDir + ((type.equals(FileType.None)) ? "" : FileType.getHashCode(type) + "/");
            case Logs:
                return logsDir + ((type.equals(FileType.None)) ? "" : FileType.getHashCode(type) + "/");
        }
        return null;
    }


}
