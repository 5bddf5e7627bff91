package ixmetec.chronicbrowser.options;

import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;

/**
 * How the timeline is drawn. The values are static: the timeline reads them through the class.
 * The phase size runs from 0 (smallest) to 4 (largest); 2 is the normal size. The text size of
 * the phase titles runs from 0 to 2; 1 is the normal size. The density sets how much time the
 * timeline packs into its width.
 */
public class TimelineOptions {

    public static final int NORMAL_PHASE_SIZE = 2;

    public static final int NORMAL_TEXT_SIZE = 1;

    private static int phaseSize = NORMAL_PHASE_SIZE;
    private static int textSizeTimeline = NORMAL_TEXT_SIZE;
    private static TIMELINEDENSITY timelineDensity = TIMELINEDENSITY.NORMAL;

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

    public static TIMELINEDENSITY getTimelineDensity() {
        return timelineDensity;
    }

    public static void setTimelineDensity(TIMELINEDENSITY timelineDensity) {
        TimelineOptions.timelineDensity = timelineDensity;
    }
}
