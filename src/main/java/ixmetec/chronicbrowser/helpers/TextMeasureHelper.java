package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;

import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;

public class TextMeasureHelper {

    /**
     * Measures at the text size of the year bar, whose labels getHalfeYSize places.
     */
    private static Paint yearBarPaint;

    private TextMeasureHelper() {
    }

    /**
     * The bounds of the text drawn at the given text size.
     */
    public static Rect getTextBounds(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return getTextBounds(text, paint);
    }

    public static Rect getTextBounds(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Half the height of the text as the year bar draws it.
     */
    public static synchronized float getHalfeYSize(String text) {
        if (yearBarPaint == null) {
            yearBarPaint = new Paint();
            yearBarPaint.setTextSize(ChronicaApplication.getInstance().getResources().getDimension(R.dimen.year_bar_text_size));
        }
        return getTextBounds(text, yearBarPaint).height() / 2f;
    }
}
