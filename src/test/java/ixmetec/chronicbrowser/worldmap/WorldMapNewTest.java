/*
 * Drives WorldMapNew end to end under Robolectric with native graphics. Each setUp writes an
 * SQLite database holding map blobs for two consecutive themes and starts the host activity. It
 * then fills the MapData singleton with the matching themes, cache index entries, one site and two
 * events, and lays the map out on an 800 by 600 bitmap canvas. Tests call drawLoaded until the
 * background loading settles, then check the focused country, tap, pinch, or step between map
 * changes. tearDown empties the shared MapData lists, the LRU cache and the HistoryState
 * selections and disconnects the database, because all of these outlive a single test.
 */
package ixmetec.chronicbrowser.worldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * The world map drawn from map objects loaded the way the app loads them: themes and cache index
 * as DataLoaderService.loadMapData builds them, theme objects and shapes read from the database's
 * map blobs by LoadMapObjectsTaskNew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapNewTest {
    /**
     * The view size. layout, the canvas, screenPos and the pinch centre all depend on these two
     * values agreeing.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;
    /**
     * One converter at scale 1.0 places the blob shapes, the event positions and the screen
     * positions, so taps land on what was drawn.
     */
    private static final ConvertCoords convertCoords = new ConvertCoords(1.0);
    /**
     * The shared MapData singleton. Everything a test adds to it has to be cleared in tearDown.
     */
    private final MapData mapData = MapData.getInstance();
    private MapTestActivity activity;
    private WorldMapNew worldMap;
    private Canvas canvas;
    private DatabaseService databaseService;

    /** Francia from 481 to 843, then West Francia on the same land until 987. */
    @Before
    public void setUp() throws IOException {
        // The database file is written before DatabaseService is created for the same path.
        writeMapDatabase();
        AppProperties appprop = AppProperties.getInstance();
        databaseService = new DatabaseService(appprop);
        activity = MapTestActivity.start();
        Layouts.getInstance(activity, activity.getWindowManager().getDefaultDisplay(), activity.getResources(),
                activity.getPackageName(), appprop.getAppLanguage());
        DatabaseFunctions databaseFunctions = new DatabaseFunctions(activity, databaseService, appprop);
        // Sets the LRU cache limit the map loads into; tearDown evicts everything from it again.
        LRUCacheManager.getInstance().setMemoryLimit();

        // The two themes share the year 843 and the same bounds, 2400 to 2700 by 500 to 700, so
        // only the date decides which one is valid.
        MapData.getThemes().add(theme("francia", 481, 843));
        MapData.getThemes().add(theme("westfrancia", 843, 987));
        // The identifiers francia_0 and westfrancia_0 match the thememapcache rows written by
        // writeMapDatabase.
        mapData.getThemeCacheIndex().add(cacheIndex("francia"));
        mapData.getThemeCacheIndex().add(cacheIndex("westfrancia"));
        // Paris is valid from -250 to 2100, so it exists at every test date. Its position comes
        // from ChronicaMap.getcoords at 2.35 E, 48.85 N.
        mapData.getMapSites().add(new SiteCreator(activity.getResources()).createSite("Paris", -250, 2100, "HptStd",
                2.35f, 48.85f, ChronicaMap.getcoords(2.35f, 48.85f), 1f, "", "o", "Paris"));
        // The order matters: index 1 is Verdun, which the tap test reads back through
        // getMapEvents().get(1).
        mapData.setMapEvents(new MapEventManager(activity.getResources(), ChronicaApplication.getOptionHandler().getMapOptions())
                .getMapEvents(Arrays.asList(event("Coronation", 800, 12.48f, 41.89f), event("Treaty_of_Verdun", 843, 5.38f, 49.16f))));

        worldMap = new WorldMapNew(activity, ChronicaApplication.getOptionHandler(), ChronicaApplication.getInstance().getVersionService(),
                databaseFunctions, ChronicaApplication.getOptionHandler().getMapOptions(), null);
        // The map is never attached to a window, so layout gives it its size directly.
        worldMap.layout(0, 0, WIDTH, HEIGHT);
        canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        // centred on France, 4 pixels per map unit
        worldMap.setMapPosition(new MapPosition(2550, 610, 4f));
    }

    @After
    public void tearDown() {
        MapData.getThemes().clear();
        mapData.getThemeCacheIndex().clear();
        mapData.getMapSites().clear();
        mapData.setMapEvents(Arrays.<MapEvent>asList());
        LRUCacheManager.getInstance().lrucache.evictAll();
        HistoryState.setSelectedObject(null);
        HistoryState.setCurrentObject(null);
        databaseService.disconnect();
    }

    /**
     * Every theme covers the same box, and its article name is the theme name followed by
     * _article.
     */
    private static Theme theme(String name, int from, int to) {
        Theme theme = new Theme(name, name + "_article");
        theme.setHistoryDateRange(new HistoryDateRange(new HistoryDate(from, 1, 1), new HistoryDate(to, 1, 1)));
        theme.setMinX(2400);
        theme.setMaxX(2700);
        theme.setMinY(500);
        theme.setMaxY(700);
        return theme;
    }

    /**
     * The date range runs from year 0 to year 0, matching the year and year_to values of 0 in the
     * thememapcache rows.
     */
    private static ThemeCacheIndex cacheIndex(String themeName) {
        ThemeCacheIndex index = new ThemeCacheIndex();
        index.setIdentifier(themeName + "_0");
        index.setThemeName(themeName);
        index.setHistoryDateRange(new HistoryDateRange(new HistoryDate(0, 1, 1), new HistoryDate(0, 12, 30)));
        index.setMinX(2400);
        index.setMaxX(2700);
        index.setMinY(500);
        index.setMaxY(700);
        return index;
    }

    /**
     * Each event is dated 10 August of its year. Its pixel position is derived with the same
     * converter as the blobs.
     */
    private static Event event(String title, int year, float longitude, float latitude) {
        Event event = new Event();
        event.setWikiId(title);
        event.setTitle(title.replace("_", " "));
        event.getEventDate().setDate(year, 8, 10);
        event.setEventType(EventType.REALEVENT);
        event.setFlat(latitude);
        event.setFlong(longitude);
        event.setPosition(convertCoords.fromCoordinatesToPixel(new FloatPoint(longitude, latitude)));
        return event;
    }

    /** One area per theme, France from 5W to 8E and 42N to 51N, as blobs in mapdefcache and thememapcache. */
    private static void writeMapDatabase() throws IOException {
        AppProperties appprop = AppProperties.getInstance();
        File file = new File(appprop.getDatabasePath() + appprop.getDatabaseName());
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE mapdefcache (identifier TEXT, theme TEXT, cache BLOB)");
        db.execSQL("CREATE TABLE thememapcache (identifier TEXT, theme TEXT, year INTEGER, year_to INTEGER, "
                + "xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER, cache BLOB)");
        // FloatPoint takes longitude then latitude, so these are the corners at 5 W 51 N and 8 E
        // 42 N.
        FloatPoint northWest = convertCoords.fromCoordinatesToPixel(new FloatPoint(-5f, 51f));
        FloatPoint southEast = convertCoords.fromCoordinatesToPixel(new FloatPoint(8f, 42f));
        // Each row holds the theme name, the from year, the to year and the fill colour.
        String[][] themes = {{"francia", "481", "843", "3366cc"}, {"westfrancia", "843", "987", "cc6633"}};
        for (String[] t : themes) {
            ThemeObjects themeObjects = new ThemeObjects();
            themeObjects.setsTheme(t[0]);
            // The def id theme_1 is the same id the shape gets below, which ties the def to its
            // drawn area.
            themeObjects.getAlMapDefs().add(ChronicaBufferTest.mapDef(t[0] + "_1", t[0], Integer.parseInt(t[1]),
                    Integer.parseInt(t[2]), northWest.getX(), northWest.getY(), southEast.getX(), southEast.getY()));
            ByteArrayOutputStream objects = new ByteArrayOutputStream();
            ChronicaBuffer.writeThemeObjects(themeObjects, new DataOutputStream(objects));
            ContentValues row = new ContentValues();
            // The mapdefcache row is keyed "MapDef_" plus the theme name, and its blob is the
            // written ThemeObjects.
            row.put("identifier", "MapDef_" + t[0]);
            row.put("theme", t[0]);
            row.put("cache", objects.toByteArray());
            db.insert("mapdefcache", null, row);

            ThemeCache<Path> cache = new ThemeCache<Path>();
            Cpath<Path> area = new Cpath<Path>();
            area.setSID(t[0] + "_1");
            area.setBclosed(true);
            area.setsFill(t[3]);
            area.setPath(ChronicaBufferTest.rectangle(northWest.getX(), northWest.getY(), southEast.getX(), southEast.getY()));
            cache.getAlPathes().add(area);
            ByteArrayOutputStream shapes = new ByteArrayOutputStream();
            ChronicaBuffer.writeThemeCache(cache, new DataOutputStream(shapes));
            row = new ContentValues();
            // The shape row uses the theme_0 identifier and year 0, matching the cache index
            // entries set up in setUp.
            row.put("identifier", t[0] + "_0");
            row.put("theme", t[0]);
            row.put("year", 0);
            row.put("year_to", 0);
            row.put("cache", shapes.toByteArray());
            db.insert("thememapcache", null, row);
        }
        // Closed here so that DatabaseService opens the file itself.
        db.close();
    }

    /** Draws, and lets the background loading load what the drawing missed, until nothing is missing. */
    private void drawLoaded() throws InterruptedException {
        // Runs four rounds. In each round, after drawing, it waits up to 500 × 10 ms, or 5 s,
        // while the load task runs, idling the main looper so the task's results are delivered.
        for (int i = 0; i < 4; i++) {
            worldMap.draw(canvas);
            for (int wait = 0; wait < 500 && mapData.isbLoadMapObjectsTaskrunning(); wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * A single-pointer down and up at one point, 50 ms apart.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        worldMap.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        worldMap.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Turns longitude and latitude into map pixels, then into screen pixels through the map's
     * current position and the 800 by 600 view.
     */
    private FloatPoint screenPos(float longitude, float latitude) {
        return WorldMapHelperNew.getScreenPos(convertCoords.fromCoordinatesToPixel(new FloatPoint(longitude, latitude)),
                worldMap.getMapPosition(), new ViewSize(WIDTH, HEIGHT));
    }

    @Test
    public void eachDateShowsTheCountryValidThen() throws InterruptedException {
        // Year 600 falls within Francia's 481 to 843, so Francia's def has the focus.
        HistoryState.setDate(new HistoryDate(600, 1, 1));
        drawLoaded();
        assertEquals("francia_1", worldMap.getFocusedMapDef().getsID());

        // Year 900 falls only within West Francia's 843 to 987.
        HistoryState.setDate(new HistoryDate(900, 1, 1));
        drawLoaded();
        assertEquals("westfrancia_1", worldMap.getFocusedMapDef().getsID());
    }

    @Test
    public void aTapSelectsTheCountrySiteOrEventUnderIt() throws InterruptedException {
        HistoryState.setDate(new HistoryDate(900, 1, 1));
        drawLoaded();
        // Bordeaux lies in the country, away from the event labels
        FloatPoint bordeaux = screenPos(-0.58f, 44.84f);
        tap(bordeaux.getX(), bordeaux.getY());
        // The first tap selects the theme, and the same object goes to the host's quick text.
        assertEquals("westfrancia", ((Theme) HistoryState.getSelectedObject()).getThemeName());
        assertSame(HistoryState.getSelectedObject(), activity.quickTextShownFor);
        // a second tap on it opens its article
        tap(bordeaux.getX(), bordeaux.getY());
        assertEquals(1, activity.articlesShown);

        // Clears the selection so the event tap starts from nothing selected.
        HistoryState.setSelectedObject(null);
        MapEvent verdun = mapData.getMapEvents().get(1);
        // The label rectangle only exists once drawing has placed it on screen.
        Rect label = verdun.getEventLabel().getScreenLabelRect();
        assertNotNull(label);
        tap(label.centerX(), label.centerY());
        assertEquals(verdun.getEvent(), HistoryState.getSelectedObject());

        // sites can be tapped from scale 8 on; Paris' label stands above it
        HistoryState.setSelectedObject(null);
        worldMap.setMapPosition(new MapPosition(2563, 590, 9f));
        drawLoaded();
        Site paris = mapData.getMapSites().get(0);
        FloatPoint parisOnScreen = screenPos(2.35f, 48.85f);
        // The label's baseline sits above the site point by two thirds of the text height, scaled
        // by the site factor for scale 9. Tapping 1 pixel above the baseline hits the label.
        float labelBaseline = parisOnScreen.getY() - paris.getTextSizePixel().getHeight() * ScaleHelper.getNewScaledSiteFactor(9f) * 2 / 3;
        tap(parisOnScreen.getX(), labelBaseline - 1);
        assertSame(paris, HistoryState.getSelectedObject());
    }

    @Test
    public void pinchZoomStopsAtItsLimits() {
        // each pinch scales by its span ratio, 3.75: from 2 up to 28, held at 9
        pinch(200, 750);
        pinch(200, 750);
        // Two widening pinches reach the upper limit, and the scale stays at 9.
        assertEquals(9f, worldMap.getMapPosition().getScale(), 0f);
        // and down to 0.64, held at 1
        pinch(750, 200);
        pinch(750, 200);
        // Two narrowing pinches reach the lower limit, and the scale stays at 1.
        assertEquals(1f, worldMap.getMapPosition().getScale(), 0f);
    }

    /**
     * The first pointer goes down, then a second pointer with id 1, then ten moves change the span
     * linearly, and the pointers lift in reverse order. For 200 to 750, the first move's span is
     * 255 and the tenth is 750.
     */
    private void pinch(float fromSpan, float toSpan) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        worldMap.onTouchEvent(pinchEvent(now, MotionEvent.ACTION_DOWN, 1, properties, fromSpan));
        // The pointer index goes into the action's index bits, so this event announces pointer 1
        // going down.
        worldMap.onTouchEvent(pinchEvent(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, fromSpan));
        for (int step = 1; step <= 10; step++) {
            worldMap.onTouchEvent(pinchEvent(now + step * 20, MotionEvent.ACTION_MOVE, 2, properties, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        worldMap.onTouchEvent(pinchEvent(now + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, toSpan));
        worldMap.onTouchEvent(pinchEvent(now + 240, MotionEvent.ACTION_UP, 1, properties, toSpan));
    }

    /**
     * Both pointers stay on y 300, centred on x 400 and placed span/2 to either side. For example,
     * a span of 200 puts them at x 300 and 500.
     */
    private static MotionEvent pinchEvent(long time, int action, int pointers, MotionEvent.PointerProperties[] properties, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = WIDTH / 2f - span / 2;
        coords[1].x = WIDTH / 2f + span / 2;
        coords[0].y = coords[1].y = HEIGHT / 2f;
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void nextAndPreviousFindTheMapChangeBetweenThem() throws InterruptedException {
        // West Francia's map objects are loaded once its time has been shown
        HistoryState.setDate(new HistoryDate(900, 1, 1));
        drawLoaded();
        // 842 is the year just before the map change at 843.
        HistoryState.setDate(new HistoryDate(842, 1, 1));
        drawLoaded();
        // Stepping forward lands on the change year 843 and makes a map def the current object.
        worldMap.nextDate();
        assertEquals(843, HistoryState.getDate().getYear());
        assertTrue(HistoryState.getCurrentObject() instanceof MapDef);

        // From 845, stepping back finds the same change on 1 January 843.
        HistoryState.setDate(new HistoryDate(845, 1, 1));
        drawLoaded();
        worldMap.previousDate();
        assertEquals(new HistoryDate(843, 1, 1), HistoryState.getDate());
    }
}
