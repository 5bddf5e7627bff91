package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.Phase;

/**
 * The phases visible in a frame, with split phases apart so they can be drawn underneath, and the
 * highest row among the phases visible in the date range.
 */
public class PhaseVisibleInfo {
    private int maxPhasesInDaterange;
    private final List<Phase> phases = new ArrayList<>();
    private final List<Phase> splittedPhases = new ArrayList<>();

    public int getMaxPhasesInDaterange() {
        return maxPhasesInDaterange;
    }

    public void setMaxPhasesInDaterange(int maxPhasesInDaterange) {
        this.maxPhasesInDaterange = maxPhasesInDaterange;
    }

    public void addPhase(Phase phase) {
        phases.add(phase);
    }

    public void addSplittedPhase(Phase phase) {
        splittedPhases.add(phase);
    }

    public List<Phase> getPhases() {
        return phases;
    }

    public List<Phase> getSplittedPhases() {
        return splittedPhases;
    }
}
