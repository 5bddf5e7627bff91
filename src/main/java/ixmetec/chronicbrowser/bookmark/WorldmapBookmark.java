/*
 * Bookmarks a world-map view. It keeps an identifier, map info text, its own MapPosition built
 * from the given centre and scale, and, when made from a MapEntity, that entity's
 * HistoryEntityType. The date and identifier also go to the superclass. isValid accepts it only
 * with an identifier, a date, and a position whose scale is set and above zero.
 */
package ixmetec.chronicbrowser.bookmark;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class WorldmapBookmark extends Bookmark {

    private MapPosition mapPosition;
    private HistoryEntityType historyEntityType;
    private String wikiId;
    private String mapInfo;

    /**
     * Takes no HistoryEntityType and leaves the HistoryEntityType unset.
     */
    public WorldmapBookmark(HistoryDate historyDate, String wikiId, MapPosition mapPosition, String mapInfo) {
        super(historyDate, wikiId);
        this.wikiId = wikiId;
        bookmarkType = BookmarkType.WORLDMAP;
        // A new MapPosition is built from the caller's values rather than keeping the caller's
        // instance. A null mapPosition throws NullPointerException here.
        this.mapPosition = new MapPosition(mapPosition.getCenterX(), mapPosition.getCenterY(), mapPosition.getScale());
        this.mapInfo = mapInfo;
    }

    public WorldmapBookmark(MapEntity mapEntity, MapPosition mapPosition, String mapInfo) {
        super(mapEntity.getDate(), mapEntity.getWikiId());
        this.wikiId = mapEntity.getWikiId();
        this.mapInfo = mapInfo;
        this.mapPosition = new MapPosition(mapPosition.getCenterX(), mapPosition.getCenterY(), mapPosition.getScale());
        historyEntityType = mapEntity.getHistoryEntityType();
        bookmarkType = BookmarkType.WORLDMAP;
    }

    @Override
    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }

    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    public String getWikiId() {
        return wikiId;
    }

    @Override
    public boolean isValid() {
        // The null check on getScale must come first, because the > 0 comparison would throw on a
        // null scale.
        return wikiId != null && mapPosition != null && mapPosition.getScale() != null && mapPosition.getScale() > 0 && getHistoryDate() != null;
    }
}
