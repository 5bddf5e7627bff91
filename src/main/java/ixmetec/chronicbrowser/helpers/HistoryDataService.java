package ixmetec.chronicbrowser.helpers;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventBinarySearchable;
import ixmetec.chronicbrowser.model.HistoryEntity;

public class HistoryDataService {

    /**
     * The events that the timeline draws: the real events marked for display (display 1 in the
     * database), in the order given. Overview events stay out.
     */
    public List<Event> getEventsInTimeline(List<Event> events) {
        List<Event> eventsInTimeline = new ArrayList<>();
        for (Event event : events) {
            if (event.isRealEvent() && event.getDisplayed() != 0)
                eventsInTimeline.add(event);
        }
        return eventsInTimeline;
    }

    /**
     * The entity whose date is closest to the date; the earlier one on a tie. null for an empty
     * list. The list need not be sorted.
     */
    public static <T extends HistoryEntity> T getClosestEvent(List<T> entities, HistoryDate date) {
        T closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (T entity : entities) {
            double distance = entity.getDate().diffYearsInDecimal(date);
            if (distance < closestDistance || (distance == closestDistance && closest != null
                    && entity.getDate().compareTo(closest.getDate()) < 0)) {
                closest = entity;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * The index of the entry whose date is closest to the date, by a binary search of the list,
     * which must be sorted by date; the earlier one on a tie. -1 for an empty list.
     */
    public static int getClosestEventIndex(List<? extends EventBinarySearchable> entries, HistoryDate date) {
        if (entries.isEmpty())
            return -1;
        // the first index whose date is not before the date
        int low = 0;
        int high = entries.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (entries.get(middle).getEventDate().compareTo(date) < 0)
                low = middle + 1;
            else
                high = middle;
        }
        if (low == entries.size())
            return low - 1;
        if (low == 0)
            return 0;
        double distanceBefore = entries.get(low - 1).getEventDate().diffYearsInDecimal(date);
        double distanceAfter = entries.get(low).getEventDate().diffYearsInDecimal(date);
        return distanceBefore <= distanceAfter ? low - 1 : low;
    }
}
