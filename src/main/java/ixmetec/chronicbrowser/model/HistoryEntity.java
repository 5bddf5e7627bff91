/*
 * Common contract for items HistoryData returns by wikiId, such as events, phases and summary
 * events, giving each a title, date, group, image, type and click flag.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public interface HistoryEntity {
    /**
     * copy values from other entity
     */
    void copy(HistoryEntity event);

    HistoryDate getDate();

    String getGroupName();

    HistoryEntityType getHistoryEntityType();

    String getImageName();

    String getTitle();

    String getWikiId();

    boolean isClickable();

    void setTitle(String title);

    void setWikiId(String wikiId);

    String toString();
}
