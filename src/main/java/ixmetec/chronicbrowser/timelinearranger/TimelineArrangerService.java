package ixmetec.chronicbrowser.timelinearranger;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import ixmetec.chronicbrowser.helpers.EventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.PhaseSpaceCalculator;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

/**
 * Gives every phase and timeline event of HistoryData a display row. Phases are laid out group by
 * group, in the order of their visual group and group: each group's phases are packed into a block
 * of rows so that no two overlapping phases share a row, and the block goes to the first rows of
 * the group's visual group band where it meets no conflict. Events go to the row of their phase or
 * the nearest free row around it, events without a phase into their visual group's band. Row 0
 * takes no events.
 */
public class TimelineArrangerService {

    private static final String TAG = "TimelineArranger";

    private final PhaseSpaceCalculator phaseSpaceCalculator;
    private final EventSpaceCalculator eventSpaceCalculator;

    /**
     * The entities of each row.
     */
    private final List<List<TimelineEntity>> rows = new ArrayList<>();

    /**
     * The calculators hold the position helper that the layouts are computed with.
     */
    public TimelineArrangerService(PhaseSpaceCalculator phaseSpaceCalculator, EventSpaceCalculator eventSpaceCalculator,
                                   TimelinePositionHelper timelinePositionHelper) {
        this.phaseSpaceCalculator = phaseSpaceCalculator;
        this.eventSpaceCalculator = eventSpaceCalculator;
    }

    public void arrangeTimeLine(Handler loadHandler) {
        rows.clear();
        List<Phase> phases = HistoryData.getPhasesSortedByGroups();
        for (Phase phase : phases) {
            phase.setTimelineLayout(phaseSpaceCalculator.calculate(phase));
            phase.setDisplayRow(-1);
        }
        for (Event event : HistoryData.getEventsIntimeline()) {
            event.setTimelineLayout(eventSpaceCalculator.calculate(event));
            event.setDisplayRow(-1);
        }

        // Phases: one block per history group, one band per main visual group.
        String currentVisualGroup = null;
        int bandStart = 0;
        int done = 0;
        int i = 0;
        while (i < phases.size()) {
            String groupName = phases.get(i).getGroupName();
            List<Phase> groupPhases = new ArrayList<>();
            while (i < phases.size() && phases.get(i).getGroupName().equals(groupName))
                groupPhases.add(phases.get(i++));
            String visualGroup = getMainVisualGroup(groupName);
            if (!visualGroup.equals(currentVisualGroup)) {
                currentVisualGroup = visualGroup;
                bandStart = rows.size();
            }
            insertBlock(buildBlock(groupPhases), bandStart);
            done += groupPhases.size();
            sendProgress(loadHandler, done * 80 / phases.size());
        }

        // Events inside their phase's span go next to the phase.
        Set<Event> placed = Collections.newSetFromMap(new IdentityHashMap<Event, Boolean>());
        for (EventPhaseRelation relation : HistoryData.getTimelineEventsWithPhases()) {
            Event event = relation.getEvent();
            Phase phase = relation.getPhase();
            if (phase.getDisplayRow() >= 0 && phase.getTimelineLayout().get(VisualDateRangeType.PHASENORMAL)
                    .getMaxDateRange().isDateInRange(event.getEventDate())) {
                placeNearRow(event, phase.getDisplayRow());
                placed.add(event);
            }
        }
        sendProgress(loadHandler, 90);
        for (Event event : HistoryData.getEventsIntimeline())
            if (!placed.contains(event))
                placeInVisualGroup(event);

        HistoryData.sortEventsInTimelineToDisplayRow();
        sendProgress(loadHandler, 100);
        Log.v(TAG, "arranged in " + rows.size() + " rows");
    }

    private static String getMainVisualGroup(String groupName) {
        HistoryGroup historyGroup = HistoryData.getHistoryGroupByName(groupName);
        if (historyGroup == null || historyGroup.getVisualGroupName() == null)
            return "";
        return historyGroup.getMainVisualGroupName();
    }

    private static boolean conflicts(List<? extends TimelineEntity> row, TimelineEntity entity) {
        for (TimelineEntity other : row)
            if (other.getTimelineLayout().overlaps(entity.getTimelineLayout()))
                return true;
        return false;
    }

    /**
     * Packs the phases of one group into the fewest rows: each phase goes into the first row of the
     * block where it meets no other phase.
     */
    private List<List<Phase>> buildBlock(List<Phase> groupPhases) {
        List<List<Phase>> block = new ArrayList<>();
        for (Phase phase : groupPhases) {
            List<Phase> target = null;
            for (List<Phase> row : block)
                if (!conflicts(row, phase)) {
                    target = row;
                    break;
                }
            if (target == null) {
                target = new ArrayList<>();
                block.add(target);
            }
            target.add(phase);
        }
        return block;
    }

