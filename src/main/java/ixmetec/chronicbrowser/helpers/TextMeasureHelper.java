package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextMeasureHelper {

    private static final Paint measurePaint = new Paint();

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
     * Half the height of the text, measured at the default text size.
     */
    public static float getHalfeYSize(String text) {
        synchronized (measurePaint) {
            return getTextBounds(text, measurePaint).height() / 2f;
        }
    }
}
