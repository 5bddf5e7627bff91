package ixmetec.chronicbrowser.timeline.timelinegrid;

import ixmetec.chronicbrowser.historydate.DateStep;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * A vertical guide line of the timeline background at a round date. It holds the date, not a
 * pixel, so it stays right when the density changes.
 */
public class TimelineGridLine {
    private final HistoryDate historyDate;
    private final DateStep dateStep;

    public TimelineGridLine(HistoryDate historyDate, DateStep dateStep) {
        this.historyDate = historyDate;
        this.dateStep = dateStep;
    }

    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    public DateStep getDateStep() {
        return dateStep;
    }
}
