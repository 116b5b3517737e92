package app.core.base.util;

import app.holder.AppSingleton;

/**
 * Logout clean-up: drops the user records cached in memory.
 */
public class Cleaner {

    public static void clear() {
        AppSingleton singleton = AppSingleton.getInstance();
        // Only the in-memory records are dropped; rows on disk stay.
        if (singleton.cache != null) {
            singleton.cache.clear();
        }
    }
}
