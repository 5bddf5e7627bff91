package ixmetec.chronicbrowser.timeline.timelineposition;

import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.FromToPixel;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;

/**
 * Maps a date to an absolute pixel x of the timeline and back. Between two zoom markers the
 * mapping is linear, with zoomFactor * bar base width * density factor pixels per year; x = 0 is
 * the first marker. Dates outside the markers continue the first or last segment.
 */
public class TimelinePositionHelper {

    private static final float DAYS_PER_YEAR = 365f;

    private final List<ZoomMarker> zoomMarkers;
    private int[] markerDays;
    private double[] markerX;
    private double[] pixelPerDay;

    public TimelinePositionHelper(List<ZoomMarker> zoomMarkers, TIMELINEDENSITY timelinedensity) {
        this.zoomMarkers = zoomMarkers;
        rebuildTimelineZoommarkers(timelinedensity);
    }

    /**
     * Recomputes the pixel positions of the markers for a density and the current bar base width.
     */
    public void rebuildTimelineZoommarkers(TIMELINEDENSITY timelinedensity) {
        int n = zoomMarkers.size();
        markerDays = new int[n];
        markerX = new double[n];
        pixelPerDay = new double[n];
        double basePixelPerDay = ZoomHandler.getInstance().getFbalkenbasisbreite() * timelinedensity.getFactor() / DAYS_PER_YEAR;
        for (int i = 0; i < n; i++) {
            ZoomMarker marker = zoomMarkers.get(i);
            markerDays[i] = marker.getHistoryDate().getDayId();
            pixelPerDay[i] = basePixelPerDay * marker.getZoomFactor();
            if (i > 0)
                markerX[i] = markerX[i - 1] + (markerDays[i] - markerDays[i - 1]) * pixelPerDay[i - 1];
        }
    }

    /**
     * Index of the segment that holds the day: the last marker at or before it, or 0 before the
     * first marker.
     */
    private int segment(int dayId) {
        int lo = 0;
        int hi = markerDays.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (markerDays[mid] <= dayId)
                lo = mid;
            else
                hi = mid - 1;
        }
        return lo;
    }

    public int getX(HistoryDate historyDate) {
        int dayId = historyDate.getDayId();
        int i = segment(dayId);
        return (int) Math.round(markerX[i] + (dayId - markerDays[i]) * pixelPerDay[i]);
    }

    public HistoryDate getHistoryDate(int x) {
        int i = 0;
        while (i + 1 < markerX.length && markerX[i + 1] <= x)
            i++;
        int dayId = (int) Math.round(markerDays[i] + (x - markerX[i]) / pixelPerDay[i]);
        return HistoryDate.getHistoryDateFromDayId(dayId);
    }

    /**
     * The visible window of a view of the given width, with the date at its centre.
     */
    public FromToPixel getScreenBounds(HistoryDate centre, int viewWidth) {
        int from = getX(centre) - viewWidth / 2;
        return new FromToPixel(from, from + viewWidth);
    }

    public FromToPixel getPixelRange(HistoryDateRange historyDateRange) {
        return new FromToPixel(getX(historyDateRange.getDateFrom()), getX(historyDateRange.getDateTo()));
    }

    public ZoomMarker getFirstTime() {
        return zoomMarkers.get(0);
    }
}
