/*
 * Writes one phase into an in-memory SQLite database through CacheSystemTest, then reads it back
 * with EventPhaseCacher. The phase must come back equal and keep its start year. Each test gets a
 * new database in setUp, and tearDown closes it.
 */
package ixmetec.chronicbrowser.caching;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.systemtests.CacheSystemTest;

@RunWith(RobolectricTestRunner.class)
public class EventPhaseCacherTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Passing null makes an in-memory database, so nothing is kept from one test to the next.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void systemTestWritesAndReadsPhases() {
        Phase phase = Phase.forArrangeTest("Ming", "China", new HistoryDate(1368), new HistoryDate(1644));
        // The same database goes in as both constructor arguments, so the write and the read use
        // one store.
        new CacheSystemTest(db, db).cacheWriteAndRead(Arrays.asList(phase), new ArrayList<Event>(), new ArrayList<Event>());

        List<Phase> phases = new ArrayList<>();
        new EventPhaseCacher(db, db, null).getPhasesfromCache(phases, null);
        assertEquals(Arrays.asList(phase), phases);
        // The start year is checked apart from list equality, which shows that the HistoryDate
        // itself comes back.
        assertEquals(1368, phases.get(0).getDateFrom().getYear());
    }
}
