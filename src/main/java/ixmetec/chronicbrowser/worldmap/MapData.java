package ixmetec.chronicbrowser.worldmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.model.WikiReference;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;

/**
 * The map data of the loaded content: themes, world objects, sites, corrections, wiki references,
 * the map events and the index of the theme cache tiles, plus the queues of map objects that
 * LoadMapObjectsTaskNew loads in the background. The queues are filled on the UI thread and
 * emptied by the task, so they are synchronized lists.
 */
public class MapData {
    private static final MapData instance = new MapData();
    private static final List<Theme> themes = Collections.synchronizedList(new ArrayList<Theme>());

    private final List<Theme> alGeoThemes = Collections.synchronizedList(new ArrayList<Theme>());
    private final List<Correction> corrections = new ArrayList<Correction>();
    private final List<Correction> colorCorrections = new ArrayList<Correction>();
    private final List<MapDef> geoRivers = new ArrayList<MapDef>();
    private final List<Site> mapSites = new ArrayList<Site>();
    private final List<WikiReference> wikireferences = new ArrayList<WikiReference>();
    private final List<MapDef> worldObjects = new ArrayList<MapDef>();
    private final List<ThemeCacheIndex> themeCacheIndex = Collections.synchronizedList(new ArrayList<ThemeCacheIndex>());

    private final List<Theme> loadThemelist = Collections.synchronizedList(new ArrayList<Theme>());
    private final List<ThemeCacheIndex> loadThemeCacheList = Collections.synchronizedList(new ArrayList<ThemeCacheIndex>());
    private final List<Theme> loadGeoThemelist = Collections.synchronizedList(new ArrayList<Theme>());
    private final List<ThemeCacheIndex> loadGeoCacheList = Collections.synchronizedList(new ArrayList<ThemeCacheIndex>());
    private final List<ThemeCacheIndex> loadWorldCacheList = Collections.synchronizedList(new ArrayList<ThemeCacheIndex>());
    private final List<ThemeCacheIndex> loadWorldCacheList_Prio2 = Collections.synchronizedList(new ArrayList<ThemeCacheIndex>());
    private final List<MapDef> loadBorderslist = Collections.synchronizedList(new ArrayList<MapDef>());
    private final List<MapDef> loadMaplist = Collections.synchronizedList(new ArrayList<MapDef>());
    private final List<MapDef> loadTextlist = Collections.synchronizedList(new ArrayList<MapDef>());
    private final List<MapDef> loadWorldlist = Collections.synchronizedList(new ArrayList<MapDef>());

    private List<MapEvent> mapEvents = new ArrayList<MapEvent>();
    private Map<Event, Integer> mapEventIndex = new HashMap<Event, Integer>();

    private boolean blegend = false;
    private boolean historicalNames = true;
    private volatile boolean bLoadMapObjectsTaskrunning = false;
    private String loadStatus = "";
    private float pixelPerInch;
    private float fLat, fLong;
    private float targetLocationLat, targetLocationLong;

    private MapData() {
    }

    public static MapData getInstance() {
        return instance;
    }

    public static List<Theme> getThemes() {
        return themes;
    }

    /**
     * The theme of that name among the country and the geo themes, or null.
     */
    public static Theme getTheme(String themeName) {
        for (Theme theme : allThemes()) {
            if (theme.getThemeName().equals(themeName)) {
                return theme;
            }
        }
        return null;
    }

    public static Theme getThemeByWikiid(String wikiId) {
        for (Theme theme : allThemes()) {
            if (theme.getWikiId() != null && theme.getWikiId().equals(wikiId)) {
                return theme;
            }
        }
        return null;
    }

    private static List<Theme> allThemes() {
        List<Theme> all = new ArrayList<Theme>(themes);
        all.addAll(instance.alGeoThemes);
        return all;
    }

    public static Site getFirstSiteByWikiId(String wikiId) {
        for (Site site : instance.mapSites) {
            if (site.getWikiId().equals(wikiId)) {
                return site;
            }
        }
        return null;
    }

    /**
     * Index of the event in the map events, or -1.
     */
    public static int getEventIndex(Event event) {
        Integer index = instance.mapEventIndex.get(event);
        return index == null ? -1 : index;
    }

    /**
     * The event of the map event at that index; an index before the first or after the last gives
     * the first or the last.
     */
    public static Event getEvent(int index) {
        List<MapEvent> events = instance.mapEvents;
        int bounded = Math.max(0, Math.min(index, events.size() - 1));
        return events.get(bounded).getEvent();
    }

    public static boolean validCoords(Event event) {
        return WorldMapHelperNew.isValidLocation(event.getFlat(), event.getFlong());
    }

    public boolean validCoords(float lat, float lng) {
        return WorldMapHelperNew.isValidLocation(lat, lng);
    }

    public List<Theme> getAlGeoThemes() {
        return alGeoThemes;
    }

    public List<Correction> getCorrections() {
        return corrections;
    }

    public List<MapDef> getGeoRivers() {
        return geoRivers;
    }

    public List<Site> getMapSites() {
        return mapSites;
    }

    public List<WikiReference> getWikireferences() {
        return wikireferences;
    }

    public List<MapDef> getWorldObjects() {
        return worldObjects;
    }

    public List<ThemeCacheIndex> getThemeCacheIndex() {
        return themeCacheIndex;
    }

