/*
 * LinkedHashMap for a BitmapCache in which gets and puts both count as use. Once a put takes the
 * size past 60, the least recently used entry is evicted.
 */
package org.dorvoria.paint;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that keeps at most 60 entries
final class LruCache extends LinkedHashMap {
    private BitmapCache owner;

    LruCache(BitmapCache owner) {
        // The true argument selects access order; a capacity of 61 leaves room for the one extra
        // entry held before eviction.
        super(61, 0.75f, true);
        this.owner = owner;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > 60) {
            return true;
        }
        return false;
    }

}
