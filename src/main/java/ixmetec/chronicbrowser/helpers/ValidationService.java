package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.util.List;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.TimelineArrangerConfig;

/**
 * Checks the arranged timeline of HistoryData after loading: every phase and event has a layout
 * and a row, and no two phases overlap in one row. Problems are logged.
 */
public class ValidationService {
    private static final String TAG = "ValidationService";

    /**
     * The checks work on the arranged rows and layouts alone, so the position helper and the
     * arranger settings are not kept.
     */
    public ValidationService(TimelinePositionHelper timelinePositionHelper, TimelineArrangerConfig timelineArrangerConfig) {
    }

    /**
     * Returns the number of problems found.
     */
    public int validateData() {
        int problems = 0;
        List<Phase> phases = HistoryData.getPhases();
        for (int i = 0; i < phases.size(); i++) {
            Phase phase = phases.get(i);
            if (phase.getDisplayRow() < 0 || phase.getTimelineLayout() == null) {
                Log.w(TAG, "phase not arranged: " + phase.getWikiId());
                problems++;
                continue;
            }
            for (int j = i + 1; j < phases.size(); j++) {
                Phase other = phases.get(j);
                if (other.getDisplayRow() == phase.getDisplayRow() && other.getTimelineLayout() != null
                        && other.getTimelineLayout().overlaps(phase.getTimelineLayout())) {
                    Log.w(TAG, "phases overlap in row " + phase.getDisplayRow() + ": " + phase.getWikiId() + ", " + other.getWikiId());
                    problems++;
                }
            }
        }
        for (Event event : HistoryData.getEventsIntimeline()) {
            if (event.getDisplayRow() < 1 || event.getTimelineLayout() == null) {
                Log.w(TAG, "event not arranged: " + event.getWikiId());
                problems++;
            }
        }
        Log.v(TAG, "validateData: " + problems + " problems");
        return problems;
    }
}
