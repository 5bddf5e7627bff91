/*
 * Wraps an LruCache of bitmaps keyed by identifier and also records identifiers whose load
 * produced no bitmap, so callers can tell a known-empty result from one never looked up. contains
 * answers true for both cases, while get returns null for an empty one.
 */
package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;

public class BitmapCache {

    private static final String TAG = "BitmapCache";

    private CACHECONTENT cacheContent;

    LruCache<String, Bitmap> lruCache;
    private int size;
    private Set<String>emptyValues = new HashSet<>();


    protected BitmapCache(CACHECONTENT cacheContent, CACHETYPE cachetype, int size){
        this.cacheContent = cacheContent;
        this.size = size;
        if (cachetype == CACHETYPE.BYBYTES ) {
            // With BYBYTES, sizeOf makes the limit count bitmap bytes; otherwise LruCache's
            // default size of 1 per entry makes the limit an entry count.
            lruCache = new LruCache<String, Bitmap>(size) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();

                }
            };
        } else {
            lruCache = new LruCache<String, Bitmap>(size);
        }
    }

    public void addBitmap(String ident, Bitmap bitmap) {
        if (bitmap == null) {
            emptyValues.add(ident);
        } else {
            // An existing bitmap under the same key is kept, not replaced, and this get also marks
            // it as recently used.
            if (lruCache.get(ident) == null) {
                lruCache.put(ident, bitmap);
                Log.i(TAG, cacheContent + " addBitmap: " + ident + " " + lruCache.size());
            }
        }
    }


    public void clearCache() {
        lruCache.evictAll();
        emptyValues.clear();
    }

    public boolean contains(String ident) {
        return lruCache.get(ident) != null || emptyValues.contains(ident);
    }

    public Bitmap get(String ident) {
        return lruCache.get(ident);
    }

    public String getInfo() {
        return "byteSize:" + lruCache.size();
    }

    public synchronized void reduceCache() {
        // Trims to 80% of the configured limit, evicting least recently used entries first; for
        // example, 30000000 bytes becomes 24000000.
        lruCache.trimToSize((int)(size*0.8f));
    }

    public void remove(String ident) {
        lruCache.remove(ident);
        Log.i(TAG, cacheContent + " remove: " + ident + " " + lruCache.size());
    }

    public void setBitmaps(LruCache<String, Bitmap> bitmaps) {
        this.lruCache = bitmaps;
    }
}
