/*
 * Caches arranged phases and events as serialized blobs in one table, with a row kind and two list
 * indexes per row. cachePhases and cacheEvents create the table if needed and append their rows in
 * a transaction. The two read methods return without change when the table is missing and
 * otherwise rebuild the lists from the indexes. Rows are only appended, never replaced, so
 * deleteCacheTable has to run before caching again to avoid duplicate rows.
 */
package ixmetec.chronicbrowser.caching;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.helpers.CallbackMessageService;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

/**
 * Stores arranged phases and events, serialized, in the table timelinecache of the database and
 * reads them back. Each event row keeps its index in the list of all events and in the list of
 * timeline events (-1 where it is not in that list), so both lists come back in their order and
 * share their objects.
 */
public class EventPhaseCacher {
    private static final String TAG = "EventPhaseCacher";
    static final String TABLE = "timelinecache";
    /**
     * The kind column separates phase rows from event rows, and both read queries filter on it.
     */
    private static final int KIND_PHASE = 0;
    private static final int KIND_EVENT = 1;

    private final SQLiteDatabase writeDatabase;
    private final SQLiteDatabase readDatabase;
    private final CallbackMessageService callbackMessageService;
    private final CacheService cacheService = new CacheService();

    public EventPhaseCacher(SQLiteDatabase writeDatabase, SQLiteDatabase readDatabase, CallbackMessageService callbackMessageService) {
        this.writeDatabase = writeDatabase;
        this.readDatabase = readDatabase;
        this.callbackMessageService = callbackMessageService;
    }

    private void report(String message) {
        Log.v(TAG, message);
        if (callbackMessageService != null)
            callbackMessageService.call(message);
    }

    public void deleteCacheTable() {
        writeDatabase.execSQL("drop table if exists " + TABLE);
        report("cache table deleted");
    }

    /**
     * Called by each cache method; "if not exists" keeps rows that are already stored.
     */
    private void createCacheTable() {
        writeDatabase.execSQL("create table if not exists " + TABLE
                + " (kind integer, allindex integer, timelineindex integer, data blob)");
    }

    /**
     * Binds in column order (kind, allindex, timelineindex, data) so one compiled statement can be
     * reused for every row.
     */
    private void insert(SQLiteStatement statement, int kind, int allIndex, int timelineIndex, Object object) throws IOException {
        statement.bindLong(1, kind);
        statement.bindLong(2, allIndex);
        statement.bindLong(3, timelineIndex);
        statement.bindBlob(4, cacheService.getBytes(object));
        statement.executeInsert();
    }

    public void cachePhases(List<Phase> phases) {
        createCacheTable();
        // All rows of a call share one transaction. endTransaction in the finally block commits
        // only after setTransactionSuccessful, so an IOException while serializing rolls back
        // every row of this call.
        writeDatabase.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = writeDatabase.compileStatement("insert into " + TABLE + " values (?,?,?,?)");
            for (int i = 0; i < phases.size(); i++)
                insert(statement, KIND_PHASE, i, -1, phases.get(i));
            writeDatabase.setTransactionSuccessful();
            report(phases.size() + " phases cached");
        } catch (IOException e) {
            Log.e(TAG, "cachePhases", e);
        } finally {
            if (statement != null)
                statement.close();
            writeDatabase.endTransaction();
        }
    }

    public void cacheEvents(List<Event> allEvents, List<Event> eventsInTimeline) {
        createCacheTable();
        // Keyed by identity rather than equals, so two distinct but equal events keep their own
        // timeline positions.
        Map<Event, Integer> timelineIndex = new IdentityHashMap<>();
        for (int i = 0; i < eventsInTimeline.size(); i++)
            timelineIndex.put(eventsInTimeline.get(i), i);
        writeDatabase.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = writeDatabase.compileStatement("insert into " + TABLE + " values (?,?,?,?)");
            for (int i = 0; i < allEvents.size(); i++) {
                Event event = allEvents.get(i);
                // Removing the match leaves only timeline events that are missing from allEvents;
                // the loop after this one stores those with allindex -1.
                Integer index = timelineIndex.remove(event);
                insert(statement, KIND_EVENT, i, index == null ? -1 : index, event);
            }
            // Timeline events that are not in the list of all events.
            for (Map.Entry<Event, Integer> entry : timelineIndex.entrySet())
                insert(statement, KIND_EVENT, -1, entry.getValue(), entry.getKey());
            writeDatabase.setTransactionSuccessful();
            report(allEvents.size() + " events cached");
        } catch (IOException e) {
            Log.e(TAG, "cacheEvents", e);
        } finally {
            if (statement != null)
                statement.close();
            writeDatabase.endTransaction();
        }
    }

    private boolean tableExists() {
        // The table name is passed as a bound argument; any returned row means the table exists.
        Cursor cursor = readDatabase.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{TABLE});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the cached phases to the list, in their cached order; the handler, if any, gets the
     * progress.
     */
    public void getPhasesfromCache(List<Phase> phases, Handler loadHandler) {
        // With no table, the list stays as it is and the handler gets no status message.
        if (!tableExists())
            return;
        Cursor cursor = readDatabase.rawQuery("select data from " + TABLE + " where kind=? order by allindex",
                new String[]{String.valueOf(KIND_PHASE)});
        try {
            while (cursor.moveToNext()) {
                // Rows whose blob does not come back as a Phase, null included, are skipped.
                Object phase = cacheService.getObjectFromData(cursor.getBlob(0));
                if (phase instanceof Phase)
                    phases.add((Phase) phase);
            }
        } finally {
            cursor.close();
        }
        if (loadHandler != null)
            MessageHandlerHelper.sendMessagetoHandler(loadHandler, phases.size() + " phases", "status");
    }

    /**
     * Adds the cached events to the list of all events and to the list of timeline events.
     */
    public void getEventsfromCache(List<Event> allEvents, List<Event> eventsInTimeline) {
        if (!tableExists())
            return;
        // Ordered by allindex, so rows stored with allindex -1 (timeline-only events) come first.
        Cursor cursor = readDatabase.rawQuery("select allindex, timelineindex, data from " + TABLE + " where kind=? order by allindex",
                new String[]{String.valueOf(KIND_EVENT)});
        List<Event> timeline = new ArrayList<>();
        List<Integer> timelineOrder = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Object object = cacheService.getObjectFromData(cursor.getBlob(2));
                if (!(object instanceof Event))
                    continue;
                Event event = (Event) object;
                // An allindex of -1 keeps the event out of allEvents; the same object can still go
                // into the timeline below, so both lists share it.
                if (cursor.getInt(0) >= 0)
                    allEvents.add(event);
                if (cursor.getInt(1) >= 0) {
                    timeline.add(event);
                    timelineOrder.add(cursor.getInt(1));
                }
            }
        } finally {
            cursor.close();
        }
        // Each timeline event goes into the slot of its stored index. An index past the end is
        // clamped to the last slot: stored indexes 0, 1 and 5 fill slots 0, 1 and 2. When two
        // events land in one slot the later one wins, and empty slots are skipped when copying
        // out.
        Event[] ordered = new Event[timeline.size()];
        for (int i = 0; i < timeline.size(); i++)
            ordered[Math.min(timelineOrder.get(i), ordered.length - 1)] = timeline.get(i);
        for (Event event : ordered)
            if (event != null)
                eventsInTimeline.add(event);
    }
}
