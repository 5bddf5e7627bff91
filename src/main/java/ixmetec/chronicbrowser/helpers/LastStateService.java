package ixmetec.chronicbrowser.helpers;

import com.google.gson.Gson;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.bookmark.Bookmarks;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Remembers the view that was shown last, as a bookmark in the preferences, so the next start
 * shows it again. It is kept per app type and language, like the bookmarks.
 */
public class LastStateService {

    public static final String LAST_STATE_KEY = "last_state";
    private final Gson gson = new Gson();

    private String getPreferenceName() {
        return LAST_STATE_KEY + "_" + VersionService.getAppType().toString() + "_"
                + AppProperties.getInstance().getAppLanguage();
    }

    /**
     * Stores the bookmark; null forgets the last state. Its typed list in Bookmarks keeps the
     * bookmark's class in the stored JSON.
     */
    public void saveLastState(Bookmark bookmark) {
        Bookmarks bookmarks = new Bookmarks();
        bookmarks.add(bookmark);
        PreferenceService.setPreferenceValue(getPreferenceName(), gson.toJson(bookmarks));
    }

    /**
     * The stored bookmark, or null when none is stored or it cannot be read.
     */
    public Bookmark loadLastState() {
        String json = PreferenceService.getPreferenceValue(getPreferenceName());
        if (json == null || json.isEmpty())
            return null;
        try {
            List<Bookmark> bookmarks = gson.fromJson(json, Bookmarks.class).getAllBookmarks();
            return bookmarks.isEmpty() ? null : bookmarks.get(0);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
