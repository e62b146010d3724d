/*
 * Wraps a HashMap: get returns null for a missing key, put replaces an existing value, and entries
 * stay until clear.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached values by key.
 */
public class MemoryCache<K, V> {
    public final Map<K, V> cache = new HashMap<>();

    public V get(K key) {
        return cache.get(key);
    }

    public void put(K key, V value) {
        cache.put(key, value);
    }

    public void clear() {
        cache.clear();
    }
}
