/*
 * Holds an immutable pair that TimelineArrangerService reads to place an event in or near its
 * phase's display row.
 */
package ixmetec.chronicbrowser.timelinearranger;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

/**
 * A timeline event and the phase it belongs to.
 */
public class EventPhaseRelation {
    private final Event event;
    private final Phase phase;

    public EventPhaseRelation(Event event, Phase phase) {
        this.event = event;
        this.phase = phase;
    }

    public Event getEvent() {
        return event;
    }

    public Phase getPhase() {
        return phase;
    }
}
