/*
 * Builds the year text and an optional month/day line, then sizes the box to the wider line and
 * clamps its centre into 0..maxWidth. It draws a black rounded rectangle, then the colour one
 * inset by 1 px, then the centred text, all with an alpha scaled by palpha.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Draws a date in a small rounded box with a 1 px black frame, kept inside the view: the year
 * (with "~" when it is not exact) and below it the month and day where known.
 */
public class SmallDateBoxService {

    public static void drawYearLabel(HistoryDate date, DateFormatterService dateFormatterService, int posx, float posy,
                                     Canvas canvas, int color, boolean exact, float boxHeight, int maxWidth, float palpha) {
        String year = dateFormatterService.getYearStringWithBc(date.getYear());
        if (!exact)
            year = "~" + year;
        String monthDay = "";
        // A month of 0 means unknown and gives no second line. The day is shown only together with
        // a known month.
        if (date.getMonth() > 0) {
            monthDay = dateFormatterService.getMonthShort(date.getMonth());
            if (date.getDay() > 0)
                monthDay = monthDay + " " + date.getDay();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float textSize = boxHeight * 0.8f;
        paint.setTextSize(textSize);
        float width = paint.measureText(year);
        paint.setTextSize(textSize * 0.8f);
        width = Math.max(width, paint.measureText(monthDay));
        // The box is 30% wider than the wider text line. A text width of 100 gives half = 65, so
        // the box spans 130 px.
        float half = width / 2 * 1.3f;
        float x = posx;
        if (x - half < 0)
            x = half;
        // Checked after the left clamp, so when the box is wider than maxWidth the right edge wins
        // and the left edge goes below 0.
        if (x + half > maxWidth)
            x = maxWidth - half;
        float top = posy - boxHeight / 2;
        // The box grows by one smaller text line only when there is a month/day line.
        float bottom = posy + boxHeight / 2 + (monthDay.isEmpty() ? 0 : textSize * 0.8f);
        int alpha = (int) (240 * palpha);
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(new RectF(x - half, top, x + half, bottom), 10, 10, paint);
        paint.setColor(color);
        paint.setAlpha(alpha);
        // The colour box is inset 1 px inside the black one, leaving the black border visible.
        canvas.drawRoundRect(new RectF(x - half + 1, top + 1, x + half - 1, bottom - 1), 10, 10, paint);
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // Adding a third of the text size to posy roughly centres the year on posy.
        canvas.drawText(year, x, posy + textSize / 3, paint);
        if (!monthDay.isEmpty()) {
            paint.setTextSize(textSize * 0.8f);
            canvas.drawText(monthDay, x, posy + textSize / 3 + textSize * 0.8f, paint);
        }
    }
}
