/*
 * Splits a list of ids into portions and starts one BitmapLoaderTask per portion on AsyncTask's
 * thread pool. Each task fetches and caches its bitmaps and notifies the shared handler. Every
 * task gets the cacher, cache type and png flag given at construction. The loader keeps the tasks
 * it started: finished ones are pruned before each new request, and finished() reports whether
 * every kept task has completed.
 */
package ixmetec.chronicbrowser.bitmaploader;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.ListSplitter;
import ixmetec.chronicbrowser.images.WebImageType;

public class BitmapLoader {
    /**
     * Checked before a request adds tasks, and one request can add several, so the list can grow
     * past this number.
     */
    private final int MAX_PARALLEL_TASKS = 20;
    private BitmapCacher bitmapCacher;
    private CACHECONTENT cachType;
    private boolean png;
    private List<BitmapLoaderTask> bitmapLoaderTasks = new ArrayList<>();
    private BitmapLoadedHandler bitmapLoadedHandler;

    public BitmapLoader(BitmapLoadedHandler bitmapLoadedHandler, BitmapCacher bitmapCacher, CACHECONTENT cachType, boolean png) {
        this.bitmapLoadedHandler = bitmapLoadedHandler;
        this.bitmapCacher = bitmapCacher;
        this.cachType = cachType;
        this.png = png;
    }

    /**
     * Finished tasks are collected first and removed afterwards, because removing from the list
     * while iterating over it would throw ConcurrentModificationException.
     */
    private void removeFinished() {
        if (bitmapLoaderTasks == null) return;
        List<BitmapLoaderTask> tmp = new ArrayList<>();
        for (BitmapLoaderTask t : bitmapLoaderTasks) {
            if (t.getStatus() == AsyncTask.Status.FINISHED)
                tmp.add(t);
        }
        for (BitmapLoaderTask t : tmp) {
            t.cancel(true);
            bitmapLoaderTasks.remove(t);
        }
    }

    /**
     * An empty task list counts as finished.
     */
    public boolean finished() {
        if (bitmapLoaderTasks == null) return true;
        for (BitmapLoaderTask t : bitmapLoaderTasks) {
            if (t.getStatus() != AsyncTask.Status.FINISHED)
                return false;
        }
        return true;
    }

    public void loadBitmaps(List<String> wikiIds, int portions, int imageSize, WebImageType type) {
        // Finished tasks are pruned first, so only running ones count toward the limit. Past the
        // limit the whole request is dropped, not queued.
        removeFinished();
        if (bitmapLoaderTasks.size() > MAX_PARALLEL_TASKS)
            return;
        if (wikiIds != null && !wikiIds.isEmpty()) {
            // Chunk size is an integer division: 10 ids in 3 portions gives chunks of 3, while 5
            // ids in 8 portions gives 0, which is raised to 1. A portions value of 0 throws
            // ArithmeticException.
            int size = wikiIds.size() / (portions);
            if (size == 0) size = 1;
            List<List<String>> lists = ListSplitter.split(wikiIds, size);
            for (List<String> wid : lists
            ) {
                // Empty chunks start no task.
                if (wid.size() > 0) {
                    BitmapLoaderTask bitmapLoaderTask = new BitmapLoaderTask(bitmapLoadedHandler,
                            bitmapCacher, cachType, imageSize, png, type);
                    bitmapLoaderTasks.add(bitmapLoaderTask);
                    // The thread pool executor lets the chunks load in parallel instead of one
                    // after another.
                    bitmapLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wid);
                }

            }
        }


    }


}
