/*
 * Each line is stored with its date, so its absolute x is recomputed on every draw with the
 * current scale. Lines outside the window are skipped, and the rest are shifted into screen
 * coordinates. The Paint is reused and only its colour changes from line to line.
 */
package ixmetec.chronicbrowser.timeline.timelinegrid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateUnit;
import ixmetec.chronicbrowser.timeline.FromToPixel;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

/**
 * Draws the grid lines that lie in the visible window over the full view height.
 */
public class TimelineGridDrawer {
    private final TimelinePositionHelper timelinePositionHelper;
    private final ViewSize viewSize;
    private final Paint paint = new Paint();

    public TimelineGridDrawer(TimelinePositionHelper timelinePositionHelper, ViewSize viewSize) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.viewSize = viewSize;
        paint.setStrokeWidth(1f);
    }

    public void drawBackGroundLines(Canvas canvas, FromToPixel fromtopixel, List<TimelineGridLine> lines) {
        int from = fromtopixel.getFrom();
        int to = fromtopixel.getTo();
        for (TimelineGridLine line : lines) {
            int x = timelinePositionHelper.getX(line.getHistoryDate());
            // Both window ends are inclusive, as in FromToPixel.
            if (x < from || x > to)
                continue;
            // Month lines are lighter than year lines.
            paint.setColor(line.getDateStep().getDateUnit() == DateUnit.MONTH ? Color.rgb(215, 235, 220) : Color.rgb(190, 215, 198));
            // Screen x is the absolute x minus the window start. The line runs from the top of the
            // view to its full height.
            canvas.drawLine(x - from, 0, x - from, viewSize.getHeight(), paint);
        }
    }
}
