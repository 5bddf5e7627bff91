/*
 * Background task that walks one list of ids and skips those already cached under its cache type.
 * It fetches each other id through the ImageFetcher singleton at the configured size and format,
 * then stores the result in the cacher. The handler's bitmapLoaded runs on the UI thread after
 * every seventh newly fetched bitmap and once more when the task completes.
 */
package ixmetec.chronicbrowser.bitmaploader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;

/**
 * Loads bitmaps for preloading in an async task
 */


public class BitmapLoaderTask extends AsyncTask<List<String>, Void, Void> {

    private static final String TAG = "BitmapLoaderTask";
    private BitmapCacher bitmapCacher;
    private BitmapLoadedHandler bitmapLoadedHandler;
    private boolean png;
    private WebImageType webImageType;
    private CACHECONTENT cacheType;
    private int imageSize;

    public BitmapLoaderTask(BitmapLoadedHandler bitmapLoadedHandler, BitmapCacher bitmapCacher, CACHECONTENT cachePrefix, int imageSize,
                            boolean png, WebImageType webImageType) {
        this.bitmapLoadedHandler = bitmapLoadedHandler;
        this.bitmapCacher = bitmapCacher;
        this.cacheType = cachePrefix;
        this.imageSize = imageSize;
        this.png = png;
        this.webImageType = webImageType;
    }

    @Override
    protected Void doInBackground(List<String>... lists) {
        // Only the first list passed to execute is processed; any further lists are ignored.
        if (lists.length == 0) return null;
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        List<String> wikiIds = lists[0];
        // Starts at 1 and counts only fetched bitmaps, since cached ids skip ahead before the
        // increment, so progress fires on the 7th, 15th, 23rd fetch and so on.
        int i = 1;
        for (String newWikiId : wikiIds) {
            Log.i(TAG, "loadImage start: " + newWikiId);

            if (bitmapCacher.contains(cacheType, newWikiId))
                continue;
            Bitmap bitmap = imageFetcher.getBitmap(newWikiId, imageSize, png, webImageType);
            bitmapCacher.addBitmap(cacheType, newWikiId, bitmap);
            Log.i(TAG, "loadImage ended: " + newWikiId);
            i++;
            if (i % 8 == 0)
                publishProgress();
        }

        return null;
    }

    /**
     * True once the status is FINISHED, the only status other than RUNNING and PENDING.
     */
    public boolean isFinished() {
        return !(this.getStatus() == Status.RUNNING || this.getStatus() == Status.PENDING);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Progress updates call the handler without this null check, so a task that publishes
        // progress needs a non-null handler.
        if (bitmapLoadedHandler != null)
            bitmapLoadedHandler.bitmapLoaded();
        super.onPostExecute(aVoid);

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        bitmapLoadedHandler.bitmapLoaded();
        super.onProgressUpdate(values);
    }
}
