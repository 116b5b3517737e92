package permission.core;

import android.Manifest;
import android.os.Build;

/**
 * The runtime permission groups PermissionRequester adds by number. Group 1 is storage, which
 * Android 13 and later no longer grants (nor needs for the app's own folders): there it asks
 * nothing.
 */
public class CacheUtils {
    public static final String[] GROUP_1 = Build.VERSION.SDK_INT >= 33 ? new String[0]
            : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static final String[] GROUP_2 = { Manifest.permission.CAMERA };
    public static final String[] GROUP_3 = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
    public static final String[] GROUP_4 = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS };
    public static final String[] GROUP_5 = { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };
    public static final String[] GROUP_6 = { Manifest.permission.RECORD_AUDIO };
    public static final String[] GROUP_7 = { Manifest.permission.BODY_SENSORS };
    public static final String[] GROUP_8 = { Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS };
}
