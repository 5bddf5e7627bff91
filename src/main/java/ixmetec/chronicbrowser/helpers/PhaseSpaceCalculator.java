/*
 * Works out how much of the timeline a phase covers. It turns the phase's start into a pixel x,
 * adds the measured title width and a margin on each side, and if that point lies past the end's
 * x, maps it back to a date and uses that as the visible end. The result is a layout with one
 * PHASENORMAL range.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.TimelineArrangerConfig;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;

/**
 * Computes the layout of a phase: its bar, widened to the right where the title is longer than
 * the bar.
 */
public class PhaseSpaceCalculator {
    private final TimelinePositionHelper timelinePositionHelper;
    private final TimelineArrangerConfig config;
    private final Paint paint = new Paint();

    public PhaseSpaceCalculator(TimelinePositionHelper timelinePositionHelper, TimelineArrangerConfig config) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.config = config;
        // The text size is set once here, so every measureText call in calculate uses the phase
        // text size.
        paint.setTextSize(config.getPhaseTextSize());
    }

    public TimelineLayout calculate(Phase phase) {
        HistoryDate from = phase.getDateFrom();
        HistoryDate to = phase.getDateTo();
        // Example: start at x=100, title 150 px wide, margin 10 gives titleEnd 100+150+20 = 270;
        // if the end is at x=240, the visible end becomes the date at x=270, and if it is at
        // x=300, the phase keeps its own end.
        int titleEnd = timelinePositionHelper.getX(from) + (int) paint.measureText(phase.getTitle()) + 2 * config.getPhaseTextMargin();
        HistoryDate visualTo = to;
        if (titleEnd > timelinePositionHelper.getX(to))
            visualTo = timelinePositionHelper.getHistoryDate(titleEnd);
        TimelineLayout layout = new TimelineLayout();
        layout.put(VisualDateRangeType.PHASENORMAL, new VisualDateRange(new HistoryDateRange(new HistoryDate(from), new HistoryDate(visualTo))));
        return layout;
    }
}
