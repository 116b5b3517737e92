/*
 * Reads the session region code as network status: -2000 means disconnected, while -2000 or -1000
 * means unavailable and gives a 3000 ms retry delay; any other code gives no delay.
 */
package app.ui.platform;

import app.session.UserSession;

public class NetworkChecks {

    public static int refreshNetworkStatus() {
        UserSession.getRegionCode();
        return 0;
    }
   
    public static boolean isNetworkDisconnected() {
        return UserSession.getRegionCode() == -2000;
    }
   
    public static boolean isNetworkUnavailable() {
        int code = UserSession.getRegionCode();
        return code == -2000 || code == -1000;
    }
   
    public static long getRetryDelay() {
        int code = UserSession.getRegionCode();
        if (code == -2000 || code == -1000) {
            return 3000L;
        }
        return 0L;
    }
}
