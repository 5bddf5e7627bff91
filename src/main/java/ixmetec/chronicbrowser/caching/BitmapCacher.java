/*
 * Process-wide holder of the app's caches, created on the first getInstance call. It holds a
 * byte-limited cache for timeline event bitmaps, a count-limited gallery cache, a byte-limited map
 * event cache and a text cache. Each add first checks free heap and, when it is below 50 MB, trims
 * every bitmap cache to 80% of its limit; the text cache is not trimmed. Lookups route by
 * CACHECONTENT, with TEXTS going to the text cache.
 */
package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCacher {

    private static final String TAG = "BitmapCacher";
    public static final int maxElementSizeGallery = 40;
    private final int MIN_FREE_MEMORY_IN_MB = 50;

    private Map<CACHECONTENT, BitmapCache> bitmapsCachers;
    private TextCache textCache;
    private static BitmapCacher instance;

    protected BitmapCacher() {

        bitmapsCachers = new HashMap<>();
        // Limits are 30000000 bytes for timeline events, 40 bitmaps for the gallery, and 5000000
        // bytes each for map events and texts. The map has no TEXTS entry.
        bitmapsCachers.put(CACHECONTENT.TIMELINEEVENTS, new BitmapCache(CACHECONTENT.TIMELINEEVENTS, CACHETYPE.BYBYTES, 30000000));
        bitmapsCachers.put(CACHECONTENT.GALLERY, new BitmapCache(CACHECONTENT.GALLERY, CACHETYPE.BYCOUNT, maxElementSizeGallery));
        bitmapsCachers.put(CACHECONTENT.MAPEVENTS, new BitmapCache(CACHECONTENT.MAPEVENTS, CACHETYPE.BYBYTES, 5000000));

        textCache = new TextCache(CACHECONTENT.TEXTS, CACHETYPE.BYBYTES, 5000000);
    }


    private void checkGCAndClean() {
        {
            if(getFreeMemory() < 50){
                for(CACHECONTENT cacheContent : bitmapsCachers.keySet()){
                    bitmapsCachers.get(cacheContent).reduceCache();
                }
            }
        }
    }

    private String getFullKey(String title, String ident) {
        return title + "_" + ident;
    }



    public static BitmapCacher getInstance() {
        if (instance == null) {
            instance = new BitmapCacher();
        }
        return instance;
    }

    public void addBitmap(CACHECONTENT bitmapType, String ident, Bitmap bitmap) {
        checkGCAndClean();
        bitmapsCachers.get(bitmapType).addBitmap(ident, bitmap);
    }

    public void addText(CACHECONTENT bitmapType, String ident, String text) {
        checkGCAndClean();
        textCache.add(ident, text);
    }


    public void clearBitmapCache() {
        for(BitmapCache bitmaps : bitmapsCachers.values())
            bitmaps.clearCache();
        textCache.clearCache();
    }




    public boolean contains(CACHECONTENT bitmapType, String ident) {


            if (bitmapType == CACHECONTENT.TEXTS) {
                return textCache.contains(ident);
            } else {
                return bitmapsCachers.get(bitmapType).contains(ident);
            }



    }

    /**
     * bitmapType must be one of the three bitmap kinds. TEXTS finds no map entry, and the call
     * then throws NullPointerException.
     */
    public Bitmap getBitmap(CACHECONTENT bitmapType, String ident) {
        return bitmapsCachers.get(bitmapType).get(ident);
    }


    public long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Free heap is max heap minus used heap, in whole MB. For example, max 256 MB, total 100
        // MB and free 20 MB give used 80 and 176 MB available.
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
        long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
        return availHeapSizeInMB;
    }

    public String getText(CACHECONTENT bitmapType, String ident) {

            return textCache.get(ident);

    }


    public void remove(CACHECONTENT bitmapType, String ident) {

            bitmapsCachers.get(bitmapType).remove(ident);

    }

}
