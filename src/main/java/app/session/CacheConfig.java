package app.session;

public class CacheConfig {

    /**
     * These are plain mutable statics with no locking.
     */
    public static int defaultMode = 1;
    public static int cacheTimeoutSeconds = 60;
    public static int maxCacheEntries = 180;
    public static int maxRetryCount = 5;

}
