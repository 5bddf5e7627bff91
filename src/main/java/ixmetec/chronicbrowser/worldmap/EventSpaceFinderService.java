/*
 * Places event labels so that they overlap each other as little as possible. positionLabels walks
 * the events from last to first. A visible label stays where it is when it overlaps none of the
 * labels already placed. Otherwise placeAtFreeSpace tries 36 candidate centers around the event,
 * built once in the constructor from a circle, and keeps the first free one or else the one with
 * least overlap. hasSpace measures overlap as the summed intersection area of label rectangles,
 * computed from the shared map position, view size and text size factor.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.worldmap.mapevents.EventLabel;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

public class EventSpaceFinderService {
    public static final String SPACE_FINDER_TAG = "SpaceFinder";
    private MapPosition mapPosition;
    private ViewSize viewSize;
    private Random random;
    private float lastScale = -1;
    /**
     * Candidate offsets keyed by their angle in degrees. placeAtFreeSpace shuffles this list in
     * place, so its order carries over from one call to the next.
     */
    private List<Pair<Integer, FloatPoint>> pointsInCircle;
    private MapOptions mapOptions;

    public EventSpaceFinderService(Resources resources, MapPosition mapPosition, ViewSize viewSize, MapOptions mapOptions) {
        this.mapPosition = mapPosition;
        this.viewSize = viewSize;
        this.mapOptions = mapOptions;
        float radius = resources.getDimension(R.dimen.map_eventlabel_pointer_lenght);
        pointsInCircle = calculatePointsinCircle(radius);
        // The fixed seed makes the sequence of shuffles, and so the chosen label positions, the
        // same on every run for the same input.
        random = new Random(5);
    }

    /**
     * The rectangle depends on the label center currently set on the EventLabel and on the size
     * factor, so it must be recomputed after either changes.
     */
    private Rect calculateLabelRect(MapEvent mapEvent, MapPosition mapPosition, ViewSize viewSize) {
        FloatPoint screenPos = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        EventLabel label = mapEvent.getEventLabel();
        Rect rect = label.calculateScreenLabelRect(screenPos, getSizeFactor());
        return rect;
    }

    private List<Pair<Integer, FloatPoint>> calculatePointsinCircle(float radius) {
        List<Pair<Integer, FloatPoint>> points = new ArrayList<>();
        points.clear();

        // one point every 10 degrees on a circle, rounded to three decimals before scaling
        for (float angle = 0; angle < 360; angle = angle + 10) {
            // Angle 0 maps to (0, -1), straight up in screen coordinates where y grows downward,
            // and angles run clockwise: 90 gives (1, 0), to the right.
            double radiant = (2 * Math.PI) * (angle / 360);
            double x = Math.sin(radiant);
            double y = -Math.cos(radiant);
            // Rounding to thousandths turns sin of 10 degrees (0.17365) into 0.174 and turns cos
            // of 90 degrees (about 6e-17) into exactly 0.
            x = Math.round(x * 1000);
            y = Math.round(y * 1000);
            float radius_d = radius;
            x = x / 1000;
            x = x * radius_d;
            y = y / 1000;
            y = y * radius_d;

            FloatPoint point = new FloatPoint();
            point.setX((float) x);
            point.setY((float) y);
            // The angle is kept with the point so the label offset can later be computed for the
            // same direction.
            points.add(new Pair<>(new Integer((int) angle), point));
        }
        return points;
    }

    private float conflicts(Rect newLabelRect, Rect existingLabelRect) {
        // These four lines build the intersection of the two rectangles; for new (0,0,10,10) and
        // existing (5,5,20,20) it is (5,5,10,10). Disjoint rectangles give an inverted rectangle,
        // which the intersects check below turns into 0.
        int l = newLabelRect.left > existingLabelRect.left ? newLabelRect.left : existingLabelRect.left;
        int t = newLabelRect.top > existingLabelRect.top ? newLabelRect.top : existingLabelRect.top;
        int r = newLabelRect.right < existingLabelRect.right ? newLabelRect.right : existingLabelRect.right;
        int b = newLabelRect.bottom < existingLabelRect.bottom ? newLabelRect.bottom : existingLabelRect.bottom;
        Rect overlapRect = new Rect(l, t, r, b);
        if (!Rect.intersects(newLabelRect, existingLabelRect)) return 0;
        float area = GeometryFunctions.getArea(overlapRect);
        return area;
    }

    private float getSizeFactor() {
        return mapOptions.getEventLabelTextSize().getSizeFactor();
    }

    private float hasSpace(MapEvent newMapEvent, List<MapEvent> placedMapEvents) {
        // With nothing placed there is no conflict; the rectangle is still computed, but its
        // result is discarded.
        if (placedMapEvents.isEmpty()) {
            calculateLabelRect(newMapEvent, mapPosition, viewSize);
            return 0;
        }

        // A result of 0 means no placed label overlaps the new one at its current center.
        float sumContflictSize = 0;
        for (MapEvent existingMapEvent : placedMapEvents) {
            Rect newLabelRect = calculateLabelRect(newMapEvent, mapPosition, viewSize);
            Rect existingLabelRect = calculateLabelRect(existingMapEvent, mapPosition, viewSize);
            float conflictSize = conflicts(newLabelRect, existingLabelRect);
            sumContflictSize = sumContflictSize + conflictSize;
        }
        return sumContflictSize;
    }

    private boolean isOutofScreen(MapEvent mapEvent) {
        FloatPoint screenPos = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        // Points lying exactly on the view's edges count as on screen.
        if (screenPos.getX() < 0 || screenPos.getX() > viewSize.getWidth() ||
                screenPos.getY() < 0 || screenPos.getY() > viewSize.getHeight()) {
            return true;
        }
        return false;
    }

    private boolean placeAtFreeSpace(MapEvent mapEvent, List<MapEvent> placedMapEvents) {
        // Shuffling with the seeded generator changes which free spot is found first but keeps the
        // same 36 candidates.
        Collections.shuffle(pointsInCircle, random);
        EventLabel label = mapEvent.getEventLabel();

        float smallestArea = -1;
        FloatPoint smallestPoint = null;
        FloatPoint smallestOffsetPoint = null;
        for (Pair<Integer, FloatPoint> pair : pointsInCircle) {
            Integer angle = pair.first;
            FloatPoint rectAngleOffset = GeometryFunctions.getPointOnRect(label.getLabelSize(), angle);
            FloatPoint point = pair.second;
            FloatPoint newPoint = point.plus(rectAngleOffset);

            // The center must be set before hasSpace, which reads it through calculateLabelRect.
            label.setLabelCenter(newPoint);
            float area = hasSpace(mapEvent, placedMapEvents);
            // The label keeps the first conflict-free center found.
            if (area == 0) return true;
            // Ties keep the earlier candidate in shuffled order; smallestPoint is always set on
            // the first pass because the list holds 36 points.
            if (smallestArea == -1 || smallestArea > area) {
                smallestArea = area;
                smallestPoint = point;
                smallestOffsetPoint = rectAngleOffset;
            }
        }
        // No free spot was found, so the label falls back to the center with the least total
        // overlap.
        FloatPoint newPoint = smallestPoint.plus(smallestOffsetPoint);
        label.setLabelCenter(newPoint);
        calculateLabelRect(mapEvent, mapPosition, viewSize);
        return false;
    }

    public List<MapEvent> positionLabels(List<MapEvent> mapEvents) {
        List<MapEvent> outputMapEvents = new ArrayList<>();
        // Reverses the caller's list in place, so later events are handled first and win conflicts
        // against earlier ones; the output keeps this reversed order.
        Collections.reverse(mapEvents);

        for (MapEvent mapEvent : mapEvents) {
            EventLabel label = mapEvent.getEventLabel();
            boolean isVisible = label.isVisible();
            // Selected or current events are always kept and left visible, even when they overlap
            // others.
            boolean isSelectedOrCurrent = MapEventManager.isSelected(mapEvent) || MapEventManager.isCurrent(mapEvent);

            if (isVisible) {
                float freeSpace = hasSpace(mapEvent, outputMapEvents);
                if (freeSpace == 0 || isSelectedOrCurrent) {
                    outputMapEvents.add(mapEvent);
                    continue;
                }
            }

            boolean placed = placeAtFreeSpace(mapEvent, outputMapEvents);
            // A label with no free spot is hidden and left out of the output, so later labels need
            // not avoid it.
            if (!placed && !isSelectedOrCurrent) {
                mapEvent.getEventLabel().setVisible(false);
                continue;
            }
            outputMapEvents.add(mapEvent);
            // Setting it visible brings back a label that was hidden before but has now found a
            // spot.
            mapEvent.getEventLabel().setVisible(true);
        }

        return outputMapEvents;
    }
}
