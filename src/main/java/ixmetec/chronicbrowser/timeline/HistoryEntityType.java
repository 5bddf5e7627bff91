package ixmetec.chronicbrowser.timeline;

import ixmetec.chronicbrowser.model.HistoryEntity;

/**
 * The kind of a history entity. The names are stored in cached events and phases and in
 * bookmarks, so they must not change.
 */
public enum HistoryEntityType {
    EVENT,
    PHASE,
    MAPTHEME,
    MAPSITE,
    MAPPOSTITIONS,
    SUMMARYEVENT,
    WIKIPEDIAREFERENCE,
    DUMMY;

    public static boolean isEvent(HistoryEntity historyEntity) {
        return historyEntity != null && historyEntity.getHistoryEntityType() == EVENT;
    }

    public static boolean isMapthem(HistoryEntity historyEntity) {
        return historyEntity != null && historyEntity.getHistoryEntityType() == MAPTHEME;
    }

    public static boolean isSummaryevent(HistoryEntity historyEntity) {
        return historyEntity != null && historyEntity.getHistoryEntityType() == SUMMARYEVENT;
    }
}