    /**
     * Puts the block at the first start row from the band start on where none of its rows
     * conflicts with what the timeline rows already hold.
     */
    private void insertBlock(List<List<Phase>> block, int bandStart) {
        int start = bandStart;
        while (!fits(block, start))
            start++;
        for (int k = 0; k < block.size(); k++) {
            while (rows.size() <= start + k)
                rows.add(new ArrayList<TimelineEntity>());
            for (Phase phase : block.get(k)) {
                rows.get(start + k).add(phase);
                phase.setDisplayRow(start + k);
            }
        }
    }

    private boolean fits(List<List<Phase>> block, int start) {
        for (int k = 0; k < block.size() && start + k < rows.size(); k++)
            for (Phase phase : block.get(k))
                if (conflicts(rows.get(start + k), phase))
                    return false;
        return true;
    }

    private void putInRow(Event event, int row) {
        while (rows.size() <= row)
            rows.add(new ArrayList<TimelineEntity>());
        rows.get(row).add(event);
        event.setDisplayRow(row);
    }

    /**
     * Tries the row itself, then alternately the rows below and above with growing distance, and
     * opens a new row at the bottom when none is free.
     */
    void placeNearRow(Event event, int row) {
        int start = Math.max(row, 1);
        for (int distance = 0; start + distance < rows.size() || start - distance >= 1; distance++) {
            int below = start + distance;
            if (below < rows.size() && !conflicts(rows.get(below), event)) {
                putInRow(event, below);
                return;
            }
            int above = start - distance;
            if (distance > 0 && above >= 1 && above < rows.size() && !conflicts(rows.get(above), event)) {
                putInRow(event, above);
                return;
            }
        }
        putInRow(event, Math.max(rows.size(), 1));
    }

    /**
     * Puts an event into the first free row of its visual group's band, or near the end of the
     * timeline when the band has none.
     */
    void placeInVisualGroup(Event event) {
        String visualGroup = getMainVisualGroup(event.getGroupName());
        int bandStart = 1;
        int bandEnd = rows.size();
        if (!visualGroup.isEmpty()) {
            int first = -1;
            int last = -1;
            for (int r = 0; r < rows.size(); r++)
                for (TimelineEntity entity : rows.get(r))
                    if (entity instanceof Phase && visualGroup.equals(getMainVisualGroup(entity.getGroupName()))) {
                        if (first < 0)
                            first = r;
                        last = r;
                    }
            if (first >= 0) {
                bandStart = Math.max(first, 1);
                bandEnd = last + 2;
            }
        }
        for (int r = bandStart; r < Math.min(bandEnd, rows.size()); r++)
            if (!conflicts(rows.get(r), event)) {
                putInRow(event, r);
                return;
            }
        placeNearRow(event, Math.min(bandEnd, rows.size()));
    }

    private static void sendProgress(Handler loadHandler, int percent) {
        if (loadHandler != null)
            MessageHandlerHelper.sendMessagetoHandler(loadHandler, percent + " %", "status");
    }

    /**
     * Swaps the display order of the group with its neighbour in the same visual group (direction
     * 1 moves it down, -1 up) and returns the two changed groups, or none at the end of the list.
     */
    public static List<HistoryGroup> changeOrder(String groupName, int direction, Context context) {
        List<HistoryGroup> changed = new ArrayList<>();
        HistoryGroup group = HistoryData.getHistoryGroupByName(groupName);
        if (group == null)
            return changed;
        HistoryGroup neighbour = HistoryData.getHistoryGroupOrder(group.getDisplayOrder() + direction, group.getVisualGroupOrder());
        if (neighbour == null)
            return changed;
        neighbour.setDisplayOrder(group.getDisplayOrder());
        group.setDisplayOrder(group.getDisplayOrder() + direction);
        changed.add(group);
        changed.add(neighbour);
        return changed;
    }

    /**
     * Moves the group into the next visual group (direction 1) or the previous one (-1), as the
     * last group there, and returns it, or nothing when there is no such visual group.
     */
    public static List<HistoryGroup> changeVisualGroupOrder(String groupName, int direction, Context context) {
        List<HistoryGroup> changed = new ArrayList<>();
        HistoryGroup group = HistoryData.getHistoryGroupByName(groupName);
        if (group == null)
            return changed;
        VisualGroup target = HistoryData.getVisualGroupByOrder(group.getVisualGroupOrder() + direction);
        if (target == null)
            return changed;
        group.setDisplayOrder(HistoryData.getMaxHistoryGroupOrder(target.getVisualGroupName()) + 1);
        group.setVisualGroupName(target.getVisualGroupName());
        group.setVisualGroupOrder(target.getSortorder());
        changed.add(group);
        return changed;
    }
}
