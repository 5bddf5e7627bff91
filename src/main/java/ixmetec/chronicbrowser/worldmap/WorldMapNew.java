/*
 * Renders a zoomable, pannable historical world map for the date held in HistoryState as an
 * Android View, and turns taps on it into selections. onDraw derives the visible map rectangle
 * from mapPosition and viewSize, applies a scale-then-translate canvas transform, and then draws
 * sea, world outlines, countries, geo features, sites, labels, events, the year label and the year
 * bar. Sites, events and overlays are drawn after switching back to pixel coordinates. Shapes,
 * labels and per-theme object lists are read from the shared LRUCacheManager; anything not cached
 * is queued in MapData's load lists, and a LoadMapObjectsTaskNew is started to fill the cache for
 * later redraws. Drags pan the map, pinches zoom it through ScaleListener, and a tap is tried in
 * turn on the year bar, sites, events and then countries or lines, updating HistoryState's
 * selection.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapLegend;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.YearAndSelectorNew;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.MapdefFunctions;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventDrawer;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * The view is its own GestureDetector listener, but only onDown does work; panning and tap
 * handling live in onTouchEvent. As an OptionDialogPostProcess it redraws when map options change.
 */
public class WorldMapNew extends View implements GestureDetector.OnGestureListener, OptionDialogPostProcess {

    /**
     * Plain int constants held in the touchmode field. MOVING and ZOOMING make the draw methods
     * turn antialiasing off for faster redraws during a gesture, and ZOOMING also blocks panning.
     * ACTION_UP resets the field to NOTHING.
     */
    public class TouchMode {
        public static final int NOTHING = 1;
        public static final int MOVING = 2;
        public static final int ZOOMING = 3;
    }

    public static final int OBJECT_SIZE_FACTOR = 3;

    /**
     * Prefix added to a theme name to form the LRU cache key under which that theme's ThemeObjects
     * are stored, as read by getThemeObjects.
     */
    public static final String THEME_CACHE_IDENTIFIER = "_theme_";
    /**
     * Substring of a cached world path's SID that marks it as a border. drawWorld strokes such
     * paths with the dashed paintgrenzen, and only when borders are enabled in the map options.
     */
    public static final String CACHE_MARKER_GRENZEN = "grenzen";
    /**
     * Raw pixel distance a finger must exceed on either axis before a touch becomes a pan. Below
     * it, ACTION_UP is still handled as a tap.
     */
    public static final double MINIMUM_SCROLL = 15;
    /**
     * Upper map-coordinate bound used by setScrollValues: a drag toward larger coordinates on an
     * axis is dropped once the visible maximum on that axis reaches it.
     */
    private final int MAX_MAP_SIZE = 5060;
    /**
     * Center and scale of the view in map coordinates. The drawers and the EventSpaceFinderService
     * built in the constructor receive this same instance, so it is updated in place with set and
     * setScale rather than replaced.
     */
    MapPosition mapPosition = new MapPosition();
    private static final String ONDRAW_TAG = "onDraw_log";
    /**
     * Zoom scale above which every event that has an image is drawn with its picture (see
     * setImageVisibility).
     */
    private float SHOW_EVENT_PICTURE_SCALE = 5;
    private static AppProperties appprop = AppProperties.getInstance();
    private DateFormatterService dateFormatterService;
    private ViewSize viewSize;
    private FontManager fontManager;
    private GestureDetector gestureDetector;
    private InteractActivityNew interactivity;
    /**
     * Current gesture state, one of the TouchMode constants.
     */
    private int touchmode = TouchMode.NOTHING;
    private Paint paintworld = new Paint();
    private Paint paintcountries = new Paint();
    private Paint painttexts = new Paint();
    private Paint paintgrenzen = new Paint();
    private Paint paintsea = new Paint();
    private Paint painthistoryborders = new Paint();
    private Paint paintriver = new Paint();
    private Paint paintEventRect = new Paint();
    private Paint paintEventText = new Paint();
    private Paint paintstatus = new Paint();
    private Paint debugInfos = new Paint();
    private Paint paintbuttons = new Paint();
    private Paint paintlegend = new Paint();
    private Paint paintwalls = new Paint();
    /**
     * Label offsets filled by correctXForTexts and passed as the last argument of
     * ChronicaMapNew.drawText. They are index-aligned with the label list of the current
     * drawAllThemeTexts call, which rebuilds the list each time.
     */
    private List<Float> alCorrectionsText_X = new ArrayList<Float>();
    private String debugText = "";
    /**
     * Height of the year bar in pixels, read from resources and handed to the year bar and the
     * event drawer.
     */
    private float yearBarHeight;
    private OptionHandler optionHandler;
    private MapOptions mapOptions;
    private YearAndSelectorNew yearandselector;
    private ChronicaMapNew chronicaMapNew;
    private QuickTextViewerInterface quickTextViewerInterface;
    private Layouts layouts;
    private Context context;
    /**
     * Shared MapData singleton holding events, sites, world objects and the load queues that the
     * background task drains.
     */
    private MapData mapData = MapData.getInstance();
    private DatabaseFunctions databaseFunctions;
    /**
     * Accumulated pinch factor, clamped to 1..9 by ScaleListener and then written as the map
     * scale. It starts at 2, and setScale or setMapPosition do not update it, so a pinch continues
     * from the last pinched value.
     */
    private float scaleFactor = 2;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Set once a drag in the current gesture has passed MINIMUM_SCROLL. While it is set, ACTION_UP
     * skips tap handling; ACTION_UP clears it.
     */
    private boolean mapismoving = false;
    private MapEventDrawer mapEventDrawer;
    private MapEventManager mapEventManager;
    private MapLegend maplegend;
    /**
     * Reference point for drag deltas. onDown stores raw screen coordinates, and each applied move
     * replaces them. ACTION_UP overwrites them with view-relative coordinates so that
     * processYearBarTouches tests the tap location.
     */
    private FloatPoint mouseCoords;
    /**
     * Reused buffer holding the current drag delta, first in pixels and then, after
     * setScrollValues, in map units.
     */
    private FloatPoint scrolling;
    private EventSpaceFinderService eventSpaceFinderService;
    /**
     * Events positioned by the last drawMapEvents call. Taps are hit-tested against this list, so
     * they match what was drawn in the previous frame. It stays null until events have been drawn
     * once.
     */
    private List<MapEvent> mapEventsOnScreen;
    private SiteDrawer siteDrawer;
    private ScreenCoords screenCoords;
    /**
     * Sites found visible in the last draw with cities shown. handleSiteClicked returns false
     * while it is null or empty.
     */
    private List<Site> visibleSites;
    private WorldMapYearbar yearbar;
    /**
     * Whether any load list was non-empty at the last draw; set in onDraw and showDebugInfo.
     */
    private boolean mapObjectsLoading;
    private LoadMapObjectsTaskNew loadmapobjectstask;

