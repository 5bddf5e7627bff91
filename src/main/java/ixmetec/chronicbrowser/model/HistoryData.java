/*
 * Holds the loaded history model in static lists shared by every caller: all events, the events
 * placed on the timeline, phases, summary events, history groups and visual groups. Setters store
 * the given lists without copying, and getters hand back the same objects, so callers and the sort
 * methods change shared state directly. Lookups scan these lists linearly by wikiId, name or
 * order, and index accessors clamp out-of-range indexes to the nearest end. getHistoryEntity
 * routes a wikiId to the event, phase, map or summary lookups.
 */
package ixmetec.chronicbrowser.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timelinearranger.EventPhaseRelation;
import ixmetec.chronicbrowser.worldmap.MapData;

public class HistoryData {

    public final static int MIN_DEMO_YEAR = 1600;
    public final static int MAX_DEMO_YEAR = 1800;

    /**
     * Empties the current events list in place, which also empties the list object last passed to
     * setEvents, since that object is kept rather than copied.
     */
    public static void clearEvents() {
        events.clear();
    }

    public static void clearEventsInTimeline() {
        eventsintimeline.clear();
    }

    public static void clearPhases() {
        phases.clear();
    }

    public static List<HistoryEntity> getChronologyEvents() {
        return chronologyEvents;
    }

    public static Event getEvent(int iIndex) {
        return HistoryData.getEvent(iIndex, HistoryData.getEvents());

    }

    /**
     * Clamps the index instead of throwing: with three events, index 5 returns the third and -1
     * returns the first. Only an empty list yields null.
     */
    public static Event getEvent(int iIndex, List<Event> se) {


        if (se.isEmpty())
            return null;
        if (iIndex > se.size() - 1)
            return se.get(se.size() - 1);

        if (iIndex < 0)
            return se.get(0);
        return se.get(iIndex);
    }

    /**
     * Returns the first event whose wikiId matches exactly, or null; later duplicates are never
     * reached.
     */
    public static Event getEvent(String sWikiid) {


        for (Event event : getEvents())
            if (event.getWikiId().equals(sWikiid))
                return event;
        return null;
    }

    /**
     * Matches with Event.equals, so wikiId, title and date must all agree rather than object
     * identity; returns -1 when absent.
     */
    public static int getEventIndex(Event event, List<Event> events) {

        for (int num = 0; num < events.size(); num++) {

            if (events.get(num).equals(event))
                return num;
        }
        return -1;

    }

    public static int getEventSize() {
        return HistoryData.events != null ? HistoryData.events.size() : 0;
    }

    /**
     * The null check covers setEvents(null): a fresh empty list is returned but not stored, so
     * adding to it changes nothing.
     */
    public static List<Event> getEvents() {

        return HistoryData.events != null ? HistoryData.events : new ArrayList<>();
    }

    public static List<Event> getEventsIntimeline() {
        return eventsintimeline;
    }

    /**
     * Same clamping as getEvent: an index past the end gives the last entity and a negative one
     * gives the first.
     */
    public static HistoryEntity getHistoryEntity(int index, List<HistoryEntity> historyEntityList) {
        if (historyEntityList.isEmpty())
            return null;
        if (index > historyEntityList.size() - 1)
            return historyEntityList.get(historyEntityList.size() - 1);

        if (index < 0)
            return historyEntityList.get(0);
        return historyEntityList.get(index);
    }

