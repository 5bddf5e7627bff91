/*
 * Holds bookmarks in one list per subclass, so Gson can rebuild each entry as its list's declared
 * element type when BookmarkService loads them. add and remove route a bookmark to its list by
 * type. getAllBookmarks merges the lists into a new, date-sorted list.
 */
package ixmetec.chronicbrowser.bookmark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public class Bookmarks implements Serializable {

    private List<TimelineBookmark> timelineBookmarks;
    private List<WorldmapBookmark> worldmapBookmarks;
    private List<TextBookmark> textBookmarks;
    private List<ChronologyBookmark> chronologyBookmarks;
    private List<Bookmark> otherBookmarks;

    public Bookmarks() {
        this.timelineBookmarks = new ArrayList<>();
        this.worldmapBookmarks = new ArrayList<>();
        this.textBookmarks = new ArrayList<>();
        this.chronologyBookmarks = new ArrayList<>();
        this.otherBookmarks = new ArrayList<>();
    }

    public void add(Bookmark bookmark) {
        if (bookmark instanceof TimelineBookmark) {
            this.timelineBookmarks.add((TimelineBookmark) bookmark);
        } else if (bookmark instanceof WorldmapBookmark) {
            this.worldmapBookmarks.add((WorldmapBookmark) bookmark);
        } else if (bookmark instanceof TextBookmark) {
            this.textBookmarks.add((TextBookmark) bookmark);
        } else if (bookmark instanceof ChronologyBookmark) {
            this.chronologyBookmarks.add((ChronologyBookmark) bookmark);
        } else if (bookmark instanceof Bookmark) {
            this.otherBookmarks.add(bookmark);
        }
    }

    public List<Bookmark> getAllBookmarks() {
        // A new list each call, so changing it does not change the stored lists.
        List<Bookmark> allBookmarks = new ArrayList<>();
        allBookmarks.addAll(this.timelineBookmarks);
        allBookmarks.addAll(this.worldmapBookmarks);
        allBookmarks.addAll(this.textBookmarks);
        allBookmarks.addAll(this.chronologyBookmarks);
        allBookmarks.addAll(this.otherBookmarks);

        // Sorts by ascending date with undated bookmarks last, e.g. 1914, none, 1789 gives 1789,
        // 1914, none. The sort is stable, so equal dates keep the order timeline, world map, text,
        // chronology, other.
        Collections.sort(allBookmarks, (bookmark1, bookmark2) -> {
            HistoryDate historyDate1 = bookmark1.getHistoryDate();
            HistoryDate historyDate2 = bookmark2.getHistoryDate();
            if (historyDate1 == null)
                return historyDate2 == null ? 0 : 1;

            if (historyDate2 == null)
                return -1;

            return historyDate1.compareTo(historyDate2);
        });
        return allBookmarks;
    }

    public void remove(Bookmark bookmark) {
        // List.remove uses Bookmark.equals, so the first entry in that list with the same date and
        // title is removed. Nothing happens if none matches, and a null argument is ignored.
        if (bookmark instanceof TimelineBookmark) {
            this.timelineBookmarks.remove(bookmark);
        } else if (bookmark instanceof WorldmapBookmark) {
            this.worldmapBookmarks.remove(bookmark);
        } else if (bookmark instanceof TextBookmark) {
            this.textBookmarks.remove(bookmark);
        } else if (bookmark instanceof ChronologyBookmark) {
            this.chronologyBookmarks.remove(bookmark);
        } else if (bookmark instanceof Bookmark) {
            otherBookmarks.remove(bookmark);
        }
    }
}
