package app.bootstrap.store;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.core.base.AppContext;
import app.util.StringUtils;
import base.util.PrefsHelper;

/**
 * This device as the server knows it: its id (the one OpenUdidProvider keeps), the info last
 * reported with the server's randTime, and whether the phone permission is granted.
 */
public class DeviceUtils {
    public static String deviceId;
    public static boolean permissionGranted;

    public static String getDeviceId() {
        // While no id is stored, the prefs are read again on each call, and "" can be returned.
        if (StringUtils.isEmpty(deviceId)) {
            refreshDeviceInfo();
        }
        return deviceId;
    }

    public static void refreshDeviceInfo() {
        // The id is only read here, never generated; the "openudid" value must already be stored.
        deviceId = PrefsHelper.getString("openudid_prefs", "openudid", "");
    }

    /**
     * The result is cached: isPermissionGranted stays false until this runs, and it does not
     * follow later changes to the grant.
     */
    public static void refreshDeviceState() {
        permissionGranted = ContextCompat.checkSelfPermission(AppContext.getContext(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * As refreshDeviceState found it.
     */
    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    public static boolean saveRandTime(String randTime) {
        return AppConfig.setStringSetting("device_rand_time", randTime);
    }

    public static boolean saveDeviceInfo(String info) {
        return AppConfig.setStringSetting("device_info", info);
    }
}