    /**
     * Tries events first, then phases, then map themes, and returns the first hit, so a wikiId
     * present in several kinds resolves to the event. Map sites and summary events are not
     * searched here, unlike in the typed overload.
     */
    public static HistoryEntity getHistoryEntity(String wikiid) {
        HistoryEntity historyEntity = HistoryData.getEvent(wikiid);
        if (historyEntity != null)
            return historyEntity;
        historyEntity = HistoryData.getPhase(wikiid);
        if (historyEntity != null)
            return historyEntity;
        MapData.getInstance();
        historyEntity = MapData.getThemeByWikiid(wikiid);
        if (historyEntity != null)
            return historyEntity;
        return null;
    }
    /**
     * get entity by type
     * @param wikiid identifier for entity
     * @param historyEntityType type of the entity
     */
    public static HistoryEntity getHistoryEntity(String wikiid, HistoryEntityType historyEntityType) {
        // Returns null for a missing wikiId or type, and for any type the switch has no case for.
        if (wikiid == null || historyEntityType == null)
            return null;
        switch(historyEntityType) {
            case EVENT:
                return HistoryData.getEvent(wikiid);
            case MAPSITE:
                return MapData.getFirstSiteByWikiId(wikiid);
            case MAPTHEME:
                return MapData.getThemeByWikiid(wikiid);
            case PHASE:
                return HistoryData.getPhase(wikiid);
            case SUMMARYEVENT:
                return HistoryData.getSummaryEventByWikiid(wikiid);
            case WIKIPEDIAREFERENCE:
                // Builds a new entity on each call rather than looking one up. The wikiId is
                // passed as is and again with underscores turned to spaces, e.g.
                // 'Thirty_Years_War' also gives 'Thirty Years War'.
                return new WikipediaEntity(wikiid, wikiid.replace("_", " "), null);
        }
        return null;
    }

    public static int getHistoryEntityIndex(HistoryEntity historyEntity, List<HistoryEntity> historyEntityList) {

        for (int num = 0; num < historyEntityList.size(); num++) {

            if (historyEntityList.get(num).equals(historyEntity))
                return num;
        }
        return -1;

    }

    /**
     * Skips groups without a name, so a null argument never matches; otherwise the first group
     * with the exact name wins.
     */
    public static HistoryGroup getHistoryGroupByName(String groupName) {

        for (HistoryGroup hg : HistoryData.getHistoryGroups()) {
            if (hg.getHistoryGroupName() == null)
                continue;
            if (hg.getHistoryGroupName().equals(groupName))
                return hg;
        }
        return null;
    }

    /**
     * Finds the group at a given position, where both displayOrder and visualGroupOrder must
     * match.
     */
    public static HistoryGroup getHistoryGroupOrder(int displayorder, int visualgrouporder) {

        for (HistoryGroup hg : HistoryData.getHistoryGroups()) {
            if (hg.getDisplayOrder() == displayorder && hg.getVisualGroupOrder() == visualgrouporder)
                return hg;
        }
        return null;
    }

    public static List<HistoryGroup> getHistoryGroups() {
        return historyGroups;
    }

    /**
     * Collects, in list order, every group whose visual group name equals the argument; each
     * group's visual group name must be non-null.
     */
    public static List<HistoryGroup> getHistoryGroupsByVisualGroup(String visualgroupname) {
        List<HistoryGroup> result = new ArrayList<>();
        for (HistoryGroup hg : HistoryData.getHistoryGroups()) {

            if (hg.getVisualGroupName().equals(visualgroupname))
                result.add(hg);
        }
        return result;
    }

    /**
     * Builds a new map sorted by wikiId. When two events share a wikiId, the later one in the list
     * replaces the earlier. It reads the events field directly, so unlike getEvents it needs that
     * field to be non-null.
     */
    public static SortedMap<String, Event> getIndexEvents() {
        SortedMap<String, Event> eventsindex = new TreeMap<>();

        for (Event event : events)
            eventsindex.put(event.getWikiId(), event);
        return (eventsindex);
    }

    /**
     * Returns the highest displayOrder within the named visual group, e.g. orders 0, 2 and 1 give
     * 2, or -1 when no group belongs to it.
     */
    public static int getMaxHistoryGroupOrder(String szVisualgroup) {

        int max = -1;
        for (HistoryGroup hg : HistoryData.historyGroups) {
            if (!hg.getVisualGroupName().equals(szVisualgroup))
                continue;

            int horder = hg.getDisplayOrder();

            if (horder > max)
                max = horder;
        }
        return max;
    }

    /**
     * Returns -1 when there are no visual groups.
     */
    public static int getMaxVisualGroupOrder() {

        int max = -1;
        for (VisualGroup vg : HistoryData.visualGroups) {

            if (vg.getSortorder() > max)
                max = vg.getSortorder();
        }
        return max;
    }

    public static List<Event> getOverviewsOnly() {

        List<Event> result = new ArrayList<>();
        for (Event e : HistoryData.getEvents()) {
            if (e.isOverview())
                result.add(e);
        }
        return result;
    }


