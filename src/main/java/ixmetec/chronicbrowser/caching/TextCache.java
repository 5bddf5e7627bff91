package ixmetec.chronicbrowser.caching;

import android.util.LruCache;

/**
 * A size-bounded LRU cache of texts, the text twin of BitmapCache.
 */
public class TextCache {

    private final LruCache<String, String> lruCache;

    protected TextCache(CACHECONTENT cacheContent, CACHETYPE cachetype, int size) {
        if (cachetype == CACHETYPE.BYBYTES) {
            // Each entry weighs its UTF-16 byte count, so size is a byte budget.
            lruCache = new LruCache<String, String>(size) {
                @Override
                protected int sizeOf(String key, String value) {
                    return value.length() * 2;
                }
            };
        } else {
            lruCache = new LruCache<>(size);
        }
    }

    public void add(String ident, String text) {
        if (text != null)
            lruCache.put(ident, text);
    }

    public void clearCache() {
        lruCache.evictAll();
    }

    public boolean contains(String ident) {
        return lruCache.get(ident) != null;
    }

    public String get(String ident) {
        return lruCache.get(ident);
    }
}
