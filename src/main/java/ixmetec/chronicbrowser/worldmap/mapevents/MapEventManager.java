package ixmetec.chronicbrowser.worldmap.mapevents;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.worldmap.ScreenCoords;

/**
 * Makes the map events (an event with a location and its label, the title wrapped into lines) and
 * picks the ones to show and the ones tapped. Label sizes are unscaled; MapOptions' label size
 * factor is applied when they are placed and drawn.
 */
public class MapEventManager {
    /**
     * Number of events before and after the current one that may be shown.
     */
    static final int EVENTS_AROUND_CURRENT = 10;
    private final float maxBoxWidth;
    private final float textSize;
    private final float imageSize;
    private final Paint paint = new Paint();

    public MapEventManager(Resources resources, MapOptions mapOptions) {
        maxBoxWidth = resources.getDimension(R.dimen.map_event_max_box_width);
        textSize = resources.getDimension(R.dimen.map_event_default_text_size);
        imageSize = resources.getDimension(R.dimen.map_event_default_image_size);
        paint.setTextSize(textSize);
    }

    public static boolean isSelected(MapEvent mapEvent) {
        return isEvent(mapEvent, HistoryState.getSelectedObject());
    }

    public static boolean isCurrent(MapEvent mapEvent) {
        return isEvent(mapEvent, HistoryState.getCurrentObject());
    }

    private static boolean isEvent(MapEvent mapEvent, HistoryEntity entity) {
        return entity != null && mapEvent.getEvent().equals(entity);
    }

    /**
     * One map event per real event, sorted by date. The map finds the current real event among
     * them; only those with a location are shown.
     */
    public List<MapEvent> getMapEvents(List<Event> events) {
        List<MapEvent> mapEvents = new ArrayList<MapEvent>();
        for (Event event : events) {
            if (event.isRealEvent()) {
                List<String> lines = wrapTitle(event.getTitle());
                Size textLabelSize = getTextLabelSize(lines);
                Size imageLabelSize = new Size(textLabelSize.getWidth() + imageSize + getPadding(),
                        Math.max(textLabelSize.getHeight(), imageSize + 2 * getPadding()));
                mapEvents.add(new MapEvent(event, lines, textLabelSize, imageLabelSize));
            }
        }
        Collections.sort(mapEvents, (e1, e2) -> e1.getEventDate().compareTo(e2.getEventDate()));
        return mapEvents;
    }

    private float getPadding() {
        return (int) (textSize * 0.3f);
    }

    /**
     * The title's words in lines no wider than the label box; a longer word gets a line of its
     * own.
     */
    private List<String> wrapTitle(String title) {
        List<String> lines = new ArrayList<String>();
        String line = "";
        for (String word : title.trim().split("\\s+")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && paint.measureText(candidate) > maxBoxWidth) {
                lines.add(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        lines.add(line);
        return lines;
    }

    /**
     * The date line (at most as wide as a short date label, day-month-year) and the title lines,
     * each as high as MapEventDrawer steps them.
     */
    private Size getTextLabelSize(List<String> lines) {
        float padding = getPadding();
        float lineHeight = padding + TextMeasureHelper.getTextBounds("X", paint).height();
        float width = paint.measureText("00-00-0000 BC");
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new Size(width + 2 * padding, (lines.size() + 1) * lineHeight + 2 * padding);
    }

    /**
     * The events up to EVENTS_AROUND_CURRENT before and after the current one that lie on the
     * screen, plus the current and the selected one wherever they are, if they have a location.
     */
    public List<MapEvent> getMapEventsToShow(List<MapEvent> mapEvents, int currentIndex, ScreenCoords screenCoords,
                                             MapPosition mapPosition) {
        List<MapEvent> toShow = new ArrayList<MapEvent>();
        int from = Math.max(0, currentIndex - EVENTS_AROUND_CURRENT);
        int to = Math.min(mapEvents.size() - 1, currentIndex + EVENTS_AROUND_CURRENT);
        for (int i = from; i <= to; i++) {
            MapEvent mapEvent = mapEvents.get(i);
            boolean always = i == currentIndex || isSelected(mapEvent);
            if (mapEvent.getEvent().hasLocation() && (always || isOnScreen(mapEvent.getEvent(), screenCoords))) {
                toShow.add(mapEvent);
            }
        }
        for (int i = 0; i < mapEvents.size(); i++) {
            MapEvent mapEvent = mapEvents.get(i);
            if ((i < from || i > to) && isSelected(mapEvent) && mapEvent.getEvent().hasLocation()) {
                toShow.add(mapEvent);
            }
        }
        return toShow;
    }

    private boolean isOnScreen(Event event, ScreenCoords screenCoords) {
        float x = event.getPosition().getX();
        float y = event.getPosition().getY();
        return x >= screenCoords.getMinX() && x <= screenCoords.getMaxX()
                && y >= screenCoords.getMinY() && y <= screenCoords.getMaxY();
    }

    /**
     * The shown events whose label contains the tapped point.
     */
    public List<MapEvent> mapEventsClicked(List<MapEvent> mapEventsOnScreen, MotionEvent motionEvent) {
        List<MapEvent> clicked = new ArrayList<MapEvent>();
        if (mapEventsOnScreen == null) {
            return clicked;
        }
        for (MapEvent mapEvent : mapEventsOnScreen) {
            EventLabel label = mapEvent.getEventLabel();
            if (label.isVisible() && label.getScreenLabelRect() != null
                    && label.getScreenLabelRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                clicked.add(mapEvent);
            }
        }
        return clicked;
    }
}