    /**
     * Clamps like getEvent: an out-of-range index returns the first or last phase, and an empty
     * list returns null.
     */
    public static Phase getPhase(int iIndex) {

        if (HistoryData.phases.isEmpty())
            return null;
        if (iIndex > HistoryData.phases.size() - 1)
            return HistoryData.phases.get(HistoryData.phases.size() - 1);
        if (iIndex < 0)
            return HistoryData.phases.get(0);
        return HistoryData.phases.get(iIndex);
    }

    public static Phase getPhase(String sWikiId) {

        for (Phase sp : HistoryData.getPhases())
            if (sp.getWikiId().equals(sWikiId))
                return sp;
        return null;
    }

    public static int getPhaseSize() {

        return HistoryData.phases != null ? HistoryData.phases.size() : 0;
    }

    public static List<Phase> getPhases() {

        return HistoryData.phases != null ? HistoryData.phases : new ArrayList<Phase>();
    }

    /**
     * Sorts the shared phase list itself and returns that same list, so every holder sees the new
     * order. Phases whose group name matches no HistoryGroup come first, and the rest follow
     * HistoryGroup.compareTo. Collections.sort is stable, so phases of the same group keep their
     * earlier relative order.
     */
    public static List<Phase> getPhasesSortedByGroups() {
        if (HistoryData.phases == null)
            return new ArrayList<Phase>();

        // hier nach Gruppe sortieren
        Collections.sort(HistoryData.phases, new Comparator<Phase>() {

            public int compare(Phase a, Phase b) {
                HistoryGroup hga = HistoryData.getHistoryGroupByName(a.getGroupName());
                HistoryGroup hgb = HistoryData.getHistoryGroupByName(b.getGroupName());

                if (hga == null && hgb == null)
                    return 0;
                if (hga == null)
                    return -1;
                if (hgb == null)
                    return 1;
                return hga.compareTo(hgb);
            }
        });

        return HistoryData.phases;

    }

    /**
     * Matches wikiId ignoring case, unlike the other lookups here, which compare exactly.
     */
    public static HistoryEntity getSummaryEventByWikiid(String wikiid) {
        for (SummaryEvent summaryEvent : getSummaryEvents())
            if (summaryEvent.getWikiId().equalsIgnoreCase(wikiid))
                return summaryEvent;
        return null;
    }

    public static List<SummaryEvent> getSummaryEvents() {
        return summaryEvents;
    }

    /**
     * Parses year and month from strings, and month 0 selects the whole year. For example, '1789'
     * with '0' returns every summary event dated 1789, while '1789' with '7' keeps only those with
     * month 7. Any exception, including a non-numeric argument, yields an immutable empty list.
     */
    public static List<SummaryEvent> getSummaryEvents(String szYear, String szMonth) {
        List<SummaryEvent> res = new ArrayList<>();
        try {
            int iYear = Integer.parseInt(szYear);
            int iMonth = Integer.parseInt(szMonth);

            for (SummaryEvent se : getSummaryEvents()) {
                if (se.getDate().getYear() != iYear)
                    continue;
                if (iMonth == 0)
                    res.add(se);
                else if (iMonth == se.getDate().getMonth())
                    res.add(se);
            }
        } catch (Exception e) {
            return Collections.emptyList();
        }
        return res;
    }

    /**
     * Pairs each timeline event with the phase named by its phase field. Events are skipped when
     * that field is empty, holds the literal 'anzeigen', or names a wikiId that getPhase cannot
     * find.
     */
    public static List<EventPhaseRelation> getTimelineEventsWithPhases() {
        List<EventPhaseRelation> result = new ArrayList<>();

        for (Event event : eventsintimeline) {

            if (!event.getPhase().isEmpty() && !event.getPhase().equals("anzeigen")) {
                Phase phase = HistoryData.getPhase(event.getPhase());
                if (phase != null)
                    result.add(new EventPhaseRelation(event, phase));
            }
        }

        return result;
    }

