/*
 * Stores all bookmarks as one JSON string in preferences, under a key built from the app type and
 * language, so each language keeps its own set. saveBookmarks writes with a plain Gson.
 * loadBookmarks reads with a second Gson whose registered deserializer picks the concrete
 * HistoryEntity class, then drops entries whose isValid is false. Unreadable data is removed from
 * preferences and replaced by an empty set.
 */
package ixmetec.chronicbrowser.bookmark;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;

public class BookmarkService {

    public static String BOOKMARKS_KEY = "all_bookmarks";
    private PreferenceService preferenceService;
    private Gson gsonWriter;
    private Gson gsonReader;
    private AppProperties appProperties;

    public BookmarkService(PreferenceService _preferenceService, AppProperties appProperties) {
        this.appProperties = appProperties;

        final GsonBuilder builder = new GsonBuilder();
        // Field initializers run before the constructor body, so typeAdapter is already set here
        // although it is declared further down.
        builder.registerTypeAdapter(HistoryEntity.class, typeAdapter);
        gsonReader = builder.create();
        gsonWriter = new Gson();
        preferenceService = _preferenceService;
    }

    private String getPreferrenceName(AppProperties appProperties) {
        // For language "de" the key reads all_bookmarks_<app type>_de. A different format would
        // not find bookmarks saved under the old key.
        return BOOKMARKS_KEY + "_" + VersionService.getAppType().toString() + "_" + appProperties.getAppLanguage();
    }

    private void validateBookmarks(Bookmarks bookmarks) {
        List<Bookmark> allBookmarks = bookmarks.getAllBookmarks();
        // The loop walks the new list returned by getAllBookmarks, so removing from bookmarks
        // inside it does not disturb the iteration.
        for (Bookmark b : allBookmarks) {
            if (!b.isValid())
                bookmarks.remove(b);
        }
    }

    public List<Bookmark> convertOldBookmarks(List<Object> oldBookmarks) {
        return Collections.emptyList();
    }

    public Bookmarks loadBookmarks() {
        String preferenzName = getPreferrenceName(appProperties);
        try {
            String bookmarksJSON = PreferenceService.getPreferenceValue(preferenzName);

            // A missing or empty stored value yields an empty set without parsing.
            if ((bookmarksJSON == null) || bookmarksJSON.isEmpty())
                return new Bookmarks();

            Bookmarks bookmarks = gsonReader.fromJson(bookmarksJSON, Bookmarks.class);
            validateBookmarks(bookmarks);
            return bookmarks;
        } catch (Exception e) {
            preferenceService.clear(preferenzName);
            return new Bookmarks();
        }
    }

    public void saveBookmarks(Bookmarks bookmarks) {
        String bookmarksJSON = gsonWriter.toJson(bookmarks);
        String preferenzName = getPreferrenceName(appProperties);
        PreferenceService.setPreferenceValue(preferenzName, bookmarksJSON);
    }

    public JsonDeserializer<HistoryEntity> typeAdapter = new JsonDeserializer<HistoryEntity>() {
        // Reads the JSON twice: first only its historyEntityType, into EntityIdentifier, then into
        // the matching Theme, Event or Phase. Any other type yields null. The inner Gson is plain,
        // so it does not apply this adapter again.
        public HistoryEntity deserialize(JsonElement json,
                                         Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Gson g = new Gson();
            EntityIdentifier entityIdentifier = g.fromJson(json, EntityIdentifier.class);

            if ((entityIdentifier).getHistoryEntityType() == HistoryEntityType.MAPTHEME) {
                return g.fromJson(json, Theme.class);
            } else if ((entityIdentifier).getHistoryEntityType() == HistoryEntityType.EVENT) {
                return g.fromJson(json, Event.class);
            } else if ((entityIdentifier).getHistoryEntityType() == HistoryEntityType.PHASE) {
                return g.fromJson(json, Phase.class);
            }

            return null;
        }
    };

    /**
     * Holds only the type tag; Gson skips the other JSON fields when filling it.
     */
    class EntityIdentifier {

        HistoryEntityType historyEntityType;

        public EntityIdentifier() {

        }

        public HistoryEntityType getHistoryEntityType() {
            return historyEntityType;
        }

        public void setHistoryEntityType(HistoryEntityType historyEntityType) {
            this.historyEntityType = historyEntityType;
        }

    }
}
