package ixmetec.chronicbrowser.helpers;

import java.io.Serializable;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;

/**
 * The dates that an entity takes on the timeline including what its drawing needs (an event's
 * image, a phase's title), computed at the arranging density.
 */
public class VisualDateRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HistoryDateRange maxDateRange;

    public VisualDateRange(HistoryDateRange maxDateRange) {
        this.maxDateRange = maxDateRange;
    }

    public HistoryDateRange getMaxDateRange() {
        return maxDateRange;
    }

    /**
     * True when the two ranges share more than a single point, so ranges that only touch may
     * stand in one row.
     */
    public boolean overlaps(VisualDateRange other) {
        HistoryDate from = maxDateRange.getDateFrom();
        HistoryDate to = maxDateRange.getDateTo();
        HistoryDate otherFrom = other.maxDateRange.getDateFrom();
        HistoryDate otherTo = other.maxDateRange.getDateTo();
        if (from.isEqual(otherFrom) && to.isEqual(otherTo))
            return true;
        return from.isLessThen(otherTo) && otherFrom.isLessThen(to);
    }

    @Override
    public String toString() {
        return "VisualDateRange{" + maxDateRange + "}";
    }
}
