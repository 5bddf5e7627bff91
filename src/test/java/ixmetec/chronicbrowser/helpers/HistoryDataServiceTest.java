/*
 * Uses three displayed real events at 1500, 1600 and 1700 as fixtures. getClosestEventIndex works
 * on a date-sorted list and returns an index, or -1 for an empty list. getClosestEvent takes any
 * order and returns the event itself, or null when the list is empty. getEventsInTimeline keeps
 * only displayed real events, in their input order.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;

/** The nearest-date searches that centre the timeline, the chronology and the map on a date. */
public class HistoryDataServiceTest {

    /**
     * Builds an event dated 1 January of the year with a type and a displayed flag; as used here,
     * 1 means shown and 0 means hidden.
     */
    private static Event event(int year, EventType type, int displayed) {
        Event event = Event.setDateOnlyForTests(new HistoryDate(year, 1, 1));
        event.setEventType(type);
        event.setDisplayed(displayed);
        return event;
    }

    private final Event e1500 = event(1500, EventType.REALEVENT, 1);
    private final Event e1600 = event(1600, EventType.REALEVENT, 1);
    private final Event e1700 = event(1700, EventType.REALEVENT, 1);
    private final List<Event> sorted = Arrays.asList(e1500, e1600, e1700);

    @Test
    public void closestIndexInADateSortedList() {
        // 1640 is 40 years from 1600 and 60 from 1700, so the answer is index 1; 1660 is nearer
        // 1700 and gives index 2.
        assertEquals(1, HistoryDataService.getClosestEventIndex(sorted, new HistoryDate(1640, 1, 1)));
        assertEquals(2, HistoryDataService.getClosestEventIndex(sorted, new HistoryDate(1660, 1, 1)));
        // a tie goes to the earlier event
        assertEquals(1, HistoryDataService.getClosestEventIndex(sorted, new HistoryDate(1650, 1, 1)));
        // Dates before the first event or after the last one give the first or the last index.
        assertEquals(0, HistoryDataService.getClosestEventIndex(sorted, new HistoryDate(-300, 1, 1)));
        assertEquals(2, HistoryDataService.getClosestEventIndex(sorted, new HistoryDate(2000, 1, 1)));
        assertEquals(1, HistoryDataService.getClosestEventIndex(sorted, new HistoryDate(1600, 1, 1)));
        // An empty list gives -1, not an exception.
        assertEquals(-1, HistoryDataService.getClosestEventIndex(Collections.<Event>emptyList(), new HistoryDate(1600)));
    }

    @Test
    public void closestEventInAnyOrder() {
        List<Event> unsorted = Arrays.asList(e1700, e1500, e1600);
        assertSame(e1500, HistoryDataService.getClosestEvent(unsorted, new HistoryDate(1520, 1, 1)));
        assertSame(e1700, HistoryDataService.getClosestEvent(unsorted, new HistoryDate(1690, 1, 1)));
        assertNull(HistoryDataService.getClosestEvent(Collections.<Event>emptyList(), new HistoryDate(1600)));
    }

    @Test
    public void timelineHoldsTheDisplayedRealEventsOnly() {
        // The OVERVIEW event and the real event with displayed set to 0 are both dropped, which
        // leaves exactly the three fixtures in order.
        Event overview = event(1550, EventType.OVERVIEW, 0);
        Event hidden = event(1650, EventType.REALEVENT, 0);
        List<Event> inTimeline = new HistoryDataService().getEventsInTimeline(
                Arrays.asList(e1500, overview, e1600, hidden, e1700));
        assertEquals(sorted, inTimeline);
    }
}