    public List<Theme> getLoadThemelist() {
        return loadThemelist;
    }

    public List<ThemeCacheIndex> getLoadThemeCacheList() {
        return loadThemeCacheList;
    }

    public List<Theme> getLoadGeoThemelist() {
        return loadGeoThemelist;
    }

    public List<ThemeCacheIndex> getLoadGeoCacheList() {
        return loadGeoCacheList;
    }

    public List<ThemeCacheIndex> getLoadWorldCacheList() {
        return loadWorldCacheList;
    }

    public List<ThemeCacheIndex> getLoadWorldCacheList_Prio2() {
        return loadWorldCacheList_Prio2;
    }

    public List<MapDef> getLoadBorderslist() {
        return loadBorderslist;
    }

    public List<MapDef> getLoadMaplist() {
        return loadMaplist;
    }

    public List<MapDef> getLoadTextlist() {
        return loadTextlist;
    }

    public List<MapDef> getLoadWorldlist() {
        return loadWorldlist;
    }

    /**
     * Keeps the map events sorted by date, as the binary search for the closest event needs.
     */
    public void setMapEvents(List<MapEvent> events) {
        List<MapEvent> sorted = new ArrayList<MapEvent>(events);
        Collections.sort(sorted, (e1, e2) -> e1.getEventDate().compareTo(e2.getEventDate()));
        Map<Event, Integer> index = new HashMap<Event, Integer>();
        for (int i = 0; i < sorted.size(); i++) {
            index.put(sorted.get(i).getEvent(), i);
        }
        mapEventIndex = index;
        mapEvents = sorted;
    }

    public List<MapEvent> getMapEvents() {
        return mapEvents;
    }

    public Map<Event, Integer> getMapEventIndex() {
        return mapEventIndex;
    }

    /**
     * True when the database holds the cached map shapes (table thememapcache with rows).
     */
    public boolean isCacheOk() {
        return DatabaseFunctions.tableexistsandnotempty("thememapcache", DatabaseService.getConnectionRead());
    }

    public boolean isBlegend() {
        return blegend;
    }

    public boolean isHistoricalNames() {
        return historicalNames;
    }

    public boolean isbLoadMapObjectsTaskrunning() {
        return bLoadMapObjectsTaskrunning;
    }

    public void setbLoadMapObjectsTaskrunning(boolean running) {
        bLoadMapObjectsTaskrunning = running;
    }

    public String getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(String loadStatus) {
        this.loadStatus = loadStatus;
    }

    public float getPixelPerInch() {
        return pixelPerInch;
    }

    public void setPixelPerInch(float pixelPerInch) {
        this.pixelPerInch = pixelPerInch;
    }

    public void setLatLong(Event event) {
        fLat = event.getFlat();
        fLong = event.getFlong();
    }

    public float getfLat() {
        return fLat;
    }

    public float getfLong() {
        return fLong;
    }

    public void setTargetLocationLat(float lat) {
        targetLocationLat = lat;
    }

    public void setTargetLocationLong(float lng) {
        targetLocationLong = lng;
    }

    /**
     * A cache tile is loaded when its years cover the date's year (0 to 0 = always) and its
     * bounds overlap the screen.
     */
    public boolean toBeDisplayed(ThemeCacheIndex tci, HistoryDate date, ScreenCoords screenCoords) {
        boolean always = tci.getYearFrom() == 0 && tci.getYearTo() == 0;
        boolean inYears = tci.getYearFrom() <= date.getYear() && tci.getYearTo() >= date.getYear();
        return (always || inYears)
                && ChronicaMapNew.intersection2(tci.getMinX(), tci.getMinY(), tci.getMaxX(), tci.getMaxY(), screenCoords);
    }

    public boolean toBeDisplayed(Theme theme, HistoryDate date, ScreenCoords screenCoords) {
        return themeToBeDisplayed(theme, date, screenCoords);
    }

    /**
     * A theme is shown when it is valid on the date and lies on the screen.
     */
    public boolean themeToBeDisplayed(Theme theme, HistoryDate date, ScreenCoords screenCoords) {
        return ChronicaMapNew.themeVisible(theme, date, date, null, screenCoords);
    }

    /**
     * Fill colours that replace the stored ones of the themes whose name starts with the object.
     */
    public void initColorCorrections() {
        colorCorrections.clear();
        colorCorrections.add(new Correction("changecolor", "kingdomungarn", "ee7682ff"));
        colorCorrections.add(new Correction("changecolor", "lithuanians", "839c4aff"));
        colorCorrections.add(new Correction("changecolor", "usa", "00dcfaff"));
    }

    /**
     * The corrected fill colour for a theme or cache identifier, or "" for none. The first
     * correction whose object is a prefix of the name wins.
     */
    public String doCorrectColors(String cacheIdentifier) {
        for (Correction correction : colorCorrections) {
            if (cacheIdentifier.startsWith(correction.getsObject())) {
                return correction.getsValue();
            }
        }
        return "";
    }

    /**
     * The wiki id of a theme: from the map wiki references, else the theme's own, else "".
     */
    public String getWikiIdFromTheme(String themeName) {
        for (WikiReference reference : wikireferences) {
            if (reference.getTheme().equals(themeName)) {
                return reference.getWikiId();
            }
        }
        Theme theme = getTheme(themeName);
        return theme == null || theme.getWikiId() == null ? "" : theme.getWikiId();
    }
}
