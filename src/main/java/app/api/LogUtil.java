/*
 * Builds text records of an index, an optional tag, a message and a stack trace, and sends them
 * on. writeLog stores each record through ImSettings and posts it with ApiRequests.debugBack. The
 * async variants do this work on a newly started thread.
 */
package app.api;

import android.util.Log;

import app.bootstrap.store.ImSettings;

public class LogUtil {
    public static void logError(int logIndex, Exception ex) {
        logException(logIndex, ex, true);
    }

    public static String formatThrowable(int logIndex, Throwable t) {
        return buildThrowableLog(logIndex, t);
    }

    /**
     * A null tag leaves out the tag line, and a null message becomes empty. The builder ends right
     * after the last label with no newline, so callers add the stack trace directly after it.
     */
    public static StringBuilder appendLogHeader(int logIndex, String message, String tag) {
        StringBuilder out = new StringBuilder();
        out.append("索引:");
        out.append(logIndex);
        out.append("\n");
        if (tag != null) {
            out.append("\n标记:");
            out.append(tag);
            out.append("\n");
        }
        out.append("信息:");
        out.append(message == null ? "" : message);
        out.append("\n");
        out.append("椎栈:");
        return out;
    }

    public static String formatException(int logIndex, Exception ex) {
        StringBuilder out = appendLogHeader(logIndex, ex.getMessage(), null);
        out.append(Log.getStackTraceString(ex));
        return out.toString();
    }

    /**
     * With async true each call starts its own thread and returns at once; otherwise the write,
     * including its network post, runs on the calling thread.
     */
    public static void logException(int logIndex, Exception ex, boolean async) {
        if (async) {
            new Thread() {
                @Override
                public void run() {
                    writeLog(formatExceptionLog(logIndex, ex));
                }
            }.start();
            return;
        }

        String log = formatException(logIndex, ex);
        writeLog(log);
    }

    public static void logThrowableAsync(int logIndex, Throwable t) {
        new Thread() {
            @Override
            public void run() {
                writeLog(formatThrowable(logIndex, t));
            }
        }.start();
    }

    public static String formatExceptionLog(int logIndex, Exception ex) {
        return formatException(logIndex, ex);
    }

    public static String buildThrowableLog(int logIndex, Throwable t) {
        StringBuilder out = appendLogHeader(logIndex, t.getMessage(), null);
        out.append(Log.getStackTraceString(t));
        return out.toString();
    }

    /**
     * The line is stored before it is sent, so it is kept if the post fails; it is cleared only
     * when the reply parsed and its code is 200. Any exception is swallowed.
     */
    public static void writeLog(String log) {
        try {
            ImSettings.persistLogLine(log);
            ApiResult result = ApiRequests.debugBack(log);

            if (result.autoParse && result.isSuccess()) {
                // clear the stored log once it was sent
                ImSettings.persistLogLine("");
            }
        } catch (Exception e) {
        }
    }
}
