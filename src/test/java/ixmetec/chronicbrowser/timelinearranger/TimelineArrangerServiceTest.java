/*
 * Checks TimelineArrangerService on a process-wide HistoryData filled by setUp with two visual
 * groups, three history groups, seven phases and five events. arrangeTimeLine assigns display rows
 * to phases and events, while the static changeOrder and changeVisualGroupOrder reorder history
 * groups inside HistoryData. setUp sets every list again before each test, so each test starts
 * from the same data. The arranger and its phase and event space calculators share one
 * NORMAL-density helper.
 */
package ixmetec.chronicbrowser.timelinearranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.helpers.EventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.PhaseSpaceCalculator;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.library.Layouts;

@RunWith(RobolectricTestRunner.class)
public class TimelineArrangerServiceTest {

    /**
     * Built again before each test around a new helper.
     */
    private TimelineArrangerService arranger;

    private static Phase phase(String id, String group, int from, int to) {
        Phase phase = Phase.forArrangeTest(id, group, new HistoryDate(from, 1, 1), new HistoryDate(to, 1, 1));
        phase.setWikiId(id);
        return phase;
    }

    private static Event event(String id, String group, String phase, int year) {
        Event event = Event.setDateOnlyForTests(new HistoryDate(year, 6, 1));
        event.setWikiId(id);
        event.setTitle(id);
        event.setGroupName(group);
        event.setPhase(phase);
        return event;
    }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Layouts is set up from the application's display without an activity, before the
        // calculators are built.
        Layouts.getInstance(null, ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(),
                app.getResources(), app.getPackageName(), "en");
        AppProperties appprop = AppProperties.getInstance();
        TimelinePositionHelper helper = new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TIMELINEDENSITY.NORMAL);
        arranger = new TimelineArrangerService(new PhaseSpaceCalculator(helper, appprop.getTimelineArrangerConfig()),
                new EventSpaceCalculator(helper, appprop.getTimelineArrangerConfig()), helper);
        // europe has visual order 1 and asia 2. Each history group names its visual group, a
        // display order and that visual group's order: France 1 and England 2 inside europe, China
        // 1 inside asia.
        HistoryData.setVisualGroups(new ArrayList<>(Arrays.asList(new VisualGroup("europe", 1), new VisualGroup("asia", 2))));
        HistoryData.setHistoryGroups(new ArrayList<>(Arrays.asList(
                new HistoryGroup("France", "europe", 1, 1),
                new HistoryGroup("England", "europe", 2, 1),
                new HistoryGroup("China", "asia", 1, 2))));
        // Valois (1328 to 1589) overlaps the Hundred Years War, Bourbon overlaps the Revolution,
        // and Ming ends in 1644, the year Qing begins.
        HistoryData.setAlPhases(new ArrayList<>(Arrays.asList(
                phase("Valois", "France", 1328, 1589),
                phase("Hundred Years War", "France", 1337, 1453),
                phase("Bourbon", "France", 1589, 1792),
                phase("Revolution", "France", 1789, 1799),
                phase("Tudor", "England", 1485, 1603),
                phase("Ming", "China", 1368, 1644),
                phase("Qing", "China", 1644, 1912))));
        // Armada has an empty phase name; each other event names a phase of its own group.
        List<Event> events = new ArrayList<>(Arrays.asList(
                event("Agincourt", "France", "Hundred Years War", 1415),
                event("Orleans", "France", "Hundred Years War", 1429),
                event("Bastille", "France", "Revolution", 1789),
                event("Armada", "England", "", 1588),
                event("Forbidden City", "China", "Ming", 1420)));
        HistoryData.setEvents(events);
        HistoryData.setEventsinTimeline(new ArrayList<>(events));
    }

    @Test
    public void overlappingPhasesOfAGroupGetDifferentRowsAndEventsAFreeRow() {
        arranger.arrangeTimeLine(null);

        List<Phase> phases = HistoryData.getPhases();
        // Every pair of distinct phases that share a row, checked in both orders, must have
        // layouts that do not overlap.
        for (Phase a : phases)
            for (Phase b : phases)
                if (a != b && a.getDisplayRow() == b.getDisplayRow())
                    assertFalse(a.getTitle() + " / " + b.getTitle(), a.getTimelineLayout().overlaps(b.getTimelineLayout()));
        // Valois and the Hundred Years War overlap from 1337 to 1453, so they cannot share a row.
        assertNotEquals(HistoryData.getPhase("Valois").getDisplayRow(), HistoryData.getPhase("Hundred Years War").getDisplayRow());
        // Phases that only follow each other may share a row.
        assertEquals(HistoryData.getPhase("Ming").getDisplayRow(), HistoryData.getPhase("Qing").getDisplayRow());
        // The visual groups keep their order: asia below europe.
        assertTrue(HistoryData.getPhase("Ming").getDisplayRow() > HistoryData.getPhase("Tudor").getDisplayRow());

        // Events take no row 0, and no row where a phase or another event covers their dates.
        List<Event> events = HistoryData.getEventsIntimeline();
        // Every event is checked against every other event and every phase that shares its row.
        for (Event a : events) {
            assertTrue(a.getWikiId(), a.getDisplayRow() >= 1);
            for (Event b : events)
                if (a != b && a.getDisplayRow() == b.getDisplayRow())
                    assertFalse(a.getTimelineLayout().overlaps(b.getTimelineLayout()));
            for (Phase p : phases)
                if (p.getDisplayRow() == a.getDisplayRow())
                    assertFalse(a.getTimelineLayout().overlaps(p.getTimelineLayout()));
        }
        // The arranged timeline list must be in non-decreasing row order.
        for (int i = 1; i < events.size(); i++)
            assertTrue(events.get(i - 1).getDisplayRow() <= events.get(i).getDisplayRow());
    }

    @Test
    public void changeOrderSwapsNeighboursAndStopsAtTheEnd() {
        // Moving France by 1 swaps it with England, so both groups come back: France now has order
        // 2 and England 1.
        List<HistoryGroup> changed = TimelineArrangerService.changeOrder("France", 1, null);
        assertEquals(2, changed.size());
        assertEquals(2, HistoryData.getHistoryGroupByName("France").getDisplayOrder());
        assertEquals(1, HistoryData.getHistoryGroupByName("England").getDisplayOrder());
        // With France already at order 2, a second move by 1 changes nothing and returns an empty
        // list.
        assertTrue(TimelineArrangerService.changeOrder("France", 1, null).isEmpty());
    }

    @Test
    public void changeVisualGroupOrderMovesTheGroupBehindTheOthers() {
        // England leaves europe for asia, the next visual group; only England is returned, now
        // with visual group order 2 and display order 2, after China's 1.
        List<HistoryGroup> changed = TimelineArrangerService.changeVisualGroupOrder("England", 1, null);
        HistoryGroup england = HistoryData.getHistoryGroupByName("England");
        assertEquals(Arrays.asList(england), changed);
        assertEquals("asia", england.getVisualGroupName());
        assertEquals(2, england.getVisualGroupOrder());
        assertEquals(2, england.getDisplayOrder());
        // China is already in the last visual group, so moving it on by 1 returns an empty list.
        assertTrue(TimelineArrangerService.changeVisualGroupOrder("China", 1, null).isEmpty());
    }
}
