package ixmetec.chronicbrowser.helpers;

import android.graphics.Rect;

/**
 * Hit tests and placement maths of the world map. Angles are in degrees, 0 pointing up on the
 * screen and growing clockwise, so 90 points right.
 */
public class GeometryFunctions {

    private GeometryFunctions() {
    }

    /**
     * The direction from center to point, in 0..360.
     */
    public static double getAngle(FloatPoint center, FloatPoint point) {
        double dx = point.getX() - center.getX();
        double dy = point.getY() - center.getY();
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        return angle < 0 ? angle + 360 : angle;
    }

    public static float getArea(Rect rect) {
        return (float) rect.width() * rect.height();
    }

    /**
     * The point where a ray from the centre of a box of this size, in the direction of the angle,
     * leaves the box, relative to the centre. At 90 degrees it is (half width, 0).
     */
    public static FloatPoint getPointOnRect(Size size, int angle) {
        return getPointOnRect(size.getHalfWidth(), size.getHalfHeight(), angle);
    }

    public static FloatPoint getPointOnRect(ViewSize size, int angle) {
        return getPointOnRect(size.getHalfWidth(), size.getHalfHeight(), angle);
    }

    private static FloatPoint getPointOnRect(float halfWidth, float halfHeight, int angle) {
        double radiant = Math.toRadians(angle);
        double dx = Math.sin(radiant);
        double dy = -Math.cos(radiant);
        // The ray leaves through a left or right side when it reaches x = half width before
        // y = half height, else through the top or bottom.
        if (Math.abs(dx) * halfHeight >= Math.abs(dy) * halfWidth) {
            float x = dx > 0 ? halfWidth : -halfWidth;
            return new FloatPoint(x, (float) (dy / Math.abs(dx) * halfWidth));
        }
        float y = dy > 0 ? halfHeight : -halfHeight;
        return new FloatPoint((float) (dx / Math.abs(dy) * halfHeight), y);
    }
}
