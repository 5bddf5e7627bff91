/*
 * Draws the current year as a large, translucent number centred on a canvas, with a smaller BC or
 * AD label beneath it or, when enabled, a short month name. The constructor fixes the base text
 * size from the view's shorter side. drawSoloYear then does nothing unless
 * OptionHandler.isShowWaterMark() is true. It reads the fPercent and showMonth fields, which
 * callers set beforehand. The year bounds and the date-selection flag are only stored and exposed
 * through accessors. The single Paint is reconfigured on every draw, so its size, alpha and
 * alignment carry over between calls.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.options.OptionHandler;

public class YearAndSelectorNew {
    /**
     * Only stored and returned through its accessors; nothing in this class reads it while
     * drawing.
     */
    boolean dateSelectionMode = false;
    /**
     * Base text size taken as one third of the shorter view side, so a 1080 by 600 view gives 200.
     */
    float iYearinTimelineTextsize;
    Canvas canvas = null;
    String sLanguage = "en";
    /**
     * Controls watermark opacity in drawSoloYear; at its default of 1 the alpha stays at 30.
     */
    float fPercent = 1;
    /**
     * Shared across draws: a negative-year call leaves the text size at a quarter of the base, and
     * the next call resets it before measuring.
     */
    Paint mypaint = new Paint();
    private boolean showMonth = false;
    private int iYearmin;
    private int iYearmax;
    private ViewSize viewSize;
    private OptionHandler optionHandler;
    private final DateFormatterService dateFormatterService;

    /**
     * Creates the class with space for the Yearnumber
     */

    public YearAndSelectorNew(ViewSize viewSize, int iYearmin, int iYearmax, OptionHandler optionHandler, DateFormatterService dateFormatterService) {
        this.viewSize = viewSize;
        this.optionHandler = optionHandler;
        setiYearmin(iYearmin);
        setiYearmax(iYearmax);
        mypaint.setAntiAlias(true);
        mypaint.setTypeface(Typeface.DEFAULT);

        iYearinTimelineTextsize = 0;
        if (viewSize.getWidth() > viewSize.getHeight()) {
            iYearinTimelineTextsize = viewSize.getHeight() / 3;
        } else
            iYearinTimelineTextsize = viewSize.getWidth() / 3;
        this.dateFormatterService = dateFormatterService;
    }

    /**
     * Maps months 1 to 12 to a short label, German for "de" and English for any other language,
     * and falls back to "Jan" for any other number; sLanguage must not be null, because equals is
     * called on it.
     */
    private String getMonthLabel(int month, String sLanguage) {
        if (sLanguage.equals("de")) {
            switch (month) {
                case 1:
                    return "Jan";

                case 2:
                    return "Feb";
                case 3:
                    return "Mar";
                case 4:
                    return "Apr";
                case 5:
                    return "Mai";
                case 6:
                    return "Jun";
                case 7:
                    return "Jul";
                case 8:
                    return "Aug";
                case 9:
                    return "Sept";
                case 10:
                    return "Okt";
                case 11:
                    return "Nov";
                case 12:
                    return "Dez";
                default:
                    return "Jan";
            }
        } else {
            switch (month) {
                case 1:
                    return "Jan";

                case 2:
                    return "Feb";
                case 3:
                    return "Mar";
                case 4:
                    return "Apr";
                case 5:
                    return "May";
                case 6:
                    return "Jun";
                case 7:
                    return "Jul";
                case 8:
                    return "Aug";
                case 9:
                    return "Sept";
                case 10:
                    return "Oct";
                case 11:
                    return "Nov";
                case 12:
                    return "Dec";
                default:
                    return "Jan";

            }

        }


    }

    /**
     * The canvas argument is used for drawing; the canvas field is not touched.
     */
    public void drawSoloYear(Canvas canvas, String sLanguage, HistoryDate historyDate) {
        int i = historyDate.getYear();
        int m = historyDate.getMonth();
        if (OptionHandler.isShowWaterMark()) {
            mypaint.setColor(Color.BLACK);
            // The year grows more opaque as fPercent drops, for example 0.5 gives (1 - 0.5) * 100
            // + 30 = 80, while any value of 0.9 or more gives the fixed faint alpha of 30.
            if (fPercent < 0.9) {
                double d = (1.0 - fPercent);
                mypaint.setAlpha((int) ((float) d * 100f + 30f));
            } else
                mypaint.setAlpha(30);


            float epTextSize = iYearinTimelineTextsize;
            if (showMonth) {
                // Shrinks the year to 70 percent when a month is shown, so a base of 200 becomes
                // 140.
                epTextSize = iYearinTimelineTextsize / 200 * 140;
            }
            mypaint.setTextSize(epTextSize);
            mypaint.setTextAlign(Paint.Align.CENTER);
            String temp;
            // Negative years are shown without the sign, for example -44 becomes "44", because the
            // BC label beneath carries the era.
            if (i < 0) {
                temp = String.valueOf(i * -1);
            } else
                temp = String.valueOf(i);

            // The measured glyph height places the baseline half a height below the centre, so the
            // digits straddle the middle of the view.
            Rect mytext = new Rect();
            mypaint.getTextBounds(temp, 0, temp.length(), mytext);
            int h = mytext.height();
            float x = (viewSize.getWidth() / 2);
            float y = (viewSize.getHeight() / 2) + (h / 2);
            mypaint.setTypeface(Typeface.DEFAULT);

            String sBC = dateFormatterService.getBc();
            String sAD = dateFormatterService.getAd();
            // Negative years and years 1 to 299 are raised by a fifth of their height and get a
            // quarter-size era label. Year 0 and years from 300 up take the plain branch, where
            // the month can be shown.
            if (i < 0) {
                canvas.drawText(temp, x, y - (h / 5), mypaint);
                mypaint.setTextSize((int) (iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                // BC
                canvas.drawText(" " + sBC + " ", x, y + (h / 6), mypaint);
            } else if (i < 300 && i > 0) {
                canvas.drawText(temp, x, y - (h / 5), mypaint);
                mypaint.setTextSize((int) (iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                // AD
                canvas.drawText(" " + sAD + " ", x, y + (h / 6), mypaint);
            } else {
                if (showMonth) {
                    // These offsets are fixed pixels that do not scale with the view; the month
                    // label uses the base size minus 60, which is 140 for a base of 200.
                    canvas.drawText(temp, x, y - 40, mypaint);
                    mypaint.setTextSize(iYearinTimelineTextsize - 60);
                    canvas.drawText(getMonthLabel(m, sLanguage), x, y + 20, mypaint);
                } else
                    canvas.drawText(temp, x, y, mypaint);
            }
        }
    }

    /**
     * The year bounds are set once by the constructor and can be changed here; drawing does not
     * use them.
     */
    public int getiYearmax() {
        return iYearmax;
    }

    public void setiYearmax(int iYearmax) {
        this.iYearmax = iYearmax;
    }

    public int getiYearmin() {
        return iYearmin;
    }

    public void setiYearmin(int iYearmin) {
        this.iYearmin = iYearmin;
    }

    public boolean isDateSelectionMode() {
        return dateSelectionMode;
    }

    public void setDateSelectionMode(boolean dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    public boolean isShowMonth() {
        return showMonth;
    }
}
