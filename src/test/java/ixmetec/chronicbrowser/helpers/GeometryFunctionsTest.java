/*
 * Tests the geometry behind map labels and map taps. getPointOnRect gives, for an angle counted
 * clockwise from up, the point where a ray from a box's centre leaves the box, and getAngle gives
 * that angle between two points. MapEventDrawer pins an off-screen event to the view border. A
 * country hit test uses a closed Cpath around an Android Path, and distance to a river is the
 * distance to the nearest line of its path. Native graphics mode lets Path run its real geometry
 * in these tests.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventDrawer;

/** The hit tests of map taps and the maths that places map event labels and pins them to the screen edge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeometryFunctionsTest {

    /**
     * Both coordinates are compared within 0.001 because the results come from float trigonometry.
     */
    private static void assertPoint(float x, float y, FloatPoint point) {
        assertEquals(x, point.getX(), 0.001f);
        assertEquals(y, point.getY(), 0.001f);
    }

    @Test
    public void pointOnRectLeavesTheBoxThroughTheSideTheAngleMeets() {
        Size label = new Size(100, 40);
        // Points are relative to the box centre with y pointing down, so 0 degrees (straight up)
        // meets the top edge at half the height of 40, which is -20.
        assertPoint(0, -20, GeometryFunctions.getPointOnRect(label, 0));
        assertPoint(50, 0, GeometryFunctions.getPointOnRect(label, 90));
        assertPoint(0, 20, GeometryFunctions.getPointOnRect(label, 180));
        // 45 degrees reaches the top edge (half height 20) before the right one (half width 50)
        assertPoint(20, -20, GeometryFunctions.getPointOnRect(label, 45));
        // 80 degrees reaches the right edge
        assertPoint(50, -50 / (float) Math.tan(Math.toRadians(80)), GeometryFunctions.getPointOnRect(label, 80));
        // 270 degrees points left and meets the left edge at minus half the width.
        assertPoint(-50, 0, GeometryFunctions.getPointOnRect(label, 270));
    }

    @Test
    public void currentEventOutsideTheViewIsPinnedExactlyOnTheScreenEdge() {
        // MapEventDrawer pushes a label inward only when its centre equals 0 or the view size;
        // the direction is taken in whole degrees
        ViewSize view = new ViewSize(201, 100);
        // For width 201 the centre is (100.5, 50); edge points are returned relative to it, and
        // adding the centre turns them into view coordinates.
        FloatPoint center = new FloatPoint(view.getHalfWidth(), view.getHalfHeight());

        // The offset from the centre to (900, 80) is (799.5, 30), about 87.85 degrees clockwise
        // from up, which becomes 88. So x is pinned to the right edge at 201, and y = 50 +
        // 100.5·tan 2° ≈ 53.51.
        FloatPoint edge = MapEventDrawer.getPointAtScreenEdge(new FloatPoint(900, 80), view).plus(center);
        assertEquals(201f, edge.getX(), 0f);
        assertEquals(53.51f, edge.getY(), 0.01f);

        // The offset from the centre to (90, -700) is (-10.5, -750), about 359.2 degrees, which
        // becomes 359. So y is pinned to the top at 0, and x = 100.5 − 50·tan 1° ≈ 99.63.
        edge = MapEventDrawer.getPointAtScreenEdge(new FloatPoint(90, -700), view).plus(center);
        assertEquals(0f, edge.getY(), 0f);
        assertEquals(99.63f, edge.getX(), 0.01f);
    }

    @Test
    public void anglesCountClockwiseFromUp() {
        FloatPoint center = new FloatPoint(10, 10);
        // Seen from (10, 10), the point (10, 0) is straight up (0), (20, 10) is to the right (90),
        // (0, 20) is down-left (225) and (0, 0) is up-left (315).
        assertEquals(0, GeometryFunctions.getAngle(center, new FloatPoint(10, 0)), 0.001);
        assertEquals(90, GeometryFunctions.getAngle(center, new FloatPoint(20, 10)), 0.001);
        assertEquals(225, GeometryFunctions.getAngle(center, new FloatPoint(0, 20)), 0.001);
        assertEquals(315, GeometryFunctions.getAngle(center, new FloatPoint(0, 0)), 0.001);
    }

    /**
     * Wraps a Path in a closed Cpath; country(null) gives a Cpath with no Android path, and that
     * must never count as a hit.
     */
    private static Cpath<Path> country(Path path) {
        Cpath<Path> cpath = new Cpath<>();
        cpath.setBclosed(true);
        cpath.getPath().androidpath = path;
        return cpath;
    }

    @Test
    public void tapInsideACountryHitsItAndTapsBesideItDoNot() {
        // an L-shaped country: the notch at the top right is not part of it
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(40, 0);
        path.lineTo(40, 60);
        path.lineTo(100, 60);
        path.lineTo(100, 100);
        path.lineTo(0, 100);
        path.close();
        Cpath<Path> cpath = country(path);
        // (20, 30) lies in the left bar and (90, 80) in the bottom bar; (80, 30) lies in the notch
        // (x over 40, y under 60), and (150, 80) lies right of the shape.
        assertTrue(GeometryFunctions.checkPathRegiotouched(cpath, new MapPoint(20, 30)));
        assertTrue(GeometryFunctions.checkPathRegiotouched(cpath, new MapPoint(90, 80)));
        assertFalse(GeometryFunctions.checkPathRegiotouched(cpath, new MapPoint(80, 30)));
        assertFalse(GeometryFunctions.checkPathRegiotouched(cpath, new MapPoint(150, 80)));
        assertFalse(GeometryFunctions.checkPathRegiotouched(country(null), new MapPoint(20, 30)));
    }

    @Test
    public void distanceToARiverIsToItsNearestStretch() {
        Path river = new Path();
        river.moveTo(0, 0);
        river.lineTo(100, 0);
        river.lineTo(100, 100);
        // (53, 5) is 5 below the first stretch and (93, 61) is 7 left of the second. (103, 104)
        // lies past the end point (100, 100), so its distance is to that point: √(3² + 4²) = 5.
        assertEquals(5, GeometryFunctions.distancePathPoint(river, new MapPoint(53, 5), 30), 0.01);
        assertEquals(7, GeometryFunctions.distancePathPoint(river, new MapPoint(93, 61), 30), 0.01);
        assertEquals(5, GeometryFunctions.distancePathPoint(river, new MapPoint(103, 104), 30), 0.01);
        // A path with no lines gives Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, GeometryFunctions.distancePathPoint(new Path(), new MapPoint(1, 1), 30), 0);

        // the jump between two stretches of a path is no part of it
        Path twoRoutes = new Path();
        twoRoutes.moveTo(100, 0);
        twoRoutes.lineTo(200, 0);
        twoRoutes.moveTo(0, 100);
        twoRoutes.lineTo(100, 100);
        // Counting the jump from (200, 0) to (0, 100) would give about 22.4. The nearest real
        // stretch is y = 100, which gives 50.
        assertEquals(50, GeometryFunctions.distancePathPoint(twoRoutes, new MapPoint(50, 50), 30), 0.01);
    }
}
