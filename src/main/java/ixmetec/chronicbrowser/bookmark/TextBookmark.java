/*
 * Bookmark for a position in an entity's text, storing the entity type, wikiId, a vertical text
 * position and a section, with type TEXT. Its is-methods test the stored type, which
 * BookmarkListAdapter uses to pick a date label.
 */
package ixmetec.chronicbrowser.bookmark;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class TextBookmark extends Bookmark {

    private HistoryEntityType historyEntityType;
    private String wikiId;
    private int textPosY;
    private int section;

    public TextBookmark(HistoryEntity historyEntity, int textPosY, int section) {
        super(historyEntity.getDate(), historyEntity.getTitle());
        this.historyEntityType = historyEntity.getHistoryEntityType();
        this.wikiId = historyEntity.getWikiId();
        this.textPosY = textPosY;
        this.section = section;
        bookmarkType = BookmarkType.TEXT;
    }

    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }

    public HistoryEntityType getHistoryEntityType() {
        return this.historyEntityType;
    }

    public int getSection() {
        return this.section;
    }

    public int getTextPosY() {
        return this.textPosY;
    }

    public String getWikiId() {
        return wikiId;
    }

    public boolean isEvent() {
        return this.historyEntityType == HistoryEntityType.EVENT;
    }

    public boolean isMapTheme() {
        return this.historyEntityType == HistoryEntityType.MAPTHEME;
    }

    public boolean isPhase() {
        return this.historyEntityType == HistoryEntityType.PHASE;
    }

    public boolean isSite() {
        return this.historyEntityType == HistoryEntityType.MAPSITE;
    }

    /**
     * Loaded bookmarks without a type or wikiId fail this check and are dropped by
     * BookmarkService.loadBookmarks. Ones built by the constructor pass as long as the entity
     * supplied both.
     */
    public boolean isValid() {
        return (this.historyEntityType != null) && (this.wikiId != null);
    }

    public boolean isWikipediaReference() {
        return this.historyEntityType == HistoryEntityType.WIKIPEDIAREFERENCE;
    }
}
