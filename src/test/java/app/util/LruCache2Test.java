package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LruCache2Test {

    // DialogQueue takes entries with removeAt(0) and puts priority requests first with insertAt(0).
    @Test
    public void queueOrderAndEviction() {
        LruCache2<Integer, String> cache = new LruCache2<>(3);
        cache.put(1, "a");
        cache.put(2, "b");
        cache.put(3, "c");
        cache.put(4, "d");
        assertFalse(cache.containsKey(1));
        cache.insertAt(0, 5, "e");
        assertEquals(3, cache.size());
        assertEquals("e", cache.removeAt(0));
        assertEquals("b", cache.removeAt(0));
        assertEquals("c", cache.removeAt(0));
        assertNull(cache.removeAt(0));
    }
}
