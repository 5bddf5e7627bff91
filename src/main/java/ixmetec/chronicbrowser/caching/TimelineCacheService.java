package ixmetec.chronicbrowser.caching;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;

/**
 * Keeps the arranged timeline (phases and events with their rows and layouts) in the database, so
 * a later start loads it instead of arranging again.
 */
public class TimelineCacheService {
    private static final String TAG = "TimelineCacheService";

    private final Handler loadHandler;

    /**
     * The cache uses the shared connections of DatabaseService.
     */
    public TimelineCacheService(Context context, Handler loadHandler, AppProperties appprop, DatabaseService databaseService) {
        this.loadHandler = loadHandler;
    }

    private EventPhaseCacher createCacher() {
        SQLiteDatabase read = DatabaseService.getConnectionRead();
        SQLiteDatabase write = DatabaseService.getConnectionReadWrite();
        return new EventPhaseCacher(write != null ? write : read, read, null);
    }

    /**
     * Fills HistoryData's phases, events and timeline events from the cache. Returns false, and
     * leaves HistoryData alone, when the cache holds no phases or no timeline events.
     *
     * @param reportProgress send the counts to the load handler
     * @param dbWritable     the database can be written; a cache that cannot be read is then
     *                       dropped so the next save starts clean
     */
    public boolean loadCache(boolean reportProgress, boolean dbWritable) {
        try {
            EventPhaseCacher cacher = createCacher();
            List<Phase> phases = new ArrayList<>();
            cacher.getPhasesfromCache(phases, reportProgress ? loadHandler : null);
            List<Event> events = new ArrayList<>();
            List<Event> eventsInTimeline = new ArrayList<>();
            cacher.getEventsfromCache(events, eventsInTimeline);
            if (phases.isEmpty() || eventsInTimeline.isEmpty()) {
                if (dbWritable)
                    cacher.deleteCacheTable();
                return false;
            }
            HistoryData.setAlPhases(phases);
            HistoryData.setEvents(events);
            HistoryData.setEventsinTimeline(eventsInTimeline);
            if (reportProgress)
                MessageHandlerHelper.sendMessagetoHandler(loadHandler, events.size() + " events", "status");
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "loadCache", e);
            return false;
        }
    }

    public void cacheEventsPhases(List<Event> allEvents, List<Event> eventsInTimeline, List<Phase> phases) {
        EventPhaseCacher cacher = createCacher();
        cacher.deleteCacheTable();
        cacher.cachePhases(phases);
        cacher.cacheEvents(allEvents, eventsInTimeline);
    }

    public void deleteCacheTable() {
        createCacher().deleteCacheTable();
    }
}
