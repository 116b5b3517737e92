package permission.core;

import android.Manifest;
import android.os.Build;

/**
 * The runtime permission groups PermissionRequester adds by number. Group 1 is storage, which
 * Android 13 and later no longer grants (nor needs for the app's own folders): there it asks
 * nothing.
 */
public class CacheUtils {
    /**
     * An empty array on API 33 and later, so a storage request there has nothing to ask, and
     * start() reports granted at once.
     */
    public static final String[] STORAGE = Build.VERSION.SDK_INT >= 33 ? new String[0]
            : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static final String[] CAMERA = { Manifest.permission.CAMERA };
    public static final String[] CALENDAR = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
    public static final String[] CONTACTS = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS };
    public static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };
    public static final String[] MICROPHONE = { Manifest.permission.RECORD_AUDIO };
    public static final String[] SENSORS = { Manifest.permission.BODY_SENSORS };
    public static final String[] SMS = { Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS };
}
