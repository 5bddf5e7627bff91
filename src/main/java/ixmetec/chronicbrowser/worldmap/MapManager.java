package ixmetec.chronicbrowser.worldmap;

import java.util.List;

import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;

/**
 * Steps through the map events (for Timescroller) and reports the visible map rectangle (for
 * ChronicaMap). The map data itself is in MapData.
 */
public class MapManager {
    private static final ConvertCoords convertCoords = new ConvertCoords(1.0);
    private final ScreenCoords screenCoords;

    public MapManager(ScreenCoords screenCoords) {
        this.screenCoords = screenCoords;
    }

    /**
     * Sets the event's map position from its latitude and longitude, when it has them.
     */
    public static void CalculateCoords4Event(Event event) {
        if (MapData.validCoords(event)) {
            event.setPosition(convertCoords.fromCoordinatesToPixel(new FloatPoint(event.getFlong(), event.getFlat())));
        }
    }

    public int getScreenXMin() {
        return screenCoords.getMinX();
    }

    public int getScreenXMax() {
        return screenCoords.getMaxX();
    }

    public int getScreenYMin() {
        return screenCoords.getMinY();
    }

    public int getScreenYMax() {
        return screenCoords.getMaxY();
    }

    public void nextEvent() {
        moveEvent(1);
    }

    public void previousEvent() {
        moveEvent(-1);
    }

    /**
     * Makes the map event next to the current one (or to the current date) current and moves the
     * date to it; at the first or last event nothing changes.
     */
    private void moveEvent(int step) {
        List<MapEvent> mapEvents = MapData.getInstance().getMapEvents();
        if (mapEvents.isEmpty()) {
            return;
        }
        HistoryEntity current = HistoryState.getCurrentObject();
        int index = -1;
        if (current != null && current.getHistoryEntityType() == HistoryEntityType.EVENT) {
            index = MapData.getEventIndex((Event) current);
        }
        if (index < 0) {
            index = HistoryDataService.getClosestEventIndex(mapEvents, HistoryState.getDate());
        }
        int newIndex = index + step;
        if (newIndex < 0 || newIndex >= mapEvents.size()) {
            return;
        }
        Event event = mapEvents.get(newIndex).getEvent();
        HistoryState.setCurrentObject(event);
        HistoryState.setDate(event.getEventDate());
    }
}