    public static VisualGroup getVisualGroupByName(String visualgroupname) {
        for (VisualGroup vg : HistoryData.getVisualGroups()) {

            if (vg.getVisualGroupName().equals(visualgroupname))
                return vg;
        }
        return null;
    }

    public static VisualGroup getVisualGroupByOrder(int iorder) {
        for (VisualGroup vg : HistoryData.getVisualGroups()) {

            if (vg.getSortorder() == iorder)
                return vg;
        }
        return null;
    }

    private static List<VisualGroup> getVisualGroups() {
        return visualGroups;
    }

    public static void setAlPhases(List<Phase> alPhases) {
        HistoryData.phases = alPhases;
    }

    public static void setEvents(List<Event> eventlist) {
        HistoryData.events = eventlist;
    }

    public static void setEventsinTimeline(List<Event> alEventsTimeline) {
        HistoryData.eventsintimeline = alEventsTimeline;
    }

    /**
     * Clears the previous list in place before storing the new one, so any other holder of the old
     * list sees it emptied; the new list is kept without copying.
     */
    public static void setHistoryGroups(List<HistoryGroup> listhg) {


        if (HistoryData.historyGroups != null)
            HistoryData.historyGroups.clear();
        HistoryData.historyGroups = listhg;

    }

    public static void setSummaryEvents(List<SummaryEvent> summaryEvents) {
        HistoryData.summaryEvents = summaryEvents;
    }

    public static void setVisualGroups(List<VisualGroup> listvg) {
        visualGroups = listvg;
    }

    /**
     * Sorts the shared timeline list by ascending displayRow, with wikiId breaking ties so events
     * in one row get a fixed order.
     */
    public static void sortEventsInTimelineToDisplayRow() {
        Collections.sort(eventsintimeline, new Comparator<Event>() {

            public int compare(Event a, Event b) {
                if (a.getDisplayRow() == b.getDisplayRow())
                    return a.getWikiId().compareTo(b.getWikiId());
                return a.getDisplayRow() < b.getDisplayRow() ? -1 : 1;
            }
        });
    }

    /**
     * Events whose group name matches no HistoryGroup sort first. The rest sort by the group's
     * displayOrder only, not its visual group order. wikiId breaks ties within one order and among
     * the ungrouped events.
     */
    public static void sortEventsInTimelineToHistoryGroups() {
        // hier nach Gruppe sortieren
        Collections.sort(eventsintimeline, new Comparator<Event>() {

            public int compare(Event a, Event b) {
                HistoryGroup hga = HistoryData.getHistoryGroupByName(a.getGroupName());
                HistoryGroup hgb = HistoryData.getHistoryGroupByName(b.getGroupName());
                if (hga == null && hgb == null)
                    return a.getWikiId().compareTo(b.getWikiId());
                if (hga == null)
                    return -1;
                if (hgb == null)
                    return 1;
                int iorda = hga.getDisplayOrder();
                int iordb = hgb.getDisplayOrder();
                if (iorda == iordb)
                    return a.getWikiId().compareTo(b.getWikiId());
                return iorda >= iordb ? 1 : -1;

            }
        });
    }

    /**
     * Returns false when no events are loaded, or when any event whose title starts with the given
     * prefix is dated before MAX_DEMO_YEAR. Otherwise it returns true, including when no title
     * matches.
     */
    public static boolean validateEvents() {
        if (HistoryData.getEventSize() == 0)
            return false;
        for (Event e : HistoryData.events) {

            if (!e.getTitle().startsWith("Nicolae Ceau"))
                continue;
            if (e.getYear() < HistoryData.MAX_DEMO_YEAR)
                return false;
        }
        return true;
    }

    private static List<Event> events = new ArrayList<>();

    private static List<HistoryEntity> chronologyEvents = new ArrayList<>();
    private static List<SummaryEvent> summaryEvents = new ArrayList<>();

    private static List<Phase> phases = new ArrayList<>();
    private static List<HistoryGroup> historyGroups = new ArrayList<>();

    private static List<VisualGroup> visualGroups = new ArrayList<>();
    /**
     * Kept separate from events: the timeline sorts and getTimelineEventsWithPhases work on this
     * list, so it must be filled through setEventsinTimeline first.
     */
    private static List<Event> eventsintimeline = new ArrayList<>();


}
