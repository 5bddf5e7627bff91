/*
 * Runs TimelineCacheService against a database file at the path AppProperties gives. The test
 * caches events, a timeline subset and phases, empties the static HistoryData lists, and loads the
 * cache back into them. It checks that each loaded timeline entry is the same object as the
 * matching entry in the loaded event list, and that display rows and layout ranges come back.
 * After deleteCacheTable, loading fails and HistoryData keeps what it held.
 */
package ixmetec.chronicbrowser.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;

@RunWith(RobolectricTestRunner.class)
public class TimelineCacheServiceTest {

    private DatabaseService databaseService;
    private TimelineCacheService cacheService;

    @Before
    public void setUp() {
        AppProperties appprop = AppProperties.getInstance();
        // Making the parent folders and then opening and closing the database creates an empty
        // database file at the configured path before DatabaseService is built.
        File db = new File(appprop.getDatabasePath() + appprop.getDatabaseName());
        db.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        databaseService = new DatabaseService(appprop);
        cacheService = new TimelineCacheService(RuntimeEnvironment.getApplication(), null, appprop, databaseService);
    }

    @After
    public void tearDown() {
        databaseService.disconnect();
    }

    /**
     * Builds a test event dated 1 January of the given year, with wiki id and title both set to
     * id, a display row, and an EVENTNORMAL layout from one year before to one year after. For
     * example, event("a", 1500, 3) spans 1499-01-01 to 1501-01-01, and the assertion on year 1499
     * reads that back.
     */
    private static Event event(String id, int year, int row) {
        Event event = Event.setDateOnlyForTests(new HistoryDate(year, 1, 1));
        event.setWikiId(id);
        event.setTitle(id);
        event.setDisplayRow(row);
        event.getTimelineLayout().put(VisualDateRangeType.EVENTNORMAL, new VisualDateRange(
                new HistoryDateRange(new HistoryDate(year - 1, 1, 1), new HistoryDate(year + 1, 1, 1))));
        return event;
    }

    @Test
    public void theArrangedTimelineComesBackFromTheCacheUntilTheCacheIsDeleted() {
        Phase phase = Phase.forArrangeTest("Ming", "China", new HistoryDate(1368), new HistoryDate(1644));
        phase.setDisplayRow(4);
        Event a = event("a", 1500, 3);
        Event b = event("b", 1600, 1);
        Event overview = event("c", 1700, 0);
        // The timeline list is a subset in a different order, b before a, and the overview event
        // "c" is only in the full event list.
        cacheService.cacheEventsPhases(Arrays.asList(a, b, overview), Arrays.asList(b, a), Arrays.asList(phase));

        // Emptying the static lists first means anything found after loadCache came from the
        // cache, not from memory.
        HistoryData.setAlPhases(new ArrayList<Phase>());
        HistoryData.setEvents(new ArrayList<Event>());
        HistoryData.setEventsinTimeline(new ArrayList<Event>());
        assertTrue(cacheService.loadCache(false, true));

        assertEquals(Arrays.asList(phase), HistoryData.getPhases());
        assertEquals(4, HistoryData.getPhase(0).getDisplayRow());
        assertEquals(Arrays.asList(a, b, overview), HistoryData.getEvents());
        List<Event> timeline = HistoryData.getEventsIntimeline();
        assertEquals(Arrays.asList(b, a), timeline);
        // assertSame proves the timeline entry is the very object at index 1 of the loaded events,
        // not an equal copy.
        assertSame(HistoryData.getEvents().get(1), timeline.get(0));
        assertEquals(3, timeline.get(1).getDisplayRow());
        assertEquals(1499, timeline.get(1).getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL)
                .getMaxDateRange().getDateFrom().getYear());

        cacheService.deleteCacheTable();
        // With the table gone, loadCache returns false and the three events loaded earlier stay in
        // HistoryData.
        assertFalse(cacheService.loadCache(false, true));
        assertEquals(3, HistoryData.getEvents().size());
    }
}
