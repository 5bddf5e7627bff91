/*
 * Holds one map event's label: its text lines, two default sizes (text only and with image), a
 * visibility flag and a center point that MapEventDrawer adds to the event's screen position.
 * calculateScreenLabelRect turns the center, a caller's offset and a size factor into an integer
 * screen rectangle and keeps it. The drawer later reads that rectangle back through
 * getScreenLabelRect, so it must be computed or set before drawing.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import android.graphics.Rect;

import java.util.List;

import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.Size;

public class EventLabel {
    /**
     * Null until calculateScreenLabelRect or setScreenLabelRect runs.
     */
    private Rect screenLabelRect;
    private boolean showWithImage = false;

    private Size defaultLabelSizeText;
    private Size defaultLabelSizeWithImage;
    private List<String> lines;
    private boolean visible;
    /**
     * Owned mutable point; both setters copy coordinates into it rather than keeping the caller's
     * object.
     */
    private FloatPoint labelCenter;


    public EventLabel(List<String> lines, Size defaultSizeText, Size defaultSizeWithImage) {
        this.defaultLabelSizeText = defaultSizeText;
        this.defaultLabelSizeWithImage = defaultSizeWithImage;
        this.lines = lines;
        this.visible = false;
        this.labelCenter = new FloatPoint();
    }

    /**
     * Picks the size by showWithImage, scales it, centers it on labelCenter plus offset and
     * truncates each edge to int. Example: center (10,20), offset (100,200), text size 80x40 and
     * factor 1.5 give 120x60, so left 50, top 190, right 170, bottom 250.
     */
    public Rect calculateScreenLabelRect(FloatPoint offset, float sizeFactor) {
        float defaultLabelWidth;
        float defaultLabelHeight;

        if (showWithImage) {
            defaultLabelWidth = defaultLabelSizeWithImage.getWidth() * sizeFactor;
            defaultLabelHeight = defaultLabelSizeWithImage.getHeight() * sizeFactor;
        } else {
            defaultLabelWidth = defaultLabelSizeText.getWidth() * sizeFactor;
            defaultLabelHeight = defaultLabelSizeText.getHeight() * sizeFactor;
        }

        float left = labelCenter.getX() - defaultLabelWidth / 2 + offset.getX();
        float right = labelCenter.getX() + defaultLabelWidth / 2 + offset.getX();
        float top = labelCenter.getY() - defaultLabelHeight / 2 + offset.getY();
        float bottom = labelCenter.getY() + defaultLabelHeight / 2 + offset.getY();

        screenLabelRect = new Rect((int)left, (int)top, (int)right, (int)bottom);

        return screenLabelRect;
    }

    /**
     * Returns the internal instance, so mutating it moves the label.
     */
    public FloatPoint getLabelCenter() {
        return labelCenter;
    }

    public Size getLabelSize() {
        if (showWithImage)
            return defaultLabelSizeWithImage;
        else
            return defaultLabelSizeText;
    }

    public Size getLabelSizeTextOnly() {
        return defaultLabelSizeText;
    }

    public List<String> getLines() {
        return lines;
    }

    public Rect getScreenLabelRect() {
        return screenLabelRect;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setLabelCenter(float x, float y) {
        labelCenter.set(x, y);
    }

    public void setLabelCenter(FloatPoint labelCenter) {
        setLabelCenter(labelCenter.getX(), labelCenter.getY());
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public void setScreenLabelRect(Rect screenLabelRect) {
        this.screenLabelRect = screenLabelRect;
    }

    public void setShowWithImage(boolean showWithImage) {
        this.showWithImage = showWithImage;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean showWithImage() {
        return showWithImage;
    }

}
