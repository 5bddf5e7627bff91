/*
 * Marks, with an empty file in the database folder, that the timeline cache may be loaded, and
 * lets a later start test for it; the mark lasts across restarts.
 */
package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import ixmetec.chronicbrowser.AppProperties;

/**
 * A marker file beside the database saying that the timeline cache may be loaded.
 */
public class MarkUseCacheService {
    private static final String MARKER_FILE = "timelinecache.ready";

    private static File getMarkerFile() {
        return new File(AppProperties.getInstance().getDatabasePath(), MARKER_FILE);
    }

    public static boolean canCacheBeLoaded() {
        return getMarkerFile().exists();
    }

    public static void markReadyForLoadCache() {
        File marker = getMarkerFile();
        try {
            // createNewFile throws when the folder is missing; on an existing file it returns
            // false without error, so marking twice does no harm.
            marker.getParentFile().mkdirs();
            marker.createNewFile();
        } catch (IOException e) {
            Log.e("MarkUseCacheService", "cannot write " + marker, e);
        }
    }
}
