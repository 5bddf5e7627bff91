/*
 * Draws a translucent year number across the middle of a timeline canvas as a watermark. Below the
 * year it can add a BC or AD line or, in the WWII variant, a short month name. One Paint instance
 * serves every call. drawSoloYear sets its colour, alpha, typeface, size and alignment again each
 * time, so the smaller suffix size from one draw does not carry into the next.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.version.VersionService;

public class WatermarkYear {
    private OptionHandler optionHandler;
    private VersionService versionService;
    private DateFormatterService dateFormatterService;

    /**
     * Shared by every drawSoloYear call; anti-aliasing and the default typeface are set once in
     * the constructor.
     */
    Paint paint = new Paint();

    /**
     * Sets watermark opacity in drawSoloYear: values below 0.9 make it stronger, otherwise alpha
     * stays at 30.
     */
    float fPercent = 1;

    public WatermarkYear(OptionHandler optionHandler, VersionService versionService, DateFormatterService dateFormatterService) {
        this.optionHandler = optionHandler;
        this.versionService = versionService;
        this.dateFormatterService = dateFormatterService;

        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Returns a German short name when language is "de" and an English one otherwise; any month
     * outside 2 to 12, including 1, gives "Jan". language must not be null, since equals is called
     * on it.
     */
    private String getMonthLabel(int month, String language) {

        if (language.equals("de"))
            switch (month) {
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
        else
            switch (month) {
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

    public void drawSoloYear(Canvas c, String language, HistoryDate historyDate, ViewSize size) {
        int widthMid;
        int height;

        // Base size is one third of the shorter view side: 1200x600 and 600x1200 both give 200.
        if (size.getWidth() > size.getHeight()) {
            height = size.getHeight() / 3;
        } else {
            widthMid=size.getWidth() / 3;
            height = widthMid;
        }

        int whatdate = historyDate.getYear();
        int iMonth = historyDate.getMonth();

        if (OptionHandler.isShowWaterMark()) {

            paint.setColor(0xFF000000);
            // Alpha rises as fPercent falls: 0.5 gives (1-0.5)*100+30 = 80 and 0 gives 130; from
            // 0.9 upward it is fixed at 30.
            if (fPercent < 0.9)
                paint.setAlpha((int) ((float) (1.0 - fPercent) * 100 + 30));
            else
                paint.setAlpha(30);

            String whatdateS;
            int teksize = height;
            boolean bWWII2 = VersionService.isWWII();
            if (bWWII2) {
                // Integer division happens first, so the size moves in steps of 140: height 500
                // gives 500/200 = 2, times 140 = 280.
                teksize = (height / 200) * 140;
            }

            paint.setTextSize(teksize);
            paint.setTextAlign(Paint.Align.CENTER);
            if (whatdate < 0)
                whatdateS = String.valueOf(whatdate * -1);
            else
                whatdateS = String.valueOf(whatdate);

            Rect rekt = new Rect();
            paint.getTextBounds(whatdateS, 0, whatdateS.length(), rekt);
            int iHeight = rekt.height();

            // drawText puts the baseline at y, so adding half the glyph height centres the digits
            // vertically; CENTER alignment at x centres them horizontally.
            int y = (size.getHeight() / 2) + (iHeight / 2);
            int x = size.getWidth() / 2;


            paint.setTypeface(Typeface.DEFAULT);
            String sBc = dateFormatterService.getBc();
            String sAd = dateFormatterService.getAd();

            // The year is lifted by a fifth of its height, and the era text goes just below it at
            // a quarter of the base size. Years 1 to 299 get AD the same way, while year 0 and
            // years from 300 on get no suffix.
            if (whatdate < 0) {
                c.drawText(whatdateS, x, y - (iHeight / 5f), paint);

                paint.setTextSize((int) (height * 0.25));
                paint.setTextAlign(Paint.Align.CENTER);
                c.drawText(" " + sBc + " ", x, y + (iHeight / 6f), paint);
            } else if ((whatdate < 300) & (whatdate > 0)) {
                c.drawText(whatdateS, x, y - (iHeight / 5f), paint);

                paint.setTextSize((int) (height * 0.25));
                paint.setTextAlign(Paint.Align.CENTER);
                c.drawText(" " + sAd + " ", x, y + (iHeight / 6f), paint);
            } else {
                if (bWWII2) {
                    // In the WWII layout the year moves 40 px up, and the month name sits 20 px
                    // below centre at a size 60 px under the base.
                    c.drawText(whatdateS, x, y - 40, paint);
                    paint.setTextSize(height - 60f);
                    c.drawText(getMonthLabel(iMonth, language), x, y + 20,
                            paint);
                } else
                    c.drawText(whatdateS, x, y, paint);
            }
        }
    }
}
