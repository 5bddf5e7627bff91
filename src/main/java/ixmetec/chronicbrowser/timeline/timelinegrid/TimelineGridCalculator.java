package ixmetec.chronicbrowser.timeline.timelinegrid;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.DateStep;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

/**
 * Places grid lines at round dates over the year range of the content: at each point the finest
 * date step whose next line lies at least MIN_DISTANCE pixels further on, so the lines are
 * coarser where the timeline is compressed.
 */
public class TimelineGridCalculator {

    static final int MIN_DISTANCE = 100;

    private final TimelinePositionHelper timelinePositionHelper;
    private final AppProperties appprop;

    public TimelineGridCalculator(TimelinePositionHelper timelinePositionHelper, AppProperties appprop) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.appprop = appprop;
    }

    public List<TimelineGridLine> generate() {
        List<TimelineGridLine> lines = new ArrayList<>();
        HistoryDate date = new HistoryDate(appprop.getiYearfrom(), 1, 1);
        HistoryDate end = new HistoryDate(appprop.getiYearto(), 1, 1);
        while (date.isLessThen(end)) {
            int x = timelinePositionHelper.getX(date);
            HistoryDate next = null;
            DateStep step = null;
            // DateStep runs from the largest step to the smallest, so the finest is searched last.
            DateStep[] steps = DateStep.values();
            for (int i = steps.length - 1; i >= 0 && next == null; i--) {
                HistoryDate candidate = nextRoundDate(date, steps[i]);
                if (candidate.isGreaterThen(date) && timelinePositionHelper.getX(candidate) - x >= MIN_DISTANCE) {
                    next = candidate;
                    step = steps[i];
                }
            }
            if (next == null) {
                step = steps[0];
                next = nextRoundDate(date, step);
                if (!next.isGreaterThen(date))
                    break;
            }
            if (next.isLessThen(end))
                lines.add(new TimelineGridLine(next, step));
            date = next;
        }
        return lines;
    }

    /**
     * The first date after the given one that is a multiple of the step.
     */
    private HistoryDate nextRoundDate(HistoryDate date, DateStep step) {
        HistoryDate next = new HistoryDate(date);
        next.add(step);
        HistoryDate rounded = next.roundedDate(step);
        // Rounding truncates toward zero, which moves BC dates forward; step again if it did not
        // pass the start.
        if (!rounded.isGreaterThen(date)) {
            next = new HistoryDate(rounded);
            next.add(step);
            rounded = next.roundedDate(step);
        }
        return rounded;
    }
}
