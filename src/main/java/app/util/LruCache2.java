package app.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map of at most maxSize entries kept in order of use: put and get move an entry to the end and
 * the first (least recently used) entry is dropped when the map is full. Positions count from the
 * first entry.
 */
public class LruCache2<K, V> {

    private final int maxSize;
    private final ArrayList<K> keys = new ArrayList<>();
    private final HashMap<K, V> map = new HashMap<>();

    public LruCache2(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized V get(K key) {
        // Only a key already present is moved to the end; a missing key leaves the order
        // unchanged.
        if (keys.remove(key)) {
            keys.add(key);
        }
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return insertAt(-1, key, value);
    }

    /**
     * Puts the entry at index (at the end for a negative or too large index).
     */
    public synchronized V insertAt(int index, K key, V value) {
        // Removing first keeps each key in the list once, so an existing key moves instead of
        // appearing twice.
        keys.remove(key);
        V old = map.put(key, value);
        if (index < 0 || index > keys.size()) {
            keys.add(key);
        } else {
            keys.add(index, key);
        }
        while (keys.size() > maxSize) {
            // Inserting at the front evicts from the end, so the new entry is never the one
            // dropped.
            map.remove(keys.remove(index == 0 ? keys.size() - 1 : 0));
        }
        return old;
    }

    public synchronized V remove(K key) {
        keys.remove(key);
        return map.remove(key);
    }

    /**
     * Removes and returns the entry at index, or null when there is none.
     */
    public synchronized V removeAt(int index) {
        if (index < 0 || index >= keys.size()) {
            return null;
        }
        return map.remove(keys.remove(index));
    }

    public synchronized boolean containsKey(K key) {
        // Checking does not count as use and leaves the order unchanged.
        return map.containsKey(key);
    }

    public synchronized int size() {
        return keys.size();
    }

    public synchronized void clear() {
        keys.clear();
        map.clear();
    }
}
