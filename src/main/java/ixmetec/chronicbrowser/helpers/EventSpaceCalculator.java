/*
 * Turns an event's date into an x position on the timeline, widens it on each side by half the
 * event size plus the margin, and maps both edges back to dates as the event's EVENTNORMAL range.
 */
package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.TimelineArrangerConfig;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;

/**
 * Computes the layout of an event: the dates its image covers, centred on the event's date.
 */
public class EventSpaceCalculator {
    private final TimelinePositionHelper timelinePositionHelper;
    private final TimelineArrangerConfig config;

    public EventSpaceCalculator(TimelinePositionHelper timelinePositionHelper, TimelineArrangerConfig config) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.config = config;
    }

    public TimelineLayout calculate(Event event) {
        int x = timelinePositionHelper.getX(event.getEventDate());
        // Integer division: an event size of 101 and margin 10 give 60, so x = 500 spans the dates
        // at 440 and 560.
        int half = config.getEventSize() / 2 + config.getEventMargin();
        TimelineLayout layout = new TimelineLayout();
        layout.put(VisualDateRangeType.EVENTNORMAL, new VisualDateRange(new HistoryDateRange(
                timelinePositionHelper.getHistoryDate(x - half), timelinePositionHelper.getHistoryDate(x + half))));
        return layout;
    }
}