    /**
     * Only calls super. None of the paints, detectors or helper objects are created here; the
     * six-argument constructor builds them.
     */
    public WorldMapNew(Context context) {
        super(context);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    public WorldMapNew(Context context, AttributeSet attrs) {
        // Layout-inflation entry point. It takes the option handler, version service, database
        // functions and map options from the ChronicaApplication singletons and delegates to the
        // full constructor.
        this(context, ChronicaApplication.getOptionHandler(), ChronicaApplication.getInstance().getVersionService(),
                ChronicaApplication.getInstance().getDatabaseFunctions(), ChronicaApplication
                        .getOptionHandler().getMapOptions(), attrs);

    }


    // ----------------------------------------------------------------------------------------------------------------------
    public WorldMapNew(Context context, AttributeSet attrs, int defStyle) {
        // Only calls super, like the one-argument constructor, so no helper objects are created.
        super(context, attrs, defStyle);
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    public WorldMapNew(Context context, OptionHandler optionHandler, VersionService versionService,
                       DatabaseFunctions databaseFunctions, MapOptions mapOptions, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.databaseFunctions = databaseFunctions;
        Resources r = getResources();
        // The year bar height comes from a dimension resource, so it already follows the display
        // density.
        this.yearBarHeight = r.getDimension(R.dimen.year_bar_height);

        dateFormatterService = new DateFormatterService(context, appprop.getAppLanguage());
        viewSize = new ViewSize(0, 0);
        this.mapOptions = mapOptions;
        // The hosting context must be an InteractActivityNew that also implements
        // QuickTextViewerInterface; otherwise these casts throw ClassCastException during
        // inflation.
        interactivity = (InteractActivityNew) this.context;
        quickTextViewerInterface = (QuickTextViewerInterface) this.context;

        layouts = Layouts.getInstance();
        this.optionHandler = optionHandler;
        chronicaMapNew = new ChronicaMapNew(Layouts.getfDensityDpi(), versionService, MapData.getInstance());
        gestureDetector = new GestureDetector(WorldMapNew.this);

        // Pinch gestures go to ScaleListener, which changes the scale through newZoom; the plain
        // GestureDetector above only feeds onDown.
        mScaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());

        // Color corrections are prepared on MapData before any drawing helpers are built.
        mapData.initColorCorrections();
        fontManager = new FontManager(context);
        // initPaints must run after fontManager is created because it takes the country label
        // typeface from it.
        initPaints();
        // initGui needs dateFormatterService and viewSize, both assigned above, for the year
        // selector and year bar it builds.
        initGui();

        // The event drawer, site drawer and eventSpaceFinderService share this view's mapPosition
        // and viewSize objects. In-place updates from panning, zooming and onSizeChanged therefore
        // reach them without being passed again.
        mapEventDrawer = new MapEventDrawer(r, mapPosition, viewSize, dateFormatterService, yearBarHeight, mapOptions);
        mapEventManager = new MapEventManager(r, mapOptions);
        dateFormatterService = new DateFormatterService(context, appprop.getAppLanguage());
        siteDrawer = new SiteDrawer(versionService, r, mapPosition, viewSize, context);
        mouseCoords = new FloatPoint();
        scrolling = new FloatPoint();
        screenCoords = new ScreenCoords();
        eventSpaceFinderService = new EventSpaceFinderService(r, mapPosition, viewSize, mapOptions);
        Log.v("created eventSpaceFinderService", "" + this.mapOptions);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private boolean add2themecachelist(String sTheme, List<ThemeCacheIndex> themeloadliste) {
        boolean bAdded = false;
        for (int i = 0; i < mapData.getThemeCacheIndex().size(); i++) {
            ThemeCacheIndex themecacheindex = mapData.getThemeCacheIndex().get(i);
            if (themecacheindex.getThemeName().toLowerCase().equals(sTheme.toLowerCase())
                    && ChronicaMapNew.intersection2(themecacheindex.getMinX(), themecacheindex.getMinY(), themecacheindex.getMaxX(),
                    themecacheindex.getMaxY(), screenCoords)) {
                if (!themeloadliste.contains(themecacheindex)) {
                    if (themecacheindex.getYearFrom() <= HistoryState.getYear()
                                && themecacheindex.getYearTo() >= HistoryState.getYear()) {
                        themeloadliste.add(themecacheindex);
                        bAdded = true;
                    } else if (themecacheindex.getYearFrom() == 0 && themecacheindex.getYearTo() == 0) {
                        themeloadliste.add(themecacheindex);
                        bAdded = true;
                    }
                }
            }
        }
        return bAdded;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean areLinesClickable(String sTheme) {
        List<String> noclickthemes = new ArrayList<String>();
        noclickthemes.add("rivers");
        for (String s : noclickthemes) {
            if (sTheme.startsWith(s)) {
                return false;
            }
        }

        return true;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private MapPoint calculatePointOnMap(FloatPoint pt) {
        float rightSidePart = (pt.getX() / viewSize.getWidth());
        float relX = rightSidePart * screenCoords.getWidth();

        float bottomPart = (pt.getY() / viewSize.getHeight());
        float relY = bottomPart * screenCoords.getHeight();

        return new MapPoint(relX + screenCoords.getMinX(), relY + screenCoords.getMinY());
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private MapPoint calculateTranslation(MapPosition mapPosition, ViewSize viewSize) {
        float dScale = mapPosition.getScale();
        float diffx = -(mapPosition.getCenterX() - viewSize.getWidth() / 2f / dScale);
        float diffy = -(mapPosition.getCenterY() - viewSize.getHeight() / 2f / dScale);
        return new MapPoint(diffx, diffy);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private int calculateYearRange(int iYearAktuell, boolean bWWII) {
        // The WWII version uses a fixed two-year span regardless of the year.
        if (bWWII) {
            return 2;
        } else {
            // range values interpolated linearly between yearstart and yearend over the epoch
            int yearstart = 2000;
            int yearend = 1200;
            int yearStart = -10000;
            int yearShown = 8000;
            // Years before -2000 keep the default bracket, for example -5000 gives 2000 + (5000 *
            // -800) / 8000 = 1500.
            if (iYearAktuell >= -2000) {
                if (iYearAktuell < 0) {
                    yearstart = 1200;
                    yearend = 800;
                    yearStart = -2000;
                    yearShown = 2000;
                } else if (iYearAktuell < 1000) {
                    yearstart = 800;
                    yearend = 500;
                    yearStart = 0;
                    yearShown = 1000;
                } else if (iYearAktuell < 1800) {
                    yearstart = 500;
                    yearend = 300;
                    yearStart = 1000;
                    yearShown = 800;
                } else if (iYearAktuell < 2100) {
                    yearstart = 300;
                    yearend = 50;
                    yearStart = 1800;
                    yearShown = 300;
                }
            }
            // Integer interpolation within the chosen bracket. For year 1500 the 1000–1800 bracket
            // gives 500 + (500 * -200) / 800 = 500 - 125 = 375 years.
            return yearstart + ((iYearAktuell - yearStart) * (yearend - yearstart)) / yearShown;
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private void correctXForTexts(List<Ctext> alDisplayedCTexts, List<Float> alCorrections) {
        for (int i = 0; i < alDisplayedCTexts.size(); i++) {
            for (int j = 0; j < alDisplayedCTexts.size(); j++) {
                if (j != i) {
                    Ctext tt1 = alDisplayedCTexts.get(i);
                    Ctext tt2 = alDisplayedCTexts.get(j);
                    // Only pairs where at least one label has no path go on to the distance check;
                    // pairs where both labels carry paths are left without offsets.
                    boolean bequal = (tt1.getPath() == null || tt2.getPath() == null) ? false : true;
                    if (!bequal) // because multiple same areas have same name
                    {
                        float xl1 = alDisplayedCTexts.get(i).getXcenter();
                        float yl1 = alDisplayedCTexts.get(i).getYcenter();
                        float xl2 = alDisplayedCTexts.get(j).getXcenter();
                        float yl2 = alDisplayedCTexts.get(j).getYcenter();
                        float xdiff = (xl1 - xl2);
                        float ydiff = yl1 - yl2;
                        double distTextCenters = Math.sqrt(xdiff * xdiff + ydiff * ydiff);
                        float ftextsize = (float) ChronicaMapNew.calculateTextSizeScaled(mapPosition.getScale(),
                                alDisplayedCTexts.get(0).getfTextsize(), WorldMapHelperNew.getMinimalTextSizeCountrylabelsinCM());
                        // Labels whose centers are closer than 2.5 scaled text heights get
                        // opposite offsets of half the growth in size. For example, with a scaled
                        // size of 20 and a base size of 12, the correction is 4. Two labels 30
                        // units apart (under 50) get -4 for the one with the smaller y and +4 for
                        // the other.
                        if (distTextCenters < 2.5f * ftextsize) {
                            float fCorrection = (ftextsize - alDisplayedCTexts.get(0).getfTextsize()) / 2;
                            if (yl1 < yl2) {
                                alCorrections.set(i, -fCorrection);
                                alCorrections.set(j, fCorrection);
                            } else {
                                alCorrections.set(i, fCorrection);
                                alCorrections.set(j, -fCorrection);
                            }

                        }
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private void drawAllThemeTexts(List<MapDef> alDisplayedThemeObjects, LRUCacheManager lrucache,
                                   String sGroup, List<ThemeCacheIndex> loadThemeCacheList, Canvas c, Paint painttexts) {
        List<Ctext> alDisplayedCTexts = new ArrayList<Ctext>();
        for (MapDef mapdef : alDisplayedThemeObjects) {
            String sTheme = mapdef.getsTheme();
            Ctext text = getCText(lrucache, mapdef);
            if (text != null) {
                // In the geo group river labels are dropped, so only non-river geo names are
                // drawn.
                if (sGroup.equals("Geo")) {
                    if (!sTheme.contains("river")) {
                        alDisplayedCTexts.add(text);
                    }
                } else {
                    alDisplayedCTexts.add(text);
                }
            } else {
                add2themecachelist(sTheme, loadThemeCacheList);
            }
        }
        int i;
        if (alDisplayedCTexts.size() == 1) {
            Ctext t = alDisplayedCTexts.get(0);
            if (sGroup.equals("Geo")) {
                ChronicaMapNew.drawText(c, t, painttexts, appprop.isbEditTexts(), mapPosition.getScale(), 0);
            } else {
                ChronicaMapNew.drawText(c, t, painttexts, appprop.isbEditTexts(), mapPosition.getScale(), 0);
            }
        } else {
            // The offset list is reset to one zero per label so that correctXForTexts can write to
            // any index with set.
            alCorrectionsText_X.clear();
            for (i = 0; i < alDisplayedCTexts.size(); i++) {
                alCorrectionsText_X.add(0f);
            }
            correctXForTexts(alDisplayedCTexts, alCorrectionsText_X);

            Set<Ctext> ds = new HashSet<Ctext>();
            for (int textindex = 0; textindex < alDisplayedCTexts.size(); textindex++) {
                Ctext ct = alDisplayedCTexts.get(textindex);
                if (!ds.contains(ct)) {
                    ds.add(ct);
                    if (ct.getsText().equalsIgnoreCase("Alodia")) {
                        Log.d("DEBUG_Alodia", ct + "");
                    }
                    if (sGroup.equals("Geo")) {
                        ChronicaMapNew.drawText(c, ct, painttexts, appprop.isbEditTexts(), mapPosition.getScale(),
                                alCorrectionsText_X.get(textindex));
                    } else {
                        ChronicaMapNew.drawText(c, ct, painttexts, appprop.isbEditTexts(), mapPosition.getScale(),
                                alCorrectionsText_X.get(textindex));
                    }
                } else {
                    Log.e("Doublicate Ctext found", ct.sText);
                }
            }
        }
        // Legend labels are added with full opacity. The legend itself was cleared at the start of
        // onDraw.
        if (mapData.isBlegend()) {
            for (i = 0; i < alDisplayedCTexts.size(); i++) {
                maplegend.addLabel(alDisplayedCTexts.get(i).sText, 255);
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawCountries(Canvas c) {
        // The stroke width shrinks as the scale grows, so outlines keep a roughly constant pixel
        // width: at scale 2 it is 0.11 map units, which is 0.22 px after scaling.
        paintcountries.setStrokeWidth(0.22f / mapPosition.getScale());
        if (touchmode != TouchMode.ZOOMING && touchmode != TouchMode.MOVING) {
            paintcountries.setAntiAlias(true);
        } else {
            paintcountries.setAntiAlias(false);
        }

        // First pass: ordinary country shapes, labels disabled.
        drawThemesAndCache(c, MapData.getThemes(), mapData.getLoadThemelist(),
                mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Country", true, false);
        // draw overcountries overland routes etc.
        drawThemesAndCache(c, MapData.getThemes(), mapData.getLoadThemelist(),
                mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Overcountries", true, false);
    }

    // ------------------------------------------------------------------------------------------------------------------------------------
    private void drawGeoObjects(Canvas canvas) {
        // Color and alpha are reset on every draw because the paint is also passed as the label
        // paint for geo names.
        paintriver.setColor(Color.BLUE);
        paintriver.setAlpha(80);
        if (touchmode != TouchMode.ZOOMING && touchmode != TouchMode.MOVING) {
            paintriver.setAntiAlias(true);
        } else {
            paintriver.setAntiAlias(false);
        }
        List<Theme> themes = mapData.getAlGeoThemes();
        List<Theme> themeloadliste = mapData.getLoadGeoThemelist();
        List<ThemeCacheIndex> geoCacheList = mapData.getLoadGeoCacheList();
        // Geo themes are drawn with both shapes and labels in one pass, using the geo-specific
        // theme and cache queues.
        drawThemesAndCache(canvas, themes, themeloadliste, geoCacheList, paintriver, paintriver, "Geo", true, true);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawMapEvents(Canvas canvas, int indexCurrentEvent, List<MapEvent> mapEvents) {
        List<MapEvent> mapEventsToShow = mapEventManager.getMapEventsToShow(mapEvents, indexCurrentEvent, screenCoords, mapPosition);
        setImageVisibility(indexCurrentEvent, mapEvents);
        mapEventsOnScreen = eventSpaceFinderService.positionLabels(mapEventsToShow);
        mapEventDrawer.drawEvents(canvas, mapEventsOnScreen);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawSites(Canvas canvas, List<Site> visiblesites) {
        // Site drawing gets the touch mode so that it can adapt its rendering while a gesture is
        // in progress.
        siteDrawer.drawSites(visiblesites, canvas, mapData.isHistoricalNames(), screenCoords, touchmode);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawTexts(Canvas canvas) {
        // Label opacity falls as the map zooms in: at scale 2 alpha is 225, at the maximum pinch
        // scale 9 it is 120.
        int alpha = (int) (255 - mapPosition.getScale() * 15);
        painttexts.setAlpha(alpha);
        if (touchmode != TouchMode.ZOOMING && touchmode != TouchMode.MOVING) {
            painttexts.setAntiAlias(true);
        } else {
            painttexts.setAntiAlias(false);
        }
        drawThemesAndCache(canvas, MapData.getThemes(), mapData.getLoadThemelist(),
                mapData.getLoadThemeCacheList(), paintcountries, painttexts, "Country", false, true);
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawThemeShapes(ThemeObjects themeObjects, LRUCacheManager lrucache, String sGroup, String sTheme,
                                 Canvas c, Paint paintblack, boolean bTextsLoaded,
                                 List<ThemeCacheIndex> loadThemeCacheList) {
        Set<Cpath> ds = new HashSet<Cpath>();
        // stop at the first uncached shape, so the theme is queued for caching only once
        boolean bContinue = true;
        for (int i = 0; i < themeObjects.getAlMapDefs().size() && bContinue; i++) {
            MapDef mapdef = themeObjects.getAlMapDefs().get(i);
            if (mapDefVisible(mapdef, HistoryState.getDate())) {
                Object pathobject = lrucache.lrucache.get(mapdef.getsID());
                if (pathobject != null) {
                    Cpath cpath = (Cpath) pathobject;
                    // Shapes whose wiki id matches the selected theme are drawn highlighted.
                    boolean bSelected = isThemeSelected(mapdef);

                    if (sGroup.equals("Geo")) {
                        if (sTheme.contains("river")) {
                            if (cpath.isBclosed()) {
                                ChronicaMapNew.drawRiver(c, cpath, paintsea);
                            } else {
                                ChronicaMapNew.drawRiver(c, cpath, paintriver);
                            }
                        }
                    } else if (sGroup.equals("Overcountries")) {
                        float fZoom = mapPosition.getScale();
                        // Union themes are drawn in union style whether or not the path is closed.
                        if (isUnion(sTheme)) {
                            ChronicaMapNew.draw_union(c, cpath, paintblack, fZoom, bSelected);
                        } else if (cpath.getsFill().equals("none") && cpath.isBclosed()) // draw only line in underofficial colors without
                                // filling
                        {
                            ChronicaMapNew.draw_path(c, cpath, paintblack, fZoom, bSelected);
                        } else if (!cpath.isBclosed()) {
                            // Open paths: trade routes, unions and the themes listed in
                            // hasThemeSimpleLines get plain styles; any other open path is drawn
                            // with a direction arrow sized from Layouts.
                            if (isTradeRoute(sTheme)) {
                                ChronicaMapNew.draw_traderoute(c, cpath, paintblack, fZoom, bSelected);
                            } else if (isUnion(sTheme)) {
                                ChronicaMapNew.draw_union(c, cpath, paintblack, fZoom, bSelected);
                            } else if (hasThemeSimpleLines(sTheme)) {
                                ChronicaMapNew.draw_line(c, cpath, paintblack, fZoom, bSelected);
                            } else {
                                ChronicaMapNew.draw_line_with_arrow(c, cpath, paintblack, fZoom, bSelected, Layouts.getArrowleninPixel());
                            }
                        }
                    } else {
                        // The two wall themes use the dashed paintwalls with a fixed stroke width
                        // of 4 in map units.
                        if (sTheme.equals("grossemauer") || sTheme.equals("limes")) {
                            ChronicaMapNew.drawWall(c, cpath, paintwalls);
                        } else {
                            // The set keeps the same Cpath from being filled twice in one call; a
                            // repeat is only logged.
                            if (!ds.contains(cpath)) {
                                ds.add(cpath);
                                if (cpath.isBclosed() && !isUnion(sTheme) && !cpath.getsFill().equals("none")) {
                                    ChronicaMapNew.draw_path(c, cpath, paintblack, mapPosition.getScale(), bSelected);
                                }
                            } else {
                                Log.e("Doublicate CPath\u00c2\u00a0found", cpath.SID + "");
                            }
                        }
                    }
                } else {
                    // The parameter doubles as a flag, so add2themecachelist runs at most once per
                    // call even before the loop stops.
                    if (!bTextsLoaded) {
                        boolean bAdded = add2themecachelist(sTheme, loadThemeCacheList);
                        bTextsLoaded = bAdded;
                    }
                    bContinue = false;
                }
            }
        }

    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawThemesAndCache(Canvas c, List<Theme> themes, List<Theme> loadThemelist,
                                    List<ThemeCacheIndex> loadThemeCacheList, Paint paintblack, Paint painttexts, String sGroup,
                                    boolean bLoadShapes, boolean bTextsLoaded) {
        LRUCacheManager lrucache = LRUCacheManager.getInstance();
        List<Theme> themesToBeDisplayed = themesToDisplay(themes);
        List<Theme> themeloadliste = ChronicaMapNew.themesToLoad(themesToBeDisplayed, loadThemelist);
        List<MapDef> alDisplayedThemeObjects = new ArrayList<MapDef>();
        for (Theme theme : themeloadliste) {
            String sTheme = theme.getThemeName();
            if (!isThemeinThemeCacheList(sTheme, loadThemeCacheList)) {
                ThemeObjects themeObjects = getThemeObjects(lrucache, sTheme);
                if (themeObjects != null) {
                    if (!themeObjects.isempty()) {
                        if (bLoadShapes) {
                            drawThemeShapes(themeObjects, lrucache, sGroup, sTheme, c, paintblack, false, loadThemeCacheList);
                        }

                        if (bTextsLoaded) {
                            List<MapDef> textsThemeObjects = themeObjects.getAlMapTexts();
                            for (MapDef mapStatic : textsThemeObjects) {
                                // A label is only kept when its theme is large enough relative to
                                // the visible area (textSizeOk) and the label is visible at the
                                // current date and on screen.
                                if (textSizeOk(theme)) {
                                    if (mapDefVisible(mapStatic, HistoryState.getDate())) {
                                        alDisplayedThemeObjects.add(mapStatic);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (bTextsLoaded && alDisplayedThemeObjects.size() > 0) {
            drawAllThemeTexts(alDisplayedThemeObjects, lrucache, sGroup, loadThemeCacheList, c, painttexts);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void drawWorld(Canvas c, boolean bShowBorders) {
        int draw = 0;
        for (int i = 0; i < mapData.getWorldObjects().size(); i++) {
            MapDef mapdef = mapData.getWorldObjects().get(i);
            int xmin = (int) mapdef.getFxmin();
            int xmax = (int) mapdef.getFxmax();
            int ymin = (int) mapdef.getFymin();
            int ymax = (int) mapdef.getFymax();
            boolean bGrenze = ChronicaMapNew.intersection2((float) xmin, (float) ymin, (float) xmax, (float) ymax, screenCoords);
            boolean bNoFrame = !mapdef.getsID().contains("frame");
            if (bGrenze && bNoFrame) {
                String sID = mapdef.getsID();
                Object o = LRUCacheManager.getInstance().lrucache.get(sID);
                if (o != null) {
                    Cpath cpath = (Cpath) o;
                    if (cpath != null) {
                        String sfonttype = cpath.SID;
                        // The path kind is read from substrings of its SID: continents, lakes and
                        // islands are filled.
                        if (sfonttype.contains("kontinen") || sfonttype.contains("seen") || sfonttype.contains("insel")) {
                            ChronicaMapNew.draw_world_path(c, cpath, paintworld);
                            draw++;
                        } else if (sfonttype.contains(CACHE_MARKER_GRENZEN) && bShowBorders) {
                            c.drawPath((Path) cpath.path.androidpath, paintgrenzen);
                        }
                    }
                } else {
                    boolean bSearch = true;
                    for (int i2 = 0; i2 < mapData.getThemeCacheIndex().size() && bSearch; i2++) {
                        ThemeCacheIndex tci = mapData.getThemeCacheIndex().get(i2);
                        // Only index entries of the "World" theme are searched, and the ID and
                        // identifier prefixes must describe the same kind of object.
                        if (tci.getThemeName().equals("World")) {
                            String sID_index = tci.getIdentifier();
                            boolean bcache = (sID.contains("inseln") && sID_index.startsWith("world_inseln"))
                                        || (sID.contains("kontinente") && sID_index.startsWith("world_kontinente"))
                                        || (sID.startsWith("seen") && sID_index.startsWith("world_seen"))
                                        || (sID.startsWith("grenzen") && sID_index.startsWith("world_grenzen"));
                            if (bcache) {
                                int xmin_index = tci.getMinX();
                                int xmax_index = tci.getMaxX();
                                int ymin_index = tci.getMinY();
                                int ymax_index = tci.getMaxY();
                                if (ChronicaMapNew.intersection2(xmin_index, ymin_index, xmax_index, ymax_index, (float) xmin,
                                            (float) ymin, (float) xmax, (float) ymax)) {
                                    // Continent entries go to the main world queue; islands, lakes
                                    // and borders go to the second-priority queue. An entry
                                    // already in either queue is not added again.
                                    if (!mapData.getLoadWorldCacheList().contains(tci)
                                            && !mapData.getLoadWorldCacheList_Prio2().contains(tci)) {
                                        if (sID_index.startsWith("world_inseln")) {
                                            mapData.getLoadWorldCacheList_Prio2().add(tci);
                                        }
                                        if (sID_index.startsWith("world_kontinente")) {
                                            mapData.getLoadWorldCacheList().add(tci);

                                        }
                                        if (sID_index.startsWith("world_seen")) {
                                            mapData.getLoadWorldCacheList_Prio2().add(tci);

                                        }
                                        if (sID_index.startsWith("world_grenzen")) {
                                            mapData.getLoadWorldCacheList_Prio2().add(tci);

                                        }
                                    }
                                    // The search ends at the first overlapping entry, even when
                                    // that entry was already queued.
                                    bSearch = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.v("drawWorld", "" + draw);
    }

    // ----------------------------------------------------------------------------------------------------------------------

    private void drawYearBar(Canvas c) {
        float yearRange = calculateYearRange(HistoryState.getYear(), VersionService.isWWII());
        float barHeight = 0.6f * WorldMapHelperNew.getiPixelperCm();
        yearbar.setDimension(viewSize.getWidth(), yearBarHeight, yearRange, barHeight);
        yearbar.setYear(HistoryState.getDate());
        yearbar.draw(VersionService.isWWII(), c);
        yearbar.setTimeScalePressed(false);
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private HistoryEntity eventOrMap(boolean bForward, HistoryDate currenthistorydate, HistoryEntity current,
                                     Event currentEvent) {
        if (bForward) {
            if (current == null
                    || current.getDate().isLessThen(currenthistorydate)
                    || currentEvent.getEventDate().isLessThen(current.getDate())) {
                current = currentEvent; }
        } else {
            if (current == null
                    || current.getDate().isGreaterThen(currenthistorydate)
                    || currentEvent.getEventDate().isGreaterThen(current.getDate())) {
                current = currentEvent;
            }

        }
        return current;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private Ctext getCText(LRUCacheManager lrucache, MapDef mapdef) {
        Object o = lrucache.lrucache.get(mapdef.getsID());
        if (o != null) {
            return ((Ctext) o);
        } else {
            return null;
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private int getCurrentEventIndex() {
        int indexCurrentEvent;
        if (HistoryState.getCurrentObject() != null && HistoryState.getCurrentObject().getHistoryEntityType() == HistoryEntityType.EVENT) {
            Event aktevent = (Event) HistoryState.getCurrentObject();
            if (aktevent.getEventType() == EventType.REALEVENT) {
                indexCurrentEvent = MapData.getEventIndex(aktevent);
            } else {
                indexCurrentEvent = HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), HistoryState.getDate());
            }
        } else {
            indexCurrentEvent = HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), HistoryState.getDate());
        }
        return indexCurrentEvent;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private int getCurrentMapEventIndex(List<MapEvent> evtlist, HistoryEntity he) {
        int indexCurrentEvent;
        if (he != null && he.getHistoryEntityType() == HistoryEntityType.EVENT) {
            Event aktevent = (Event) he;
            if (aktevent.getEventType() == EventType.REALEVENT) {
                indexCurrentEvent = (Integer) mapData.getMapEventIndex().get(aktevent);
            } else {
                indexCurrentEvent = HistoryDataService.getClosestEventIndex(evtlist, HistoryState.getDate());
            }
        } else {
            indexCurrentEvent = HistoryDataService.getClosestEventIndex(evtlist, HistoryState.getDate());
        }
        return indexCurrentEvent;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private List<MapEvent> getEventsClicked(MotionEvent pt) {
        return mapEventManager.mapEventsClicked(mapEventsOnScreen, pt);
    }

    // ---------------------------------------------------------------------------------------------------------
    private int getMandatoryYear(boolean forward, HistoryDate currenthistorydate) {
        int addYear10 = 10;
        int addYear100 = 100;
        if (!forward) {
            addYear10 = -10;
            addYear100 = -100;
        }
        // before 1000 BC step in hundreds of years, otherwise in decades
        if (currenthistorydate.getYear() >= -1000) {
            // The year is read from HistoryState again; previousnext passes that same date as
            // currenthistorydate.
            return (((int) HistoryState.getDate().getYear() + addYear10) / 10) * 10;
        } else {
            return (((int) HistoryState.getDate().getYear() + addYear100) / 100) * 100;
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private List<HistoryDate> getPossibleDates(HistoryDate histStored, HistoryDate histMapNext, HistoryDate histEventNext, HistoryDate histYear) {
        List<HistoryDate> possibleDates = new ArrayList<HistoryDate>();
        if (histMapNext != null) {
            if (!histMapNext.equals(histStored)) {
                possibleDates.add(histMapNext);
            }
        }
        if (histEventNext != null) {
            if (!histEventNext.equals(histStored)) {
                possibleDates.add(histEventNext);
            }
        }
        if (!histYear.equals(histStored)) {
            possibleDates.add(histYear);
        }
        return possibleDates;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private MapEntity getPriviledgedMapdef(TouchedObjects touchedObjects) {
        //give priority to borders/rivers over countries
        MapDef selection = null;
        if (touchedObjects.getLinesclicked().size() == 0) {
            if (touchedObjects.countriesclicked.size() == 1) {
                selection = touchedObjects.countriesclicked.get(0);
            } else if (touchedObjects.countriesclicked.size() > 1) {
                // select minimal area
                float areamin = -1;
                for (MapDef md : touchedObjects.countriesclicked) {
                    float area = (md.getFxmax() - md.getFxmin()) * (md.getFymax() - md.getFymin());
                    // The sentinel -1 makes the first country the initial candidate. For example,
                    // 100×50 = 5000 then beats 200×40 = 8000, and a tie keeps the earlier one.
                    if (area < areamin || areamin == -1) {
                        areamin = area;
                        selection = md;
                    }
                }
            }

        } else {
             selection = touchedObjects.linesclicked.get(0);
        }
        if (selection == null) {
            return null;
        }
        // The registered Theme is returned when the name is known; otherwise a fresh Theme is
        // built from the MapDef's theme name and wiki id.
        Theme t = MapData.getTheme(selection.getsTheme());
        if (t != null) {
            return t;
        } else {
            t= new Theme(selection.getsTheme(), selection.getsWiki());
        }
        return t;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    // get screen in real coordinates based on screen size (viewsize) and scale
    public static RectF getScreenCoords(MapPosition mapPosition, ViewSize viewSize) {
        // Half the view size divided by the scale gives the half extents in map units. For
        // example, a 1000×600 view at scale 2 centered on (3000,2000) yields
        // (2750,1850)-(3250,2150). The bounds are truncated to int before the RectF is built.
        float dMaxX = viewSize.getWidth() / mapPosition.getScale() / 2;
        float dMaxY = viewSize.getHeight() / mapPosition.getScale() / 2;
        int maxx = (int) (mapPosition.getCenterX() + dMaxX);
        int minx = (int) (mapPosition.getCenterX() - dMaxX);
        int maxy = (int) (mapPosition.getCenterY() + dMaxY);
        int miny = (int) (mapPosition.getCenterY() - dMaxY);
        RectF rect = new RectF(minx, miny, maxx, maxy);
        return rect;

    }

    // -------------------------------------------------------------------------------------------------------------------------
    private Site getSelectedSite(MotionEvent pt) {
        for (Site site : visibleSites) {
            if (siteTouched(pt, site)) {
                return site;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private ThemeObjects getThemeObjects(LRUCacheManager lrucache, String sTheme) {
        Object o = lrucache.lrucache.get(THEME_CACHE_IDENTIFIER + sTheme);
        if (o != null) {
            return (ThemeObjects) o;
        } else {
            return null;
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private List<Site> getVisibleSites() {
        List<Site> visiblesites = new ArrayList<Site>();
        for (Site site : mapData.getMapSites()) {
            boolean visible = siteDrawer.isSiteVisible(site, HistoryState.getYear(), screenCoords);
            boolean hasCoords = hasSiteLocation(site);
            if (visible && hasCoords) {
                visiblesites.add(site);
            }

        }
        return visiblesites;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean handleCountryClicked(MotionEvent pt, MapPoint ptabs) {

        MapEntity selectedMapEntity = getPriviledgedMapdef(getTouchedObjects(ptabs));

        if (selectedMapEntity != null) {
            HistoryEntity aktselection = HistoryState.getSelectedObject();
            MapEntity priorSelection = null;
            // Only a selected map theme counts as a prior selection here; a selected event or site
            // does not.
            if (aktselection != null && aktselection.getHistoryEntityType() == HistoryEntityType.MAPTHEME) {
                priorSelection = (MapEntity) aktselection;
            }
            boolean isAlreadySelected = (priorSelection != null) && selectedMapEntity.getWikiId().equals(priorSelection.getWikiId());
            if (!isAlreadySelected) {
                if (quickTextViewerInterface.isVisible()) {
                    return false;
                }
            }
            HistoryState.setSelectedObject(selectedMapEntity);

            if (isAlreadySelected) {
                HistoryState.setSelectedObject(priorSelection);
                ((InteractActivityNew) context).showCurrentSelectedEntityInTextviewer();
            } else {
                showQuickText(selectedMapEntity, pt);
            }

            invalidate();
            return true;
        }
        invalidate();
        return false;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean handleEventsClicked(MotionEvent scaledPoint) {
        List<MapEvent> pastList = getEventsClicked(scaledPoint);

        if (pastList.isEmpty()) {
            return false;
        }
        MapEvent mapEvent = pastList.get(pastList.size() - 1);
        Event clickedEvent = mapEvent.getEvent();

        HistoryEntity priorSelection = HistoryState.getSelectedObject();
        boolean alreadySelected = isAlreadySelected(clickedEvent, priorSelection);

        if (quickTextViewerInterface.isVisible() && !alreadySelected) {
            return false;
        }
        HistoryState.setSelectedObject(clickedEvent);

        if (alreadySelected) {
            HistoryState.setSelectedObject(clickedEvent);
            interactivity.showCurrentSelectedEntityInTextviewer();
            return true;
        } else if (mapEventDrawer.isOutofScreen(mapEvent)) {
            showEventCentered(mapEvent.getEvent());
        } else {
            HistoryState.setSelectedObject(clickedEvent);
            showQuickText(clickedEvent, scaledPoint);
        }
        invalidate();
        return true;

    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean handleSiteClicked(MotionEvent scaledpoint) {
        if (visibleSites == null || visibleSites.isEmpty()) {
            return false;
        }
        Site selectedSite = getSelectedSite(scaledpoint);
        if (selectedSite == null) {
            return false;
        }
        HistoryEntity priorSelection = HistoryState.getSelectedObject();
        if (quickTextViewerInterface.isVisible() && priorSelection != selectedSite) {
            return false;
        }
        if (priorSelection == selectedSite) {
            interactivity.showCurrentSelectedEntityInTextviewer();
        } else {
            HistoryState.setSelectedObject(selectedSite);
            invalidate();
            showQuickText(selectedSite, scaledpoint);
        }
        return true;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private boolean hasSiteLocation(Site site) {
        return !(site.getMapPoint().getX() == 0.0F
                || site.getMapPoint().getY() == 0.0F
                || site.getMapPoint().getX() == 99999
                || site.getMapPoint().getY() == 99999);
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean hasThemeSimpleLines(String sTheme) {
        List<String> lineThemes = new ArrayList<String>();
        lineThemes.add("grossemauer");
        lineThemes.add("limes");
        lineThemes.add("reichsteilung");
        lineThemes.add("rivers");
        lineThemes.add("treatyOfParis1763");
        for (String s : lineThemes) {
            if (sTheme.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void initPaints() {
        paintcountries.setAntiAlias(true);
        paintcountries.setStyle(Paint.Style.FILL);
        paintworld.setAntiAlias(false);
        paintworld.setStyle(Paint.Style.FILL);
        paintworld.setStrokeWidth(0.0f);
        painttexts.setAntiAlias(true);
        painttexts.setStyle(Paint.Style.FILL);
        painttexts.setTypeface(fontManager.getCountryFont());
        // This alpha is overwritten in drawTexts on every frame.
        painttexts.setAlpha(130);
        paintstatus.setAntiAlias(false);
        paintstatus.setStyle(Paint.Style.FILL);
        paintbuttons.setAntiAlias(true);
        paintbuttons.setStyle(Paint.Style.FILL);
        paintgrenzen.setColor(Color.DKGRAY);
        // The dash pattern (5 on, 2 off, 1 on, 2 off) is applied while the canvas is scaled, so
        // the dash lengths are in map units and grow on screen with zoom.
        float[] intervals1 = new float[]{5.0f, 2.0f, 1.0f, 2.0f};
        paintgrenzen.setPathEffect(new DashPathEffect(intervals1, 0));
        paintgrenzen.setStyle(Paint.Style.STROKE);
        paintwalls.setColor(Color.DKGRAY);
        paintwalls.setAlpha(200);
        paintwalls.setPathEffect(new DashPathEffect(new float[]{1.0f, 1.0f},
                0));
        paintwalls.setStyle(Paint.Style.STROKE);
        paintwalls.setStrokeWidth(4);
        painthistoryborders = new Paint();
        painthistoryborders.setAntiAlias(false);
        painthistoryborders.setColor(Color.DKGRAY);
        painthistoryborders.setAlpha(150);
        painthistoryborders.setStyle(Paint.Style.STROKE);
        painthistoryborders.setPathEffect(new DashPathEffect(new float[]{1.0f, 1.0f}, 0));
        paintriver.setStyle(Paint.Style.STROKE);
        paintriver.setAntiAlias(true);
        paintriver.setAlpha(100);
        paintriver.setColor(Color.BLUE);
        paintriver.setStrokeWidth(0f);
        paintsea.setAntiAlias(true);
        // paintsea fills the whole canvas at the start of onDraw and also fills closed river
        // paths, so lakes match the sea color.
        paintsea.setColor(Color.rgb(184, 230, 250));
        paintEventRect.setColor(Color.BLACK);
        paintEventRect.setStyle(Paint.Style.FILL_AND_STROKE);
        paintEventRect.setTypeface(Typeface.DEFAULT);
        paintEventRect.setAntiAlias(true);
        paintEventText.setColor(Color.BLACK);
        paintEventText.setStyle(Paint.Style.FILL);
        paintEventText.setTypeface(Typeface.DEFAULT);
        paintEventText.setAntiAlias(true);
        debugInfos.setColor(Color.BLACK);
        debugInfos.setTypeface(Typeface.DEFAULT);
        debugInfos.setTextSize(getResources().getDimension(R.dimen.debug_text_size));
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean isAlreadySelected(HistoryEntity selectedObject, HistoryEntity priorSelection) {
        return priorSelection != null
                && priorSelection.getHistoryEntityType() == HistoryEntityType.EVENT
                && priorSelection.equals(selectedObject);
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean isSelectedAnTheme() {
        HistoryEntity selectedentity = HistoryState.getSelectedObject();
        return selectedentity != null && selectedentity.getHistoryEntityType() == HistoryEntityType.MAPTHEME;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean isThemeSelected(MapDef mapdef) {
        boolean bSelected = false;

        if (isSelectedAnTheme()) {
            HistoryEntity selectedentity = HistoryState.getSelectedObject();
            if (mapdef.getsWiki().equals(selectedentity.getWikiId())) {
                bSelected = true;
            }
        }
        return bSelected;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean isTradeRoute(String sTheme) {
        if (sTheme.startsWith("traderoute-")) {
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean isUnion(String sTheme) {
        if (sTheme.startsWith("union-")) {
            return true;
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void loadingText(Canvas c) {
        paintstatus.setColor(Color.RED);
        paintstatus.setAlpha(100);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        paintstatus.setTextSize(WorldMapHelperNew.getiPixelperCm() * 1);
        c.drawText("Loading", viewSize.getWidth() / 2, viewSize.getHeight() / 2, paintstatus);
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private void noObjectClicked() {
        quickTextViewerInterface.hideQuickTextViewer();
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private void previousnext(boolean forward) {
        HistoryEntity current = null;
        HistoryDate currenthistorydate = HistoryState.getDate();
        MapDef mapdef = ChronicaMapNew.getMapChange(MapData.getThemes(), HistoryState.getDate(), forward, mapPosition, screenCoords);
        int indexEnext = getCurrentEventIndex();
        if (forward) {
            indexEnext++;
        } else {
            indexEnext--;
        }
        current = eventOrMap(forward, currenthistorydate, mapdef,
                MapData.getEvent(indexEnext));
        int mandatoryYear = getMandatoryYear(forward, currenthistorydate);
        HistoryDate histYear = new HistoryDate(mandatoryYear, 0, 0);
        int currentYear = current.getDate().getYear();
        // When the round year comes first, only the date moves and the current object stays
        // unchanged.
        if ((forward && (mandatoryYear < currentYear)) || ((!forward) && (mandatoryYear > currentYear))) {
            HistoryState.setDate(histYear);
        } else {
            HistoryState.setDate(current.getDate());
            HistoryState.setCurrentObject(current);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private void setImageVisibility(int indexCurrentEvent, List<MapEvent> evtlist) {
        for (MapEvent mapEvent : evtlist) {
            if (mapEvent.getEvent().getImageName().isEmpty()) {
                mapEvent.getEventLabel().setShowWithImage(false);
            } else {
                boolean closeUp = mapPosition.getScale() > SHOW_EVENT_PICTURE_SCALE;
                if (closeUp || MapEventManager.isSelected(mapEvent) || mapEvent.getEvent().isShowPictureOnMap() || mapEvent.equals(evtlist.get(indexCurrentEvent))) {
                    mapEvent.getEventLabel().setShowWithImage(true);
                } else {
                    mapEvent.getEventLabel().setShowWithImage(false);
                }
            }

        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void setMapScreen(Canvas c, MapPoint mapPoint, MapPosition mapPosition) {
        float scale = mapPosition.getScale();
        c.scale(scale, scale);
        c.translate(mapPoint.getX(), mapPoint.getY());
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void setRealScreen(Canvas c, MapPoint mapPoint, MapPosition mapPosition) {
        c.translate(-mapPoint.getX(), -mapPoint.getY());
        c.scale(1 / mapPosition.getScale(), 1 / mapPosition.getScale());
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    private FloatPoint setScrollValues(float scale, ScreenCoords screenCoordinates, FloatPoint scrollingDist) {
        float scrollingXValue = 0;
        float scrollingYValue = 0;

        if (screenCoordinates.getMaxX() < MAX_MAP_SIZE && scrollingDist.getX() < 0) {
            scrollingXValue = scrollingDist.getX() / scale;
        } else if (screenCoordinates.getMinX() > 0 && scrollingDist.getX() > 0) {
            scrollingXValue = scrollingDist.getX() / scale;
        }

        if (screenCoordinates.getMaxY() < MAX_MAP_SIZE && scrollingDist.getY() < 0) {
            scrollingYValue = scrollingDist.getY() / scale;
        } else if (screenCoordinates.getMinY() > 0 && scrollingDist.getY() > 0) {
            scrollingYValue = scrollingDist.getY() / scale;
        }
        return new FloatPoint(scrollingXValue, scrollingYValue);
    }


    // ----------------------------------------------------------------------------------------------------------------------
    private void showDebugInfo(Canvas canvasPaint) {

        debugInfos.setTextAlign(Paint.Align.LEFT);
        Log.d(ONDRAW_TAG, "screenCoords : " + screenCoords);
        Log.d(ONDRAW_TAG, " mapPosition : " + mapPosition);
        Log.d(ONDRAW_TAG, " view size : " + viewSize.getWidth() + "/" + viewSize.getHeight());
        canvasPaint.drawText("Scale : " + mapPosition.getScale(), 10, 150, debugInfos);
        canvasPaint.drawText("screenCoords : " + screenCoords
                + "\r\n" + "mapPosition : " + mapPosition, 10, 175, debugInfos);
        canvasPaint.drawText(debugText, 10, 200, debugInfos);
        int yNextText = 225;
        HistoryEntity entity = HistoryState.getCurrentOrSelected();
        if (entity instanceof Theme) {
            Theme theme = (Theme) entity;
            canvasPaint.drawText("MapObject : " + theme.getGroupName() + " / " + theme.getThemeName(), 10, yNextText, debugInfos);
            yNextText += 25;
        }

        canvasPaint.drawText("DEBUGTEXT : " + debugText, 10, yNextText, debugInfos);
        SystemClock.elapsedRealtime();
        boolean objectsLoading = mapData.getLoadBorderslist().size() > 0 || mapData.getLoadMaplist().size() > 0 ||
                mapData.getLoadTextlist().size() > 0
                || mapData.getLoadThemeCacheList().size() > 0 || mapData.getLoadThemelist().size() > 0 ||
                mapData.getLoadWorldCacheList().size() > 0 || mapData.getLoadWorldlist().size() > 0;
        mapObjectsLoading = objectsLoading;
        if (objectsLoading || interactivity.isLoading()) {
            loadingText(canvasPaint);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    private void showEventCentered(HistoryEntity he) {
        int iEventIndex = getCurrentMapEventIndex(mapData.getMapEvents(), he);
        MapEvent me = mapData.getMapEvents().get(iEventIndex);
        Event currentEvent = me.getEvent();
        HistoryState.setDate(currentEvent.getEventDate());
        if (MapData.validCoords(currentEvent)) {
            mapData.setLatLong(currentEvent);
            mapData.setTargetLocationLat(mapData.getfLat());
            mapData.setTargetLocationLong(mapData.getfLong());
            float mapX = currentEvent.getPosition().getX();
            float mapY = currentEvent.getPosition().getY();
            if (mapX == 0 || mapY == 0 || mapX == 99999 || mapY == 99999) {
                MapManager.CalculateCoords4Event(currentEvent);
                mapX = currentEvent.getPosition().getX();
                mapY = currentEvent.getPosition().getY();
                // A computed position that is still zero on either axis is ignored, so the map
                // does not jump to the origin.
                if (mapX != 0 && mapY != 0) {
                    mapPosition.set((int) mapX, (int) mapY);
                }
            } else {
                mapPosition.set((int) mapX, (int) mapY);
            }
        }
        invalidate();
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private void showQuickText(MapEntity mapEntity, MotionEvent pt) {
        if (OptionHandler.isShowQuicktext()) {
            quickTextViewerInterface.showWikiQuickText(mapEntity, pt);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    private boolean siteTouched(MotionEvent pt, Site site) {
        if (pt.getAction() == MotionEvent.ACTION_UP) {
            SiteLabelPosition position = siteDrawer.getSiteLabelPosition(site.getSiteName());
            if (position != null && position.getSpaceUsed() != null) {
                boolean contains = position.getSpaceUsed().contains(pt.getX(), pt.getY());
                return contains;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    public void centerToLatLong(float latitude, float longitude) {
        if (mapData.validCoords(latitude, longitude)) {
            MapPoint mp = ChronicaMap.getcoords(longitude, latitude);
            if (mp.getX() != 0 && mp.getY() != 0) {
                mapPosition.set((int) mp.getX(), (int) mp.getY());
                Log.d("centerToLatLong", "latlongcooords : " + latitude + ":" + longitude + " centerToLatLong : " + mapPosition);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    public MapDef getFocusedMapDef() {
        TouchedObjects touchedobjects = getTouchedObjects(calculatePointOnMap(new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight())));
        if (touchedobjects.getCountriesclicked().size() > 0) {
            return touchedobjects.getCountriesclicked().get(0);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public MapPosition getMapPosition() {
        return mapPosition;
    }

    // ---------------------------------------------------------------------------------------------------------------------
    /** converts millimeters into pixels of the current display
     *
     * @param mm: millimeters
     * @return pixels
     */
    public float getPixelfromMilimeter(int mm) {
        // For example, 2 mm on a display with 160 dpi horizontal density gives 2*160/25.4 ≈ 12.6
        // px.
        float scaledpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, this.getResources()
                .getDisplayMetrics());
        return scaledpixels;
    }

    // ---------------------------------------------------------------------------------------------------------------------
    public TouchedObjects getTouchedObjects(MapPoint mappoint) {
        LRUCacheManager lrucache = LRUCacheManager.getInstance();
        TouchedObjects touchedobjects = new TouchedObjects().invoke();
        // The 2 mm tolerance is divided by the scale so that it stays constant on screen. For
        // example, 12.6 px at scale 2 becomes 6.3 map units.
        float dMaxDistForLineClick = getPixelfromMilimeter(2) / mapPosition.getScale(); // 2 millimeter line for click
        float dCountriesMaxDistForClick = getPixelfromMilimeter(2) / mapPosition.getScale(); // 2 millimeter line for click
        for (Theme theme : MapData.getThemes()) {
            String sTheme = theme.getThemeName();
            boolean bThemeVisible = mapData.themeToBeDisplayed(theme, HistoryState.getDate(), screenCoords);
            ThemeObjects themeobjects = ChronicaMapNew.getThemeObjects(theme);
            if (bThemeVisible && themeobjects != null) {
                List<MapDef> displayobjects = themeobjects.getAlMapDefs();
                for (MapDef mapdef : displayobjects) {
                    if (mapDefVisible(mapdef, HistoryState.getDate())) {
                        Cpath cpath = (Cpath) lrucache.lrucache.get(mapdef.getsID());
                        if (cpath != null) {
                            if (cpath.isBclosed()) {
                                if (GeometryFunctions.checkPathRegiotouched(cpath, mappoint)) {
                                    touchedobjects.getCountriesclicked().add(mapdef);
                                }
                            } else if (areLinesClickable(sTheme)) {// line elements
                                double distdebugpath = GeometryFunctions.distancePathPoint((Path) cpath.getPath().androidpath, mappoint,
                                        dCountriesMaxDistForClick);
                                if (distdebugpath < dMaxDistForLineClick) {
                                    touchedobjects.getLinesclicked().add(mapdef);
                                    touchedobjects.getLinedistances().add(distdebugpath);
                                }
                            }
                        }
                    }
                }
            }

        }
        return touchedobjects;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    public void initGui() {
        WorldMapHelperNew.setFpixelperinch();
        WorldMapHelperNew.setminimalSizesinPixel();
        yearandselector = new YearAndSelectorNew(viewSize, appprop.getiYearfrom(), appprop.getiYearto(), optionHandler, dateFormatterService);
        maplegend = new MapLegend(10, 250, paintlegend);
        maplegend.setfTextSize(WorldMapHelperNew.getMinimalTextSizeinPixel());
        yearbar = new WorldMapYearbar(dateFormatterService, getResources());
    }

    // ----------------------------------------------------------------------------------------------------------------------
    public boolean isThemeinThemeCacheList(String sTheme, List<ThemeCacheIndex> themecacheList) {
        if (themecacheList.size() == 0) {
            return false;
        }

        List<ThemeCacheIndex> list = Collections.synchronizedList(themecacheList);
        synchronized (list) {
            Iterator<ThemeCacheIndex> tci = list.iterator();
            while (tci.hasNext()) {
                ThemeCacheIndex t = tci.next();
                if (t.getThemeName() != null) {
                    if (t.getThemeName().equals(sTheme)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------
    public boolean mapDefVisible(MapDef mo, HistoryDate dd) {
        int historyday = dd.getDayId();
        int objectdatefrom = mo.getDateFrom().getDayId();
        int objectdateTo = mo.getDateTo().getDayId();
        boolean bVisibleDate = objectdatefrom <= historyday && objectdateTo > historyday;

        if (bVisibleDate) {
            bVisibleDate = ChronicaMapNew.mapDefVisible(mo, screenCoords);
            return bVisibleDate;
        } else {
            return false;
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------
    public void newZoom(float zoom) {
        mapPosition.setScale(zoom);
        invalidate();
    }

    // ---------------------------------------------------------------------------------------------------------------------
    public void nextDate() {
        previousnext(true);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        mouseCoords.set(e.getRawX(), e.getRawY());
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {

        if (mapData.isBlegend()) {
            maplegend.clear();
        }
        StopUhr stopuhr = new StopUhr();
        stopuhr.start();
        RectF mapCoords = getScreenCoords(mapPosition, viewSize);
        screenCoords.set(mapCoords);
        MapPoint mapPoint = calculateTranslation(mapPosition, viewSize);
        setMapScreen(c, mapPoint, mapPosition);
        /////////////////////////////// edge ////////////////////////////////
        c.drawPaint(paintsea);
        // Antialiasing is dropped while panning or zooming to keep redraws fast.
        if (touchmode == TouchMode.ZOOMING || touchmode == TouchMode.MOVING) {
            paintworld.setAntiAlias(false);
        } else {
            paintworld.setAntiAlias(true);
        }
        MapOptions mapOptions = optionHandler.getMapOptions();
        if (mapOptions.isShowWorld()) {
            drawWorld(c, mapOptions.isShowBorders());
        }
        if (mapOptions.isShowCountries()) {
            drawCountries(c);
        }
        if (mapOptions.isShowGeo()) {
            drawGeoObjects(c);
        }
        setRealScreen(c, mapPoint, mapPosition);
/////////////////////////////// cities ////////////////////////////////
        if (mapOptions.isShowCities()) {
            visibleSites = getVisibleSites();
            drawSites(c, visibleSites);
        }
        setMapScreen(c, mapPoint, mapPosition);
/////////////////////////////// other texts ////////////////////////////////
        if (mapOptions.isShowTexts()) {
            drawTexts(c);
        }

/////////////////////////////// load missing objects in background ////////////////////////////////
        boolean startBackgroundTask = mapData.getLoadThemeCacheList().size() > 0
                || mapData.getLoadGeoCacheList().size() > 0
                || mapData.getLoadGeoThemelist().size() > 0
                || mapData.getLoadThemelist().size() > 0
                || mapData.getLoadWorldCacheList().size() > 0
                || mapData.getLoadWorldCacheList_Prio2().size() > 0;
        if (startBackgroundTask) {
            startBackgroundLoading();
        }
/////////////////////////////// draw Events ////////////////////////////////
        //Set real screen for event drawing (not slow)
        int indexCurrentEvent = getCurrentMapEventIndex(mapData.getMapEvents(), HistoryState.getCurrentObject());
        HistoryState.setCurrentObject(mapData.getMapEvents().get(indexCurrentEvent).getEvent());

        if (mapOptions.isShowEvents()) {
            setRealScreen(c, mapPoint, mapPosition);
            drawMapEvents(c, indexCurrentEvent, mapData.getMapEvents());
            setMapScreen(c, mapPoint, mapPosition);
        }

        setRealScreen(c, mapPoint, mapPosition);
        // The year label is drawn in pixel coordinates after the last switch back.
        yearandselector.drawSoloYear(c, "en", HistoryState.getDate());
/////////////////////////////// yearbar ////////////////////////////////
        drawYearBar(c);
        if (mapData.isBlegend()) {
            maplegend.draw(c);
        }
/////////////////////////////// debug info ////////////////////////////////
        paintstatus.setAlpha(255);
        paintstatus.setAntiAlias(false);
        paintstatus.setTextAlign(Paint.Align.LEFT);
        // "Loading" is shown while any map load queue is non-empty or the activity reports that it
        // is loading.
        boolean objectsLoading = mapData.getLoadBorderslist().size() > 0 || mapData.getLoadMaplist().size() > 0 ||
                mapData.getLoadTextlist().size() > 0
                || mapData.getLoadThemeCacheList().size() > 0 || mapData.getLoadThemelist().size() > 0 ||
                mapData.getLoadWorldCacheList().size() > 0 || mapData.getLoadWorldlist().size() > 0;
        mapObjectsLoading = objectsLoading;
        if (objectsLoading || interactivity.isLoading()) {
            loadingText(c);
        }

        if (VersionService.isTestVersion()) {
            showDebugInfo(c);
        }

    }

    // -------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not handled, so panning stops when the finger lifts.
        return false;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onLongPress(MotionEvent e) {
        e.getRawX();
        e.getRawY();
    }

    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Panning is done in onTouchEvent from raw coordinates, not through this callback.
        return false;
    }

    // --------------------------------------------------------------------------------------------------------------
    @Override
    public void onShowPress(MotionEvent e) {

    }


    // ---------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are handled on ACTION_UP in onTouchEvent instead.
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewSize is updated in place because the drawers hold the same object.
        viewSize.set(w, h);
    }

    // -------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A move first hides the quick text viewer, even before it counts as a pan. ACTION_UP
        // without a pan runs tap handling. Every event is then passed to the scale detector and
        // the gesture detector, and the latter's result is returned.
        boolean showEvents = optionHandler.getMapOptions().isShowEvents();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE: {
                quickTextViewerInterface.hideQuickTextViewer();
                float movingX = event.getRawX();
                float movingY = event.getRawY();

                // The delta is measured from the last applied position in raw screen coordinates,
                // so it is unaffected by where the view sits on screen.
                scrolling.set(movingX - mouseCoords.getX(), movingY - mouseCoords.getY());

                // The threshold applies only until the first pan of a gesture; after that every
                // movement is applied.
                boolean minimalScroll = !mapismoving && Math.abs(scrolling.getX()) < MINIMUM_SCROLL && Math.abs(scrolling.getY()) < MINIMUM_SCROLL;

                if (!minimalScroll) {
                    mapismoving = true;
                    // While a pinch is in progress, moves do not pan, so the two gestures do not
                    // fight.
                    if (touchmode != TouchMode.ZOOMING) {
                        touchmode = TouchMode.MOVING;
                        HistoryState.setSelectedObject(null);
                        // The origin is moved to the current point, so each later move adds only
                        // its own increment.
                        mouseCoords.set(movingX, movingY);
                        float scale = mapPosition.getScale();
                        FloatPoint s = setScrollValues(scale, screenCoords, scrolling);
                        scrolling.set(s.getX(), s.getY());
                        // The center moves against the drag: dragging the finger right lowers
                        // centerX, so the map follows the finger.
                        mapPosition.set(mapPosition.getCenterX() - scrolling.getX(), mapPosition.getCenterY() - scrolling.getY());
                        invalidate();
                        Log.v(ONDRAW_TAG, "on move : " + mapPosition);

                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!mapismoving) {
                    mapismoving = false;
                    // The map point is computed before any handler changes state, from the screen
                    // rectangle of the last draw.
                    MapPoint ptabs = calculatePointOnMap(new FloatPoint(event.getX(), event.getY()));
                    mouseCoords.set(event.getX(), event.getY());
                    // The year bar gets the first chance at the tap, before any map object.
                    boolean eventhandled = processYearBarTouches();
                    final boolean isInSelectionMode = yearandselector.isDateSelectionMode();
                    if (!eventhandled && !isInSelectionMode) {
                        eventhandled = false;
                        // Sites are only tappable when zoomed in past scale 8.
                        if (mapPosition.getScale() > 8) {
                            eventhandled = handleSiteClicked(event);
                        }

                        if (showEvents && !eventhandled) {
                            eventhandled = handleEventsClicked(event);
                        }

                        // Countries and lines come last. When they are not hit either, the
                        // selection is cleared and the quick text viewer hidden.
                        if (!eventhandled && !handleCountryClicked(event, ptabs)) {
                                HistoryState.setSelectedObject(null);
                                noObjectClicked();
                        }
                    } else {
                        if (eventhandled) {
                            HistoryState.setSelectedObject(null);
                        }
                    }
                }
                // After a gesture the map is redrawn once more with touchmode back to NOTHING,
                // which turns antialiasing on again.
                if (touchmode == TouchMode.MOVING || touchmode == TouchMode.ZOOMING) {
                    invalidate();
                }

                touchmode = TouchMode.NOTHING;
                mapismoving = false;
                break;
            }
        }

        // Both detectors see every event, including the ones handled above.
        mScaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);

    }

    // -------------------------------------------------------------------------------------------------------------------------
    @Override
    public void optionDialogPostProcess() {
        invalidate();
    }

    // ---------------------------------------------------------------------------------------------------------------------
    public void previousDate() {
        previousnext(false);

    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    public boolean processYearBarTouches() {
        if (yearbar.istouched(mouseCoords)) {
            HistoryDate historyDate = HistoryDate.getHistoryDateFromDayId(yearbar.getTimeScalaDatemarker());
            if (historyDate.getYear() < 1800) {
                historyDate.setDate(historyDate.getYear(), 0, 0);
            }
            HistoryState.yearBarClicked(historyDate);

            int closestEventIndex = HistoryDataService.getClosestEventIndex(mapData.getMapEvents(), historyDate);
            HistoryState.setCurrentObject(mapData.getMapEvents().get(closestEventIndex).getEvent());
            HistoryState.setSelectedObject(null);
            interactivity.updateToolbar();
            invalidate();
            return true;
        }
        return false;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------
    public void saveCorrections() {
        for (int i = 0; i < mapData.getCorrections().size(); i++) {
            Correction corr = mapData.getCorrections().get(i);
            databaseFunctions.saveCorrection(corr.getsType(), corr.getsObject(), corr.sValue, corr.sValue2);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    public void setLatLong(float latitude, float longitude) {
        // 99999 in either value means no position, so the map stays where it is.
        if (latitude != 99999 && longitude != 99999) {
            centerToLatLong(latitude, longitude);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setMapPosition(MapPosition mapPosition) {
        this.mapPosition.set(mapPosition.getCenterX(), mapPosition.getCenterY());
        if (mapPosition.getScale() != null) {
            this.mapPosition.setScale(mapPosition.getScale());
        }
    }

    // --------------------------------------------------------------------------------------------------------------
    public void setScale(float zoom) {
        // Unlike newZoom, this only sets the scale and does not redraw.
        mapPosition.setScale(zoom);
    }


    // ---------------------------------------------------------------------------------------------------------------
    public void showCurrentHistoryEntity() {
        HistoryEntity he = HistoryState.getCurrentOrSelected();
        if (he == null) {
            return;
        }
        if (he.getHistoryEntityType() == HistoryEntityType.EVENT) {
            showEventCentered(he);
        } else if (he.getHistoryEntityType() == HistoryEntityType.MAPTHEME) {
            MapdefFunctions mapdeffunctions = new MapdefFunctions(ChronicaApplication.getInstance());
            MapPosition mapPosition = mapdeffunctions.getEarliestMapPosition((Theme) he);
            setMapPosition(mapPosition);
        } else if (he.getHistoryEntityType() == HistoryEntityType.MAPPOSTITIONS) {
            MapPosition mapPosition = (MapPosition) he;
            setMapPosition(mapPosition.getMapPosition());
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------
    public void startBackgroundLoading() {

        if (!mapData.isbLoadMapObjectsTaskrunning()) {
            Log.v(LoadMapObjectsTaskNew.LOAD_BACKGROUND_TASK_TAG, "startBackgroundLoading");
            mapData.setbLoadMapObjectsTaskrunning(true);
            loadmapobjectstask = new LoadMapObjectsTaskNew(mapData, this, databaseFunctions, screenCoords);
            loadmapobjectstask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------
    public boolean textSizeOk(Theme theme) {
        int w = theme.getMaxX() - theme.getMinX();
        int h = theme.getMaxY() - theme.getMinY();
        boolean bOk = w * 15 > screenCoords.getWidth() ? true : false;
        boolean bOk2 = h * 15 > screenCoords.getHeight();
        return bOk || bOk2;
    }

    // -------------------------------------------------------------------------------------------------------------------------
    public List<Theme> themesToDisplay(List<Theme> displaytheme) {
        List<Theme> themesToDisplay = new ArrayList<Theme>();
        for (Theme theme : displaytheme) {
            if (mapData.toBeDisplayed(theme, HistoryState.getDate(), screenCoords)) {
                themesToDisplay.add(theme);
            }
        }
        return themesToDisplay;
    }

    /**
     * Turns pinch steps into map scale. The mode is set to ZOOMING so that moves stop panning
     * until ACTION_UP.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        float fscaleStart = 0;
        float fscaleEnd = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            touchmode = TouchMode.ZOOMING;
            // Step factors are multiplied into the running value. For example, from 2, steps of
            // 1.5 and 2 give 6, and a further 2 is clamped to 9.
            scaleFactor *= detector.getScaleFactor();

            // don't let the object get too small or too large.
            scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 9.0f));
            newZoom(scaleFactor);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The final clamped factor is applied once more when the pinch ends, so the last scale
            // matches scaleFactor.
            newZoom(scaleFactor);
            fscaleEnd = mapPosition.getScale();
            invalidate();
            super.onScaleEnd(detector);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    private class TouchedObjects {
        private List<MapDef> countriesclicked;
        private List<MapDef> linesclicked;
        private List<Double> linedistances;

        public List<MapDef> getCountriesclicked() {
            return countriesclicked;
        }

        public List<Double> getLinedistances() {
            return linedistances;
        }

        public List<MapDef> getLinesclicked() {
            return linesclicked;
        }

        public TouchedObjects invoke() {
            countriesclicked = new ArrayList<MapDef>();
            linesclicked = new ArrayList<MapDef>();
            linedistances = new ArrayList<Double>();
            return this;
        }
    }
}
