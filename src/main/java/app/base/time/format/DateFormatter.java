package app.base.time.format;

import app.util.TimeUtils;

public class DateFormatter {

    /**
     * Time of day ("HH:mm:ss") of an epoch time in seconds.
     */
    public static String format(long seconds) {
        // The input is seconds; divide a milliseconds value by 1000 first.
        return TimeUtils.formatTime(seconds);
    }
}
