package ixmetec.chronicbrowser.helpers;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.worldmap.MapPoint;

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

    /**
     * True when the map point lies inside the closed path of the map object.
     */
    public static boolean checkPathRegiotouched(Cpath cpath, MapPoint mapPoint) {
        Path path = (Path) cpath.getPath().androidpath;
        if (path == null)
            return false;
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        if (!bounds.contains(mapPoint.getX(), mapPoint.getY()))
            return false;
        Region clip = new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        Region region = new Region();
        region.setPath(path, clip);
        return region.contains((int) Math.floor(mapPoint.getX()), (int) Math.floor(mapPoint.getY()));
    }

    /**
     * The shortest distance from the map point to the line of the path. The path is taken as
     * straight stretches that keep to within a tenth of sublineLen of its curves. Double.MAX_VALUE
     * for an empty path.
     */
    public static double distancePathPoint(Path path, MapPoint mapPoint, float sublineLen) {
        if (path.isEmpty())
            return Double.MAX_VALUE;
        // triples of (fraction of the length, x, y); a new contour repeats the fraction
        float[] points = path.approximate(sublineLen > 0 ? sublineLen / 10 : 0.5f);
        double minDistance = Double.MAX_VALUE;
        for (int i = 0; i + 2 < points.length; i += 3) {
            float x = points[i + 1];
            float y = points[i + 2];
            if (i == 0 || points[i] == points[i - 3]) {
                minDistance = Math.min(minDistance, Math.hypot(mapPoint.getX() - x, mapPoint.getY() - y));
            } else {
                minDistance = Math.min(minDistance,
                        distanceToSegment(mapPoint.getX(), mapPoint.getY(), points[i - 2], points[i - 1], x, y));
            }
        }
        return minDistance;
    }

    private static double distanceToSegment(float px, float py, float x1, float y1, float x2, float y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }
}
