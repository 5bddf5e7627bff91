/*
 * Bookmark kinds; each subclass sets its own, and the base class uses BASE.
 */
package ixmetec.chronicbrowser.bookmark;

public enum BookmarkType {
    BASE,
    WORLDMAP,
    TIMELINE,
    TEXT,
    CHRONOLOGY
}
