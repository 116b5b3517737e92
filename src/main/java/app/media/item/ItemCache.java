package app.media.item;

import app.bootstrap.store.RecordStore;
import app.util.LruCache2;

/**
 * In-memory cache of media items, falling back to the record store.
 */
public class ItemCache {
    public LruCache2<Long, MediaItem> cache = null;

    /**
     * Enabled items are never stored here; only disabled items reach the cache.
     */
    public synchronized void put(MediaItem item){
        if(item.isEnabled()){
            return;
        }

        if (cache == null) {
            cache = new LruCache2<>(10);
        }

        cache.put(item.userId, item);
    }

    /**
     * Not synchronized, unlike put and remove, though it also creates and writes the cache.
     */
    public MediaItem get(long key, boolean forceGetFromDB){
        if (cache == null) {
            cache = new LruCache2<>(10);
        }

        MediaItem cachedItem = null;

        // Keys of zero or below always skip the cache and go to the record store.
        if (cache.size() > 0 && key > 0) {
            cachedItem = cache.get(key);
            if (cachedItem != null && cachedItem.isEnabled() && !forceGetFromDB) {
                return cachedItem;
            }
        }

        // Also reached when the cached item is disabled or forceGetFromDB is set.
        MediaItem item = RecordStore.findRecordRaw(key);
        if(null == item){
            // A store miss falls back to the stale cached item rather than a placeholder.
            if (cachedItem != null) {
                return cachedItem;
            }

            // 占位
            item = new MediaItem();
            // The placeholder carries only the key as userId and is cached like a real item.
            item.userId = key;
        }

        cache.put(key, item);
        return item;
    }

    public synchronized void remove(long key) {
        if (cache != null) {
            cache.remove(key);
        }
    }
}
