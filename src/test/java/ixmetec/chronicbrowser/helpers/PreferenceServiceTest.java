/*
 * Checks that values written through PreferenceService are still there for service objects created
 * later, as on a new start. Bookmarks saved by a BookmarkService come back for the same language
 * but not for another. Unparsable bookmark text is deleted and read as no bookmarks. The source
 * type and online update date saved together are read by a later PreferenceService. Each test
 * changes the shared AppProperties singleton, so the After method sets it back to English before
 * the next test.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.bookmark.BookmarkService;
import ixmetec.chronicbrowser.bookmark.Bookmarks;
import ixmetec.chronicbrowser.bookmark.TimelineBookmark;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.version.VersionService;

/** What the preferences keep between starts: bookmarks, the content source and the online update date. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceServiceTest {

    /**
     * The singleton whose app type and language decide which preference key the bookmark services
     * read and write.
     */
    private final AppProperties appProperties = AppProperties.getInstance();

    @After
    public void backToEnglish() {
        appProperties.resetProperties(VersionService.getAppType(), "en");
    }

    /**
     * Resetting the properties first means the new BookmarkService uses this language in its key.
     * A fresh PreferenceService on each call is like a new start.
     */
    private BookmarkService bookmarkService(String language) {
        appProperties.resetProperties(VersionService.getAppType(), language);
        return new BookmarkService(new PreferenceService(appProperties), appProperties);
    }

    @Test
    public void bookmarksAreReadBackPerLanguage() {
        Event event = Event.setDateOnlyForTests(new HistoryDate(1815, 6, 18));
        event.setWikiId("Battle_of_Waterloo");
        event.setTitle("Battle of Waterloo");
        Bookmarks bookmarks = new Bookmarks();
        bookmarks.add(new TimelineBookmark(event, 120f));
        bookmarkService("en").saveBookmarks(bookmarks);

        List<Bookmark> loaded = bookmarkService("en").loadBookmarks().getAllBookmarks();
        assertEquals(1, loaded.size());
        TimelineBookmark bookmark = (TimelineBookmark) loaded.get(0);
        assertEquals("Battle_of_Waterloo", bookmark.getWikiId());
        assertEquals(120f, bookmark.getTimelinePositionY(), 0f);
        assertEquals(new HistoryDate(1815, 6, 18), bookmark.getHistoryDate());

        // German uses a different key, so the English bookmark is not found and an empty list
        // comes back, not null.
        assertTrue(bookmarkService("de").loadBookmarks().getAllBookmarks().isEmpty());
    }

    @Test
    public void unreadableBookmarksAreClearedAndGiveNone() {
        BookmarkService service = bookmarkService("en");
        // Builds the key the English service reads: BOOKMARKS_KEY, the app type and the language,
        // joined by underscores.
        String key = BookmarkService.BOOKMARKS_KEY + "_" + VersionService.getAppType() + "_en";
        // The JSON object is never closed, so parsing fails and the service should give no
        // bookmarks and remove the stored value.
        PreferenceService.setPreferenceValue(key, "{\"timelineBookmarks\": 7");
        assertTrue(service.loadBookmarks().getAllBookmarks().isEmpty());
        assertNull(PreferenceService.getPreferenceValue(key));
    }

    @Test
    public void onlineDownloadKeepsItsSourceTypeAndDateForTheNextStart() throws Exception {
        PreferenceService preferenceService = new PreferenceService(appProperties);
        assertEquals(SourceType.UNDEFINED, preferenceService.getSourceType());
        assertNull(preferenceService.getLastOnlineUpdateDate());

        // as UpdateContentService does after the online data is unpacked
        appProperties.setSourceType(SourceType.ONLINE);
        // Fixed epoch milliseconds, so the Date read back can be compared with equals.
        Date downloaded = new Date(1_700_000_000_000L);
        try {
            // Saved while the properties report ONLINE; the new service below reads ONLINE, which
            // shows the source type is stored with the date.
            new PreferenceService(appProperties).saveLastOnlineUpdateDate(downloaded);
        } finally {
            // Resetting in finally keeps the singleton at UNDEFINED, so the ONLINE read below can
            // only come from the stored preference.
            appProperties.setSourceType(SourceType.UNDEFINED);
        }

        PreferenceService nextStart = new PreferenceService(appProperties);
        assertEquals(SourceType.ONLINE, nextStart.getSourceType());
        assertEquals(downloaded, nextStart.getLastOnlineUpdateDate());

        // wiping the data
        nextStart.saveSourceType(SourceType.UNDEFINED);
        // A new service reads UNDEFINED again, so saveSourceType overwrote the stored value.
        assertEquals(SourceType.UNDEFINED, new PreferenceService(appProperties).getSourceType());
    }
}
