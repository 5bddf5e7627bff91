/*
 * Bookmark for an entry on the timeline, storing its type, wikiId and the vertical timeline
 * position, with type TIMELINE.
 */
package ixmetec.chronicbrowser.bookmark;

import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class TimelineBookmark extends Bookmark {

    private HistoryEntityType historyEntityType;
    private String wikiId;
    private float timelinePositionY;

    public TimelineBookmark(TimelineEntity timelineEntity, float positionY) {
        super(timelineEntity.getDate(), timelineEntity.getTitle());
        this.historyEntityType = timelineEntity.getHistoryEntityType();
        this.wikiId = timelineEntity.getWikiId();
        // The position is stored as given, with no range check.
        this.timelinePositionY = positionY;
        this.bookmarkType = BookmarkType.TIMELINE;
    }

    public BookmarkType getBookmarkType() {
        return this.bookmarkType;
    }

    public HistoryEntityType getHistoryEntityType() {
        return this.historyEntityType;
    }

    public float getTimelinePositionY() {
        return this.timelinePositionY;
    }

    public String getWikiId() {
        return this.wikiId;
    }

    /**
     * Only wikiId is required; a stored bookmark without one is dropped when BookmarkService loads
     * the set.
     */
    public boolean isValid() {
        return this.wikiId != null;
    }
}
