package ixmetec.chronicbrowser.timeline;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

/**
 * The year bar at the top of the timeline: the labels of YearBarLabelCalculator with their ticks,
 * shifted by the visible window around the current date, a marker for the current date at the
 * centre and a date box for a date touched on the bar.
 */
public class TimelineYearBarNew {
    private TimelinePositionHelper timelinePositionHelper;
    private final DateFormatterService dateFormatterService;
    private final Resources resources;
    private final ViewSize viewSize;
    private final int backgroundColor;
    private final Paint paint = new Paint();

    private List<YearBarLabel> yearBarLabels;
    private HistoryDate dateSelected;

    private float width;
    private float yearBarHeight;

    public TimelineYearBarNew(TimelinePositionHelper timelinePositionHelper, DateFormatterService dateFormatterService,
                              Resources resources, ViewSize viewSize) {
        this.dateFormatterService = dateFormatterService;
        this.resources = resources;
        this.viewSize = viewSize;
        backgroundColor = resources.getColor(R.color.yearbar_color);
        paint.setAntiAlias(true);
        recalculateLabels(timelinePositionHelper);
    }

    public void recalculateLabels(TimelinePositionHelper timelinePositionHelper) {
        this.timelinePositionHelper = timelinePositionHelper;
        yearBarLabels = new YearBarLabelCalculator(timelinePositionHelper, dateFormatterService, resources).calculateYearBarLabels();
    }

    List<YearBarLabel> getYearBarLabels() {
        return yearBarLabels;
    }

    /**
     * The labels come from the position helper, so the year range and margins of the screen are
     * not needed here.
     */
    public void setDimension(float width, float yearBarHeight, float timelineYearRange, float yearMargins) {
        this.width = width;
        this.yearBarHeight = yearBarHeight;
    }

    public void setDateSelected(HistoryDate dateSelected) {
        this.dateSelected = dateSelected;
    }

    public void draw(float palpha, Canvas canvas) {
        int alpha = (int) (255 * palpha);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setAlpha(alpha);
        canvas.drawRect(0, 0, width, yearBarHeight, paint);

        FromToPixel window = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());
        int from = window.getFrom();
        float textSize = yearBarHeight / 2;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(1f);
        for (YearBarLabel label : yearBarLabels) {
            float x = label.getPosX() - from;
            if (x < -label.getSpaceNeeded() || x > width + label.getSpaceNeeded())
                continue;
            // HIGH labels sit in the upper half with the tick from the top, LOW ones in the lower
            // half with the tick from the bottom, MIDDLE ones in the centre.
            switch (label.getLevel()) {
                case HIGH:
                    canvas.drawLine(x, 0, x, yearBarHeight / 4, paint);
                    canvas.drawText(label.getLabelText(), x, yearBarHeight / 4 + textSize * 0.8f, paint);
                    break;
                case LOW:
                    canvas.drawLine(x, yearBarHeight * 3 / 4, x, yearBarHeight, paint);
                    canvas.drawText(label.getLabelText(), x, yearBarHeight * 3 / 4 - textSize * 0.1f, paint);
                    break;
                default:
                    canvas.drawLine(x, 0, x, yearBarHeight / 5, paint);
                    canvas.drawText(label.getLabelText(), x, yearBarHeight / 2 + textSize / 3, paint);
            }
        }

        // The current date is at the centre of the view.
        paint.setColor(Color.RED);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(2f);
        canvas.drawLine(width / 2, yearBarHeight * 0.6f, width / 2, yearBarHeight, paint);

        if (dateSelected != null) {
            int x = timelinePositionHelper.getX(dateSelected) - from;
            SmallDateBoxService.drawYearLabel(dateSelected, dateFormatterService, x, yearBarHeight / 2, canvas,
                    Color.GREEN, true, yearBarHeight / 2, (int) width, palpha);
        }
    }
}
