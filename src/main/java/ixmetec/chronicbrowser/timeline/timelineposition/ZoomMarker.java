package ixmetec.chronicbrowser.timeline.timelineposition;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * A break point of the timeline scale: from its date on, until the next marker, a year takes
 * zoomFactor times the bar base width in pixels.
 */
public class ZoomMarker {
    private final HistoryDate historyDate;
    private final float zoomFactor;

    public ZoomMarker(HistoryDate historyDate, float zoomFactor) {
        this.historyDate = historyDate;
        this.zoomFactor = zoomFactor;
    }

    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }
}
