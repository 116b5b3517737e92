/*
 * Turns epoch-second values into text and calendar days using the device's default time zone and
 * fixed US-locale patterns, and gives a clock reading shifted by the server offset.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.core.base.AppContext;

/**
 * Times given as long are epoch seconds; currentTimeMillis is milliseconds, corrected by the
 * server-time offset that ApiResult.syncServerTime measures.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + AppContext.serverTimeOffset;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatDate(long seconds) {
        // Seconds become milliseconds by multiplying by 1000, so 90 gives the Date at 90000 ms;
        // the long product overflows only near the long limit.
        return formatDate(new Date(seconds * 1000L));
    }

    public static String formatTime(long seconds) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }

    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(seconds1 * 1000L);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(seconds2 * 1000L);
        // Year and day-of-year must both match, since day 5 of two different years differs, and
        // the default zone decides where midnight falls.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
