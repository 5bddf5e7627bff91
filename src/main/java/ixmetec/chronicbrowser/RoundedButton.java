/*
 * Draws a circular labelled button on a canvas and tests touches against the same circle. The
 * centre and the radius feed both the drawing and the hit test, so setiRadius changes what is
 * drawn and what counts as a touch.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A round button drawn on a canvas: a filled circle with an outline and its label in the middle.
 */
public class RoundedButton {

    private final int x;
    private final int y;
    private final float strokeWidth;
    private final String text;
    private int iRadius = 20;

    public RoundedButton(int x, int y, float strokeWidth, String text) {
        this.x = x;
        this.y = y;
        this.strokeWidth = strokeWidth;
        this.text = text;
    }

    public void setiRadius(int iRadius) {
        this.iRadius = iRadius;
    }

    /**
     * Draws with the given paint, whose colour, style and text settings are restored afterwards.
     */
    public void drawButton(Canvas canvas, Paint paint) {
        // The caller's paint is borrowed, so its colour, style, stroke width, text size and
        // alignment are saved here and put back at the end.
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float width = paint.getStrokeWidth();
        float textSize = paint.getTextSize();
        Paint.Align align = paint.getTextAlign();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(60, 120, 60));
        canvas.drawCircle(x, y, iRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, iRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        // The label is scaled from the radius: at the default radius 20 the text is 16 px, and its
        // baseline sits at y + 6.
        paint.setTextSize(iRadius * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y + iRadius * 0.3f, paint);

        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
    }

    /**
     * The touch counts if it lies on or inside the circle. Long arithmetic keeps the squares from
     * overflowing int: a touch at (x+12, y+16) gives 144 + 256 = 400, which is not above 20 * 20 =
     * 400, so it is touched.
     */
    public boolean istouched(int touchX, int touchY) {
        long dx = touchX - x;
        long dy = touchY - y;
        return dx * dx + dy * dy <= (long) iRadius * iRadius;
    }
}
