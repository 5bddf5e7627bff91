/*
 * Reports whether a name contains the word for bookmark in one of five languages. Matching is
 * case-sensitive, so "My Bookmark" gives false.
 */
package ixmetec.chronicbrowser.bookmark;

public class BookmarkHelper {

    public static boolean isBookmark(String bookmarkName) {
        return bookmarkName.contains("bookmark")
                || bookmarkName.contains("Marcador")
                || bookmarkName.contains("Marque-page")
                || bookmarkName.contains("Segnalibro")
                || bookmarkName.contains("Lesezeichen");
    }
}
