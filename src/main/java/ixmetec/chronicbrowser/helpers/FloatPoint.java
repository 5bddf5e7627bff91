package ixmetec.chronicbrowser.helpers;

/**
 * A mutable point with float coordinates, on the screen or on the map.
 */
public class FloatPoint {

    private float x;
    private float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a new point, the sum of both; neither point changes.
     */
    public FloatPoint plus(FloatPoint other) {
        return new FloatPoint(x + other.x, y + other.y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
