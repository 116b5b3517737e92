package app.core.feature.storage.db;

import android.os.Build;

import java.util.Random;

import app.config.AppConfig;

/**
 * The identity of this install for a guest: an id made once and kept, and the device name.
 */
public class DeviceStore {

    /**
     * Synchronized so that two first callers cannot make and store two different ids.
     */
    public static synchronized long loadCachedId() {
        long id = AppConfig.getLongSetting("device_cached_id", -1L);
        if (id < 0L) {
            // nextInt gives 0 to MAX_VALUE - 1, so the id is always positive and never the -1
            // sentinel.
            id = 1 + new Random().nextInt(Integer.MAX_VALUE);
            AppConfig.saveLongSetting("device_cached_id", id);
        }
        return id;
    }

    public static String loadDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
