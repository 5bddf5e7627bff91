package ixmetec.chronicbrowser.timelinearranger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;

/**
 * The visual date ranges of a timeline entity, by type. An entity with more than one range is
 * drawn split.
 */
public class TimelineLayout implements Serializable {
    private static final long serialVersionUID = 1L;

    private final EnumMap<VisualDateRangeType, VisualDateRange> visualDateRanges = new EnumMap<>(VisualDateRangeType.class);

    public VisualDateRange get(VisualDateRangeType type) {
        return visualDateRanges.get(type);
    }

    public void put(VisualDateRangeType type, VisualDateRange visualDateRange) {
        visualDateRanges.put(type, visualDateRange);
    }

    public List<VisualDateRange> getVisualDateRangesAsList() {
        return new ArrayList<>(visualDateRanges.values());
    }

    public boolean isSplitted() {
        return visualDateRanges.size() > 1;
    }

    /**
     * True when any range of this layout overlaps any range of the other.
     */
    public boolean overlaps(TimelineLayout other) {
        for (VisualDateRange range : visualDateRanges.values())
            for (VisualDateRange otherRange : other.visualDateRanges.values())
                if (range.overlaps(otherRange))
                    return true;
        return false;
    }

    /**
     * Deep copy: the ranges and their dates are new objects.
     */
    @Override
    public TimelineLayout clone() {
        TimelineLayout copy = new TimelineLayout();
        for (Map.Entry<VisualDateRangeType, VisualDateRange> entry : visualDateRanges.entrySet())
            copy.put(entry.getKey(), new VisualDateRange(new HistoryDateRange(entry.getValue().getMaxDateRange())));
        return copy;
    }
}
