/*
 * Maps string keys to weak references to bitmaps, held in an LruCache. A lookup returns null for a
 * missing key or a collected bitmap. A collected entry is removed on lookup, and a null bitmap is
 * never stored.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Maintains a cache of weak references to bitmaps.
 */
final class BitmapCache {
    private Map cache = new LruCache(this);

    BitmapCache() {
        super();
    }

    public final Bitmap getBitmap(String key) {
        final WeakReference reference = (WeakReference) cache.get(key);
        Bitmap bitmap;
        if (reference == null) {
            bitmap = null;
        } else {
            bitmap = (Bitmap) reference.get();
            // Drop entries whose bitmap has been collected.
            if (bitmap == null) {
                cache.remove(key);
            }
        }
        return bitmap;
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        // A null bitmap adds no entry, so any earlier entry for the key stays in place.
        if (bitmap != null) {
            cache.put(key, new WeakReference(bitmap));
        }
    }

}
