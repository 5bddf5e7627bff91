package ixmetec.chronicbrowser;

/**
 * Settings of the timeline arranger, handed to its space calculators and to the validation of
 * the arranged timeline. arrangeTimeline is the test start dialog's "arrange timeline" choice.
 */
public class TimelineArrangerConfig {

    private boolean arrangeTimeline;

    public boolean isArrangeTimeline() {
        return arrangeTimeline;
    }

    public void setArrangeTimeline(boolean arrangeTimeline) {
        this.arrangeTimeline = arrangeTimeline;
    }
}
