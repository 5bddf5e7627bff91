package ixmetec.chronicbrowser.options;

/**
 * How the timeline is drawn. The values are static: the timeline reads them through the class.
 * The phase size runs from 0 (smallest) to 4 (largest); 2 is the normal size. The text size of
 * the phase titles runs from 0 to 2; 1 is the normal size.
 */
public class TimelineOptions {

    public static final int NORMAL_PHASE_SIZE = 2;

    public static final int NORMAL_TEXT_SIZE = 1;

    private static int phaseSize = NORMAL_PHASE_SIZE;
    private static int textSizeTimeline = NORMAL_TEXT_SIZE;

    public static int getPhaseSize() {
        return phaseSize;
    }

    public static void setPhaseSize(int phaseSize) {
        TimelineOptions.phaseSize = phaseSize;
    }

    public static int getTextSizeTimeline() {
        return textSizeTimeline;
    }

    public static void setTextSizeTimeline(int textSizeTimeline) {
        TimelineOptions.textSizeTimeline = textSizeTimeline;
    }
}
