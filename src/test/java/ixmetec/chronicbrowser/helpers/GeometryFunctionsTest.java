package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maths that places map event labels around their point and pins them to the screen edge. */
@RunWith(RobolectricTestRunner.class)
public class GeometryFunctionsTest {

    private static void assertPoint(float x, float y, FloatPoint point) {
        assertEquals(x, point.getX(), 0.001f);
        assertEquals(y, point.getY(), 0.001f);
    }

    @Test
    public void pointOnRectLeavesTheBoxThroughTheSideTheAngleMeets() {
        Size label = new Size(100, 40);
        assertPoint(0, -20, GeometryFunctions.getPointOnRect(label, 0));
        assertPoint(50, 0, GeometryFunctions.getPointOnRect(label, 90));
        assertPoint(0, 20, GeometryFunctions.getPointOnRect(label, 180));
        // 45 degrees reaches the top edge (half height 20) before the right one (half width 50)
        assertPoint(20, -20, GeometryFunctions.getPointOnRect(label, 45));
        // 80 degrees reaches the right edge
        assertPoint(50, -50 / (float) Math.tan(Math.toRadians(80)), GeometryFunctions.getPointOnRect(label, 80));
        assertPoint(-50, 0, GeometryFunctions.getPointOnRect(label, 270));
    }

    @Test
    public void pointOutsideTheViewIsPinnedExactlyOnTheScreenEdge() {
        // MapEventDrawer pushes a label inward only when its centre equals 0 or the view size
        ViewSize view = new ViewSize(201, 100);
        FloatPoint center = new FloatPoint(view.getHalfWidth(), view.getHalfHeight());

        FloatPoint right = new FloatPoint(900, 80);
        int angle = (int) GeometryFunctions.getAngle(center, right);
        FloatPoint edge = GeometryFunctions.getPointOnRect(view, angle).plus(center);
        assertEquals(201f, edge.getX(), 0f);

        FloatPoint above = new FloatPoint(90, -700);
        angle = (int) GeometryFunctions.getAngle(center, above);
        edge = GeometryFunctions.getPointOnRect(view, angle).plus(center);
        assertEquals(0f, edge.getY(), 0f);
    }

    @Test
    public void anglesCountClockwiseFromUp() {
        FloatPoint center = new FloatPoint(10, 10);
        assertEquals(0, GeometryFunctions.getAngle(center, new FloatPoint(10, 0)), 0.001);
        assertEquals(90, GeometryFunctions.getAngle(center, new FloatPoint(20, 10)), 0.001);
        assertEquals(225, GeometryFunctions.getAngle(center, new FloatPoint(0, 20)), 0.001);
        assertEquals(315, GeometryFunctions.getAngle(center, new FloatPoint(0, 0)), 0.001);
    }
}
