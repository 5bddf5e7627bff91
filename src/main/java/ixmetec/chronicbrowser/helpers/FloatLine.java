package ixmetec.chronicbrowser.helpers;

/**
 * A line from start to end. Width and height are the signed differences end - start.
 */
public class FloatLine {

    private FloatPoint start;
    private FloatPoint end;

    public FloatLine(FloatPoint start, FloatPoint end) {
        this.start = start;
        this.end = end;
    }

    public FloatPoint getStart() {
        return start;
    }

    public FloatPoint getEnd() {
        return end;
    }

    public float getWidth() {
        return end.getX() - start.getX();
    }

    public float getHeight() {
        return end.getY() - start.getY();
    }

    public float len() {
        return (float) Math.hypot(getWidth(), getHeight());
    }
}
