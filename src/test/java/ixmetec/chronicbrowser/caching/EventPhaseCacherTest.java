package ixmetec.chronicbrowser.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.systemtests.CacheSystemTest;

@RunWith(RobolectricTestRunner.class)
public class EventPhaseCacherTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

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
    public void systemTestWritesAndReadsPhases() {
        Phase phase = Phase.forArrangeTest("Ming", "China", new HistoryDate(1368), new HistoryDate(1644));
        new CacheSystemTest(db, db).cacheWriteAndRead(Arrays.asList(phase), new ArrayList<Event>(), new ArrayList<Event>());

        List<Phase> phases = new ArrayList<>();
        new EventPhaseCacher(db, db, null).getPhasesfromCache(phases, null);
        assertEquals(Arrays.asList(phase), phases);
        assertEquals(1368, phases.get(0).getDateFrom().getYear());
    }

    @Test
    public void eventsComeBackInBothListsWithTheirRowsAndLayouts() {
        Event a = event("a", 1500, 3);
        Event b = event("b", 1600, 1);
        Event c = event("c", 1700, 2);
        EventPhaseCacher cacher = new EventPhaseCacher(db, db, null);
        cacher.cacheEvents(Arrays.asList(a, b, c), Arrays.asList(b, c, a));

        List<Event> all = new ArrayList<>();
        List<Event> timeline = new ArrayList<>();
        cacher.getEventsfromCache(all, timeline);
        assertEquals(Arrays.asList(a, b, c), all);
        assertEquals(Arrays.asList(b, c, a), timeline);
        assertSame(all.get(1), timeline.get(0));
        assertEquals(3, all.get(0).getDisplayRow());
        assertEquals(1499, all.get(0).getTimelineLayout().get(VisualDateRangeType.EVENTNORMAL).getMaxDateRange().getDateFrom().getYear());

        cacher.deleteCacheTable();
        all.clear();
        cacher.getEventsfromCache(all, timeline);
        assertTrue(all.isEmpty());
    }
}
