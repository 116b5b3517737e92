/*
 * Saves and reads cached strings in one named cache directory through CacheBase, with keys that
 * DeviceIdHelper.toCacheKey derives from a URL's path and query (URL.getFile) or from a caller's
 * own key. clearCache empties that directory under the app's cache dir.
 */
package app.net.http;

import java.io.File;
import java.net.URL;

import app.core.base.AppContext;
import app.core.base.util.CacheBase;
import app.util.DeviceIdHelper;

public class AdsNetCache extends CacheBase {
	public static String getCacheDirName() {
		return "lula_ads_net_cache";
	}

	public static boolean putCache(URL url, String cacheData) {
		if (url == null) {
			return false;
		}
		return putCacheByKey(DeviceIdHelper.toCacheKey(url.getFile()), cacheData);
	}
	
	/**
	 * The key adds cacheTag to the path, so it differs from the key putCache writes for the same
	 * URL.
	 */
	public static String getCacheString(URL url, String cacheTag) {
		if (url == null) {
			return null;
		}
		return readCache(DeviceIdHelper.toCacheKey(url.getFile() + "?app_temp_cache=" + cacheTag), null);
	}
	public static String readCache(String key, String forceCache) {
		return readCacheValue(getCacheDirName(), key, forceCache);
	}
	public static boolean putCacheByKey(String key, String cacheData) {
		return writeCacheValue(getCacheDirName(), key, cacheData);
	}

	public static void clearCache() {
		// Only the directory's direct entries are deleted; listFiles gives null when the directory
		// does not exist, and the null check then makes this a no-op.
		File[] files = new File(AppContext.getContext().getCacheDir(), getCacheDirName()).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
	
}
