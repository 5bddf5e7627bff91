package ixmetec.chronicbrowser;

import ixmetec.library.Layouts;

/**
 * Settings of the timeline arranger, handed to its space calculators and to the validation of
 * the arranged timeline: the pixel sizes of events and phase titles on this screen, and the test
 * start dialog's "arrange timeline" choice.
 */
public class TimelineArrangerConfig {

    private boolean arrangeTimeline;

    public boolean isArrangeTimeline() {
        return arrangeTimeline;
    }

    public void setArrangeTimeline(boolean arrangeTimeline) {
        this.arrangeTimeline = arrangeTimeline;
    }

    /**
     * An event image is 0.7 cm wide, 1.4 times the height of a phase row.
     */
    public int getEventSize() {
        return (int) (Layouts.getPixelPerCm() * 0.7f);
    }

    public int getEventMargin() {
        return (int) (Layouts.getPixelPerCm() * 0.1f);
    }

    /**
     * The title size of a phase at the normal text size: a third of the 0.5 cm phase row.
     */
    public int getPhaseTextSize() {
        return (int) (Layouts.getPixelPerCm() * 0.5f * 0.33f);
    }

    public int getPhaseTextMargin() {
        return (int) (Layouts.getPixelPerCm() * 0.1f);
    }
}
