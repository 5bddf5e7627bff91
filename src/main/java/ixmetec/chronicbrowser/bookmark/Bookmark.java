/*
 * Base bookmark holding a date and a title, with bookmarkType set to BASE. Subclasses reassign the
 * package-visible bookmarkType in their constructors and may override isValid, which here accepts
 * every bookmark.
 */
package ixmetec.chronicbrowser.bookmark;

import java.io.Serializable;
import java.util.Objects;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public class Bookmark implements Serializable, BookmarkChecker {

    BookmarkType bookmarkType;
    private HistoryDate historyDate;
    private String title;

    public Bookmark(HistoryDate historyDate, String title) {
        this.historyDate = historyDate;
        this.title = title;
        bookmarkType = BookmarkType.BASE;
    }

    /**
     * Two bookmarks are equal when their class, date and title match. So List.remove in Bookmarks
     * drops the first entry with the same date and title, even if it is a different object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bookmark bookmark = (Bookmark) o;
        return Objects.equals(historyDate, bookmark.historyDate) && Objects.equals(title, bookmark.title);
    }

    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }

    /**
     * Returns null when no date is stored, otherwise the result of the date's getDate call rather
     * than the field itself.
     */
    public HistoryDate getHistoryDate() {
        if (historyDate == null)
            return null;
        return historyDate.getDate();
    }

    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        return "Bookmark{" +
                "historyDate=" + historyDate +
                ", title='" + title + '\'' +
                ", bookmarkType=" + bookmarkType +
                '}';
    }
}
