/*
 * Keeps a process-wide log level and target type and routes messages to android.util.Log.
 * resetLogsLevel sets the level and type from debug mode, and loadLogsConfig sets them from stored
 * settings. Every message method funnels into logPrint, which prints only in debug mode and only
 * for non-null text. checkDebugFile uploads a debug file kept under MediaManager's Logs directory
 * and deletes it once the upload succeeds.
 */
package com.brasaNex.platform.tools;

import android.util.Log;

import java.io.File;

import app.core.base.AppContext;
import app.util.DeviceIdHelper;
import app.image.FileUtils;
import app.api.ApiRequests;
import app.api.ApiResult;
import app.config.AppConfig;
import app.session.UserSession;

public class AppLogs {

    /**
     * Shared static state; both fields stay NONE until resetLogsLevel or loadLogsConfig runs.
     */
    private static LogsLevel logsLevel = LogsLevel.NONE;
    private static LogsType targetType = LogsType.NONE;

    public enum LogsLevel {
        NONE(0), Program(1), Comm(2), UI(3), Normal(4), All(5);

        public int code = 0;

        LogsLevel(int aCode) {
            code = aCode;
        }

        /**
         * Linear scan over the constants; an unknown code such as 9 or -1 yields NONE rather than
         * throwing.
         */
        public static LogsLevel valueOfDefault(int v) {
            for (LogsLevel item : LogsLevel.values()) {
                if (item.getCode() == v) {
                    return item;
                }
            }
            return LogsLevel.NONE;
        }

        public int getCode() {
            return code;
        }
    }

    public enum LogsType {
        NONE(0), Socket_comm(1), Comm(2), AppInfo(3);

        public int code = 0;

        LogsType(int aCode) {
            code = aCode;
        }

        /**
         * Same lookup as LogsLevel.valueOfDefault; any code outside 0 to 3 falls back to NONE.
         */
        public static LogsType valueOfDefault(int v) {
            for (LogsType item : LogsType.values()) {
                if (item.getCode() == v) {
                    return item;
                }
            }
            return LogsType.NONE;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Debug mode selects the widest level (All) and the AppInfo target; any other build switches
     * both off.
     */
    public static void resetLogsLevel() {
        if (AppContext.isDebugMode()) {
            logsLevel = LogsLevel.All;
            targetType = LogsType.AppInfo;
        } else {
            logsLevel = LogsLevel.NONE;
            targetType = LogsType.NONE;
        }
    }

    /**
     * The three settings default to 0 when absent; the stored level and type apply only when the
     * check code matches, otherwise the debug-mode defaults from resetLogsLevel are used.
     */
    public static void loadLogsConfig() {
        int levelcode = AppConfig.getIntSetting("debugL", 0);
        int typecode = AppConfig.getIntSetting("debugT", 0);
        int checkCode = AppConfig.getIntSetting("debugK", 0);
        // The checked string is the decimal level followed by the decimal type, so level 5 and
        // type 3 give "53"; the hashCode of its digest must equal debugK.
        if (DeviceIdHelper.md5(String.valueOf(levelcode) + String.valueOf(typecode)).hashCode() == checkCode) {
            logsLevel = LogsLevel.valueOfDefault(levelcode);
            targetType = LogsType.valueOfDefault(typecode);
        } else {
            resetLogsLevel();
        }
    }

    /**
     * Prints the full stack trace under the shared "PlatformCodes" tag in debug mode only; other
     * builds drop it silently.
     */
    public static void logException(Exception e) {
        if (AppContext.isDebugMode()) {
            Log.e("PlatformCodes", Log.getStackTraceString(e));
        }
    }

    public static void logWarnWithThrowable(String TAG, String txt, Throwable throwable) {
        logPrint(Log.WARN, TAG, txt, throwable);
    }

    /**
     * level takes android.util.Log priority constants; null text prints nothing, and throwable is
     * null when called through logWithLevel.
     */
    public static void logPrint(int level, String TAG, String txt, Throwable throwable) {
        if (AppContext.isDebugMode() && txt != null) {
            switch (level) {
                case Log.ERROR:
                    Log.e(TAG, txt, throwable);
                    break;
                case Log.WARN:
                    Log.w(TAG, txt, throwable);
                    break;
                case Log.INFO:
                    Log.i(TAG, txt, throwable);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, txt, throwable);
                    break;
                case Log.VERBOSE:
                    Log.v(TAG, txt, throwable);
                    break;

                // Any other priority, for example Log.ASSERT, is printed as a warning.
                default:
                    Log.w(TAG, txt, throwable);
                    break;
            }
        }
    }

    public static void logWithLevel(int level, String TAG, String txt) {
        logPrint(level, TAG, txt, null);
    }

    public static void logWarn(String TAG, String txt) {
        logWithLevel(Log.WARN, TAG, txt);
    }

    public static void logPlatform(String txt) {
        logWithLevel(Log.WARN, "PlatformCodes", txt);
    }

    /**
     * The file sits directly in the Logs root because FileType.None adds no subfolder;
     * MediaManager must have set logsDir before this is called.
     */
    public static String getDebugFilePath() {
        return MediaManager.getFilePath(MediaManager.MediaModel.Logs, MediaManager.FileType.None, "debug.data");
    }

    /**
     * Deletion is best-effort; any failure is swallowed.
     */
    public static void deleteDebugFile() {
        try {
            FileUtils.deleteFile(getDebugFilePath());
        } catch (Exception e) {

        }
    }


    public static void checkDebugFile() {
        try {
            File f = FileUtils.getFileByPath(getDebugFilePath());
            if (f != null) {
                // Sends the current session's auth name, the file path and a fixed numeric
                // argument of 5242880.
                ApiResult result = ApiRequests.uploadLog(UserSession.authName, f.getPath(), 5242880L);
                // The file is deleted only when the result was parsed and reports success, so a
                // failed upload leaves it in place for the next call.
                if (result.autoParse && result.isSuccess()) {
                    deleteDebugFile();
                }
            }
        } catch (Exception ec) {

        }
    }
}
