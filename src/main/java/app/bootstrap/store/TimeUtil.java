package app.bootstrap.store;

import app.config.AppConfig;

/**
 * When the last OTP was sent, so its countdown survives leaving the page.
 */
public class TimeUtil {

    public static boolean saveOtpSendTime() {
        // Wall-clock milliseconds, so a change to the device clock shifts the countdown.
        return AppConfig.saveLongSetting("otp_send_time", System.currentTimeMillis());
    }

    public static long getOtpSendTime() {
        // 0 when no OTP has been sent.
        return AppConfig.getLongSetting("otp_send_time", 0);
    }
}
