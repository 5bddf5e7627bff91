/*
 * Common contract for reporting a bookmark's kind and whether it is valid.
 */
package ixmetec.chronicbrowser.bookmark;

public interface BookmarkChecker {

    BookmarkType getBookmarkType();

    boolean isValid();
}
