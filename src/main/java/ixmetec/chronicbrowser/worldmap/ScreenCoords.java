/*
 * Holds the part of the map in view as whole map units, truncated from a RectF, and gives its
 * edges and size.
 */
package ixmetec.chronicbrowser.worldmap;

import android.graphics.RectF;

/**
 * The part of the map that the view shows, in whole map units.
 */
public class ScreenCoords {
    private int minX, minY, maxX, maxY;

    /**
     * Each edge is cast, which truncates toward zero: left 10.9 becomes 10, and right -0.5 becomes
     * 0.
     */
    public void set(RectF rect) {
        minX = (int) rect.left;
        minY = (int) rect.top;
        maxX = (int) rect.right;
        maxY = (int) rect.bottom;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getWidth() {
        return maxX - minX;
    }

    public int getHeight() {
        return maxY - minY;
    }

    @Override
    public String toString() {
        return "ScreenCoords [" + minX + "/" + minY + " - " + maxX + "/" + maxY + "]";
    }
}
