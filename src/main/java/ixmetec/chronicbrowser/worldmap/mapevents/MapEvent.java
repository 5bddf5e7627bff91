/*
 * Pairs a model Event with the EventLabel used to draw it, and supplies the event date that
 * EventBinarySearchable asks for. Equality and hashing use only the wrapped event, so two
 * instances for the same event are equal whatever their label state.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import java.util.List;
import java.util.Objects;

import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventBinarySearchable;

public class MapEvent implements EventBinarySearchable {
    private Event event;
    private EventLabel eventLabel;

    /**
     * Each instance gets its own new label; the lines list is handed on to it, not copied here.
     */
    public MapEvent(Event event, List<String> lines, Size eventLabelTextSize, Size eventLabelImageSize) {
        this.event = event;
        eventLabel = createEventLabel(lines, eventLabelTextSize, eventLabelImageSize);
    }

    private EventLabel createEventLabel(List<String> lines, Size eventLabelTextSize, Size eventLabelImageSize) {
        return new EventLabel(lines, eventLabelTextSize, eventLabelImageSize);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapEvent)) {
            return false;
        }

        MapEvent other = (MapEvent) obj;
        return this.event.equals(other.event);
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public HistoryDate getEventDate() {
        return event.getEventDate();
    }

    public EventLabel getEventLabel() {
        return eventLabel;
    }

    @Override
    public int hashCode() {
        return Objects.hash(event);
    }
}
