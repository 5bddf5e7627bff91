package ixmetec.chronicbrowser.timeline.timelineposition;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Holds the zoom markers of the timeline and the bar base width (pixels per year where the zoom
 * factor is 1). The far past is compressed and recent history is wide.
 */
public class ZoomHandler {

    /**
     * Start year and zoom factor of each scale segment, ascending.
     */
    private static final int[] MARKER_YEARS = {-1000000, -3000, -500, 500, 1500, 1800, 1900};
    private static final float[] MARKER_FACTORS = {0.01f, 0.05f, 0.1f, 0.2f, 0.5f, 1f, 2f};

    private static final int DEFAULT_BALKENBASISBREITE = 60;

    private static ZoomHandler instance;

    private int fbalkenbasisbreite = DEFAULT_BALKENBASISBREITE;

    private List<ZoomMarker> zoomMarkers = new ArrayList<>();

    public static synchronized ZoomHandler getInstance() {
        if (instance == null)
            instance = new ZoomHandler();
        return instance;
    }

    /**
     * Builds the markers for the year range of the content, from the first year to the last, and
     * keeps them in the handler.
     */
    public static List<ZoomMarker> loadZoomMarkers(AppProperties appprop) {
        return getInstance().createZoomMarkers(appprop.getiYearfrom(), appprop.getiYearto());
    }

    List<ZoomMarker> createZoomMarkers(int yearFrom, int yearTo) {
        List<ZoomMarker> markers = new ArrayList<>();
        for (int i = 0; i < MARKER_YEARS.length; i++) {
            int segmentEnd = i + 1 < MARKER_YEARS.length ? MARKER_YEARS[i + 1] : Integer.MAX_VALUE;
            if (segmentEnd <= yearFrom || MARKER_YEARS[i] >= yearTo)
                continue;
            int start = Math.max(MARKER_YEARS[i], yearFrom);
            markers.add(new ZoomMarker(new HistoryDate(start, 1, 1), MARKER_FACTORS[i]));
        }
        // The closing marker ends the last segment; its factor is the one used beyond the end.
        float lastFactor = markers.isEmpty() ? 1f : markers.get(markers.size() - 1).getZoomFactor();
        markers.add(new ZoomMarker(new HistoryDate(yearTo, 1, 1), lastFactor));
        zoomMarkers = markers;
        return markers;
    }

    public List<ZoomMarker> getZoomMarkers() {
        return zoomMarkers;
    }

    public int getFbalkenbasisbreite() {
        return fbalkenbasisbreite;
    }

    public void setFbalkenbasisbreite(int fbalkenbasisbreite) {
        this.fbalkenbasisbreite = fbalkenbasisbreite;
    }
}
