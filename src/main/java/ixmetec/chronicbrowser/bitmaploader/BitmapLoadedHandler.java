/*
 * Callback a BitmapLoaderTask calls when bitmaps are loaded.
 */
package ixmetec.chronicbrowser.bitmaploader;

public interface BitmapLoadedHandler {
    void bitmapLoaded();
}
