/*
 * Chooses how BitmapCache measures its limit: by entry count or by bitmap bytes.
 */
package ixmetec.chronicbrowser.caching;

public enum CACHETYPE {
    BYCOUNT, BYBYTES
}
