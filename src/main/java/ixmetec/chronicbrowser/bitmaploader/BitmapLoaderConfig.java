package ixmetec.chronicbrowser.bitmaploader;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the ids to load with the edge length of the square bitmap and a cache prefix.
 */
public class BitmapLoaderConfig {
    int bitmapSize;
    String cachePrefix;
    List<String> wikiIds = new ArrayList<>();

    /**
     * @param wikiIds     to load from webs
     * @param size        of bitmap squared
     * @param cachePrefix cachefix
     */
    public BitmapLoaderConfig(List<String> wikiIds, int size, String cachePrefix) {
        this.wikiIds = wikiIds;
        this.bitmapSize = size;
        this.cachePrefix = cachePrefix;
    }


}
