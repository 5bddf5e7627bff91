/*
 * Names the four caches BitmapCacher keeps: three bitmap caches and one text cache.
 */
package ixmetec.chronicbrowser.caching;

public enum  CACHECONTENT {
    TIMELINEEVENTS,
    GALLERY,
    MAPEVENTS,
    TEXTS
}
