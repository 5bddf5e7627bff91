/*
 * Renders an interactive historical world map as an Android View and turns touches into movement
 * through time and space. onDraw paints sea, world objects, country and geo themes, cities, texts
 * and events from data held in the shared LRU cache. For each visible object that is not cached
 * yet, it queues a cache index on MapManager's load lists. A LoadMapObjectsTask then drains those
 * lists in the background and invalidates the view, so a later frame shows the new data. Touch
 * handling converts screen points to map points through MapManager's translation and scale, and
 * drives the toolbar, year bar, event and country selection, panning and pinch zoom, all against
 * shared state in ActualDate, MapManager, HistoryData and LRUCacheManager.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.options.MapOptionDialog;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.library.Layouts;

public class WorldMap extends View implements GestureDetector.OnGestureListener, OptionDialogPostProcess {

    /**
     * Prefix for the LRU cache keys of a theme's ThemeObjects. putThemeobjectstoCache writes under
     * this prefix plus the theme name, and draw_themes_and_cache reads with the same key, so both
     * must keep using this constant.
     */
    static final String sThemeCacheIdentifier = "_theme_";
    static AppProperties appprop = AppProperties.getInstance();
    /**
     * Upper limit in map coordinates for panning. ACTION_MOVE scrolls toward larger x or y only
     * while the visible right or bottom edge is below 5060, and toward smaller values only while
     * the left or top edge is above 0.
     */
    private final int maxMapPos = 5060;
    TimeLineButton buttonMapSwitchTimeline;
    MapManager mapmanager;
    MapParser mapparser;
    HBFunctions hbfunctions;
    /**
     * Each kind of object has its own Paint. onDraw changes alpha, anti-aliasing or stroke width
     * on several of them every frame, so their state depends on the last frame drawn.
     */
    Paint paintworld, paintcountries, painttexts, paintgrenzen, paintsea, painthistoryborders, paintriver, paintsite, painteventrect, painteventtext, paintstatus, paintbuttons, paintlegend, paintwalls;
    ChronicaMap chronicemap;
    YearBar yearbar;
    boolean bShowEventText = true;
    MapLegend maplegend;
    YearAndSelector yearandselector;
    /**
     * alEventsActiveonScreen holds the HistoryData indices of the events drawn in the previous
     * frame. onDraw compares the new set against it so label conflicts are resolved only for newly
     * shown events, and check_event_clicked hit-tests taps against it.
     */
    ArrayList<Integer> alEventsActiveonScreen, eventIDstoShow;
    /**
     * alColorCorrections holds fill overrides that doCorrectColors matches by identifier prefix.
     * alCorrectionsText_X is an offset list kept parallel, index for index, to the text list in
     * drawAllThemeTexts.
     */
    ArrayList<Correction> alColorCorrections;
    ArrayList<Float> alCorrectionsText_X;
    TimeLineButton buttonMapnextevent, buttonMapnextevent2, buttonTimelineCalendar;
    TimeLineButton buttonMappreviousevent, buttonMappreviousevent2;
    TimeLineButton buttonSearch;
    TimeLineButton buttonMapOptions;
    TimeLineButton buttonBook;
    Bitmap bm_timeline;
    Bitmap bmtemp;

    /**
     * Set when a LoadMapObjectsTask starts and cleared in its onPostExecute, so
     * startBackgroundLoading never runs two loaders at once.
     */
    boolean bLoadMapObjectsTaskrunning = false;
    Timescroller timescroller;
    OptionHandler optionHandler;
    Context context;
    /**
     * City picked in city-edit mode; the label position entries of the edit menu are applied to it
     * and recorded as corrections.
     */
    Csite selectedSite = new Csite();
    String sLoadStatus = "";
    Layouts layouts;
    /**
     * Objects selected by the last country tap. Only element 0's theme is consulted for
     * highlighting, for the book button and for detecting a second tap on the same theme.
     */
    ArrayList<MapDef> alSelectedObjects;
    /**
     * Touch start in screen coordinates. ACTION_DOWN stores view-relative values, onDown then
     * overwrites them with raw values, and ACTION_MOVE resets them after every applied scroll
     * step.
     */
    private float startX, startY;
    private float scrollByX = 0.0f, scrollByY = 0.0f;
    private int iSprung = 1;
    ArrayList<LabelPosition> alLabelPositions = new ArrayList<>();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Pinch zoom factor, starting at 2 and kept between 1 and 9 by ScaleListener; newZoom writes
     * it to both scale axes of MapManager.
     */
    private float mScaleFactor = 2.0f;
    /**
     * Becomes true once a drag passes the 15-pixel threshold; while it is set, ACTION_UP skips all
     * button handling.
     */
    boolean mapismoving;
    int iDEBUGHilfeX1, iDEBUGHilfeY1;
    String sDebugText = "";
    /**
     * HistoryData index of the tapped event, or -1 for none. A second tap on the same event opens
     * it, and the book button opens it too.
     */
    int activeEventIndex = -1;
    MenuManager CityEdit = new MenuManager();
    MenuManager TextEdit;
    /**
     * Holds one of the TouchMode constants. MOVING and ZOOMING switch off anti-aliasing in onDraw,
     * and ACTION_UP always resets the mode to NOTHING.
     */
    int iTouchMode;
    boolean binTextMoveMode = false;
    private GestureDetector gestureDetector;
    EventsOnMapManager eventsonmapmanager;

    /**
     * Creates every Paint and list before initPaints and init_GUI run, because those calls
     * configure and read them. optionHandler must be assigned before init_GUI, which reads the map
     * options. The Timescroller is created last, bound to this view and the shared MapManager.
     */
    public WorldMap(Context contextvalue, OptionHandler optionHandlerValue) {
        super(contextvalue);
        iTouchMode = TouchMode.NOTHING;
        TextEdit = new MenuManager();
        mapmanager = MapManager.getInstance();
        mapparser = new MapParser();
        hbfunctions = new HBFunctions();
        paintworld = new Paint();
        paintcountries = new Paint();
        painttexts = new Paint();
        paintgrenzen = new Paint();
        paintsea = new Paint();
        painthistoryborders = new Paint();
        paintriver = new Paint();
        paintsite = new Paint();
        painteventrect = new Paint();
        painteventtext = new Paint();
        paintstatus = new Paint();
        paintbuttons = new Paint();
        paintlegend = new Paint();
        paintwalls = new Paint();
        eventIDstoShow = new ArrayList<>();
        alColorCorrections = new ArrayList<>();
        alCorrectionsText_X = new ArrayList<>();
        alEventsActiveonScreen = new ArrayList<>();
        alSelectedObjects = new ArrayList<>();
        context = contextvalue;
        layouts = Layouts.getInstance();
        this.optionHandler = optionHandlerValue;
        chronicemap = new ChronicaMap(Layouts.getfDensityDpi());
        initPaints();
        // The GestureDetector delivers onDown and onLongPress to this view. onTouchEvent feeds it
        // at the very end, after its own switch has run.
        gestureDetector = new GestureDetector(this);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initColorCorrections();
        init_GUI();
        timescroller = new Timescroller(this,mapmanager);

    }

    /**
     * Only stores the new size in MapManager. Buttons and the other objects built in init_GUI keep
     * the size they were created with.
     */
    public void init_screensizes(int iWidth, int iHeight) {
        mapmanager.setScreenSizes(iWidth, iHeight);
    }

    /**
     * Builds everything that depends on screen size and pixel density. WorldMapHelper's density
     * values are set first, because EventsOnMapManager and the later sizes use iPixelperCm. The
     * button radius from Layouts sizes both the toolbar and YearAndSelector. When events are shown
     * and any exist, the event pointer is moved to the current date, so the first frame marks the
     * right event.
     */
    public void init_GUI() {
        WorldMapHelper.setFpixelperinch();
        WorldMapHelper.setminimalSizesinPixel();
        eventsonmapmanager = new EventsOnMapManager(optionHandler.getMapOptions(), WorldMapHelper.iPixelperCm, mapmanager.iScreenHeight, mapmanager.iScreenWidth);
        eventsonmapmanager.setEventbehaviour(mapmanager.getScalex(), ActualDate.getYear(), WorldMapHelper.minimalTextSizeEventTextinCM, WorldMapHelper.minimalPictureSizeEventinCM, WorldMapHelper.minimalAbstandEventText2LocationinCM);
        //calculate sizes for buttons
        init_Buttons();
        float fButtonRadiusinPixel = layouts.getTimeLineButtonsSizeinPixel();
        yearandselector = new YearAndSelector(mapmanager.iScreenWidth, mapmanager.iScreenHeight, appprop.getiYearfrom(), appprop.getiYearto(), appprop.sAppType, (int) fButtonRadiusinPixel, optionHandler);
        if (optionHandler.getMapOptions().isShowEvents()) {
            if (HistoryData.getEventSize() > 0)
                mapmanager.gotoEventIndex(ActualDate.value());
        }

        // The edit menus are filled only when the matching edit mode is enabled in AppProperties;
        // otherwise CityEdit and TextEdit stay empty and are never activated.
        if (appprop.isbEditCities()) init_CityEdit();
        if (appprop.isbEditTexts()) {

            TextEdit.addMenuPoint("move", "move");
            TextEdit.addMenuPoint("groesser", "groesser");
            TextEdit.addMenuPoint("kleiner", "kleiner");
        }
        // Site labels are first computed without historical names. setAllSiteLabelsDefault and the
        // end of a pinch zoom recompute them with MapManager's historical-name setting.
        WorldMapHelper.setAllSiteLabels(new Paint(), false);
        float actualscale = mapmanager.getScalex();
        setAllTextSizes(actualscale);
        maplegend = new MapLegend(10, 250, paintlegend);
        maplegend.setfTextSize(WorldMapHelper.minimalTextSizeinPixel);
        yearbar = new YearBar(AppProperties.getInstance().getRealWorldActualYear());
    }

    public void setAllSiteLabelsDefault() {
        WorldMapHelper.setAllSiteLabels(new Paint(), mapmanager.isShowhistoricalnames());
    }

    /**
     * Empty body; init_GUI still calls it with the current scale.
     */
    public void setAllTextSizes(float fscale) {
    }

    /**
     * Lays out the toolbar in five columns along the bottom. With radius r, the side margin is
     * 1.5r and the columns are (width - 3r) / 4 apart. For a width of 1080 and r = 60 that gives x
     * = 90, 315, 540, 765 and 990 for previous, search, book, timeline switch and next, all 105
     * pixels (r + r/2 + r/4) above the bottom. The options and calendar buttons sit in the next
     * button's column, 6r and 3r higher.
     */
    public void init_Buttons() {
        int iButtonRadiusinPixel = layouts.getTimeLineButtonsSizeinPixel();
        int iButtonsabstandseitlich = iButtonRadiusinPixel + (iButtonRadiusinPixel / 2);
        int iButtonsabstandvonunten = iButtonRadiusinPixel + iButtonRadiusinPixel / 2 + iButtonRadiusinPixel / 4;
        int iRand = iButtonsabstandseitlich;
        int iAbstand = (mapmanager.iScreenWidth - iRand * 2) / 4;
        InteractActivity mainActivity = ((InteractActivity) context);
        Bitmap bm_next = mainActivity.getBitMapResource("forward", "drawable");
        // Each icon is copied and then scaled to a 2r by 2r square to fill its button's circle.
        // bmtemp is reassigned for each icon after it has been handed to its button.
        bmtemp = Bitmap.createBitmap(bm_next);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonMapnextevent = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 4 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten, 1.0f, bmtemp, "1");
        Bitmap bmp = mainActivity.getBitMapResource("newtimeline", "drawable");
        bm_timeline = Bitmap.createBitmap(bmp);
        bm_timeline = Bitmap.createScaledBitmap(bm_timeline, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonMapSwitchTimeline = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 3 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten, 1.0f, bm_timeline, "1");

        Bitmap bmpmapoptions = mainActivity.getBitMapResource("mapoptions", "drawable");
        bmtemp = Bitmap.createBitmap(bmpmapoptions);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonMapOptions = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 4 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten - (int) ((float) iButtonRadiusinPixel * 6.0), 1.0f, bmtemp, "1");

        Bitmap bmBook = mainActivity.getBitMapResource("newbook", "drawable");
        bmtemp = Bitmap.createBitmap(bmBook);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonBook = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 2 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten, 1.0f, bmtemp, "1");

        Bitmap bmSearch = mainActivity.getBitMapResource("binocular", "drawable");
        bmtemp = Bitmap.createBitmap(bmSearch);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonSearch = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 1 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten, 1.0f, bmtemp, "1");

        Bitmap bmpmapprevious = mainActivity.getBitMapResource("backward", "drawable");
        bmtemp = Bitmap.createBitmap(bmpmapprevious);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonMappreviousevent = new TimeLineButton(iButtonRadiusinPixel, iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten, 1.0f, bmtemp, "1");

        // The 50+ and 50- buttons exist only in debug builds, and every other use of them is
        // guarded by the same isBdebugversion check.
        if (appprop.isBdebugversion()) {
            buttonMapnextevent2 = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 3 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten * 2, 1.0f, "50+");
            buttonMapnextevent2.setiRadius(30);
            buttonMappreviousevent2 = new TimeLineButton(iButtonRadiusinPixel, iRand + iAbstand, mapmanager.iScreenHeight - iButtonsabstandvonunten * 2, 1.0f, "50-");
            buttonMappreviousevent2.setiRadius(30);
        }

        Bitmap bmpnewcalendar = mainActivity.getBitMapResource("newcalendar", "drawable");
        bmtemp = Bitmap.createBitmap(bmpnewcalendar);
        bmtemp = Bitmap.createScaledBitmap(bmtemp, iButtonRadiusinPixel * 2, iButtonRadiusinPixel * 2, true);
        buttonTimelineCalendar = new TimeLineButton(iButtonRadiusinPixel, iAbstand * 4 + iRand, mapmanager.iScreenHeight - iButtonsabstandvonunten - (int) ((float) iButtonRadiusinPixel * 3.0), 1.0f, bmtemp, "1");
    }

    /**
     * Registers the eight label position entries plus save, exit and mail. arrangeButtons places
     * them for the current screen size, and checkTouchedEditCity maps the returned function names
     * to label codes.
     */
    public void init_CityEdit() {
        CityEdit.addMenuPoint("links", "links");
        CityEdit.addMenuPoint("rechts", "rechts");
        CityEdit.addMenuPoint("oben", "oben");
        CityEdit.addMenuPoint("unten", "unten");
        CityEdit.addMenuPoint("linksoben", "linksoben");
        CityEdit.addMenuPoint("linksunten", "linksunten");
        CityEdit.addMenuPoint("rechtsoben", "rechtsoben");
        CityEdit.addMenuPoint("rechtsunten", "rechtsunten");
        CityEdit.addMenuPoint("save", "save");
        CityEdit.addMenuPoint("exit", "exit");
        CityEdit.addMenuPoint("mail", "mail");
        CityEdit.arrangeButtons(mapmanager.iScreenWidth, mapmanager.iScreenHeight);
    }

    /**
     * Called after the map options dialog closes. A redraw is enough, because onDraw reads the
     * options afresh every frame.
     */
    @Override
    public void optionDialogPostProcess() {
        invalidate();
    }

    /**
     * The centre is read before the new scale is set and restored afterwards with centerTo, so the
     * map point in the middle of the screen stays there while zooming.
     */
    public void newZoom(float fScale) {
        mapmanager.setscreencoords();
        int iXCenter = mapmanager.getiXCenter(), iYCenter = mapmanager.getiYCenter();
        mapmanager.setScalex(fScale);
        mapmanager.setScaley(fScale);
        mapmanager.centerTo(iXCenter, iYCenter);
        refresh_screen();
    }

    /**
     * Draws one frame in layers. In map coordinates it draws the sea, world objects, countries and
     * over-countries, geo themes, cities, country texts and events. In screen pixels it then draws
     * the year selector, year bar, date label, legend, buttons and status overlays. Uncached
     * objects met on the way are queued on MapManager's load lists and the background loader is
     * started, so a frame shows whatever is cached and a later frame completes it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The legend is rebuilt every frame: drawAllThemeTexts adds labels during drawing, and
        // maplegend.draw paints them near the end.
        if (mapmanager.isBlegend())
            maplegend.clear();

        StopUhr su = new StopUhr();
        su.start();
        long lstart = SystemClock.elapsedRealtime();
        mapmanager.setscreencoords();

        canvas.drawPaint(paintsea);

        System.out.println("on Draw");

        // Scale is applied before translate, so the translation is in map units: a map point p
        // lands on screen at (p + translate) * scale. The reverse is applied, in the opposite
        // order, before the screen-space overlays.
        canvas.scale(mapmanager.getScalex(), mapmanager.getScaley());
        canvas.translate(mapmanager.getItranslatex(), mapmanager.getItranslatey());

        Log.v("Stopuhr vor world", String.valueOf(su.stop()));
        MapOptions mapOptions = optionHandler.getMapOptions();
        boolean showEvents = mapOptions.isShowEvents();
        boolean showCities = mapOptions.isShowCities();
        boolean showCountries = mapOptions.isShowCountries();
        boolean showGeo = mapOptions.isShowGeo();
        boolean showTexts = mapOptions.isShowTexts();
        boolean showWorld= mapOptions.isShowWorld();
        boolean showActualBorders=mapOptions.isShowBorders();

        // Anti-aliasing is dropped while panning or zooming, so frames during a gesture cost less
        // to draw. ACTION_UP sets the mode back to NOTHING and refreshes, which draws the smooth
        // frame.
        if(iTouchMode == TouchMode.MOVING ||  iTouchMode == TouchMode.ZOOMING) {
            paintworld.setAntiAlias(false);
        }
        else
        {
            paintworld.setAntiAlias(true);

        }

        if(showWorld) {
            for (int i = 0; i < mapmanager.alWorldObjects.size(); i++) {
                MapDef mapdef = mapmanager.alWorldObjects.get(i);
                int iminxmapdef = (int) mapdef.fxmin;
                int imaxxmapdef = (int) mapdef.fxmax;
                int iminymapdef = (int) mapdef.fymin;
                int imaxymapdef = (int) mapdef.fymax;
                // Objects whose bounding box does not overlap the visible map rectangle are
                // skipped entirely: they are neither drawn nor queued for loading.
                boolean binscreen = intersection2(iminxmapdef, iminymapdef, imaxxmapdef, imaxymapdef, mapmanager.screenXMin, mapmanager.iscreen_ymin, mapmanager.screenXMax, mapmanager.iscreen_ymax);
                boolean brealobject;
                // Objects whose ID contains 'frame' are never drawn or queued here.
                if (!mapdef.getsID().contains("frame")) {
                    brealobject = true;
                } else {
                    brealobject = false;
                }
    
                if (binscreen && brealobject) {
                    String mapDefID = mapdef.getsID();
                    LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                    // The object's path is looked up by its ID in the shared LRU cache. A miss
                    // means it has not been loaded yet or has been evicted.
                    Object ocached = lrucachemanager.lrucache.get(mapDefID);
                    if (ocached != null) {
    
                        Cpath<Path> cpath = (Cpath<Path>) ocached;
                        if (cpath != null) {
                            String sID = cpath.SID;

                            // The drawing routine is chosen from substrings of the cached ID. IDs
                            // containing 'kontinen', 'seen' or 'insel' go through draw_world_path
                            // with paintworld. IDs containing 'grenzen' are stroked with the
                            // dashed paintgrenzen, and only when borders are enabled in the
                            // options.
                            if (sID.contains("kontinen") || sID.contains("seen") || sID.contains("insel")) {
                                chronicemap.draw_world_path(canvas, cpath, paintworld);
                            } else if (sID.contains("grenzen")) {
                                if(showActualBorders)
                                canvas.drawPath((android.graphics.Path) cpath.path.androidpath, paintgrenzen);
                            }
    
                        }
                    } else {
                        // add to loadworldcache
                        boolean bweiter = true;
                        // On a cache miss, the theme cache index is searched for a 'World' entry
                        // whose identifier prefix ('world_inseln', 'world_kontinente' or
                        // 'world_seen') matches the object's ID and whose box overlaps the
                        // object's box. The search stops at the first such entry, whether or not
                        // it was already queued.
                        for (int ithemecacheindex = 0; ithemecacheindex < mapmanager.alThemeCacheIndex.size() && bweiter; ithemecacheindex++) {
                            ThemeCacheIndex tci = mapmanager.alThemeCacheIndex.get(ithemecacheindex);
                            String sTheme = tci.getThemeName();
                            if (sTheme.equals("World")) {
                                String sNameofCacheIndex = tci.getIdentifier();
                                boolean MapDefaccordsCacheObject = false;
                                if (mapDefID.contains("inseln") && sNameofCacheIndex.startsWith("world_inseln"))
                                    MapDefaccordsCacheObject = true;
                                else if (mapDefID.contains("kontinente") && sNameofCacheIndex.startsWith("world_kontinente"))
                                    MapDefaccordsCacheObject = true;
                                else if (mapDefID.startsWith("seen") && sNameofCacheIndex.startsWith("world_seen"))
                                    MapDefaccordsCacheObject = true;
                                if (MapDefaccordsCacheObject) {
                                    int iminxcache = tci.getIxmin();
                                    int imaxxcache = tci.getIxmax();
                                    int iminycache = tci.getIymin();
                                    int imaxycache = tci.getIymax();
                                    boolean btoload = intersection2(iminxcache, iminycache, imaxxcache, imaxycache, iminxmapdef, iminymapdef, imaxxmapdef, imaxymapdef);
                                    if (btoload) {
                                        // Each entry is queued only once. 'kontinente' entries go
                                        // to alLoadWorldCacheList, which the loader handles first
                                        // and which holds back country loading. 'inseln' and
                                        // 'seen' entries go to the lower-priority
                                        // alLoadWorldCacheList_Prio2.
                                        if (!mapmanager.alLoadWorldCacheList.contains(tci) && !mapmanager.alLoadWorldCacheList_Prio2.contains(tci)) {
                                            String sType;
                                            sType = "inseln";
                                            if (sNameofCacheIndex.startsWith("world_" + sType)) {
                                                mapmanager.alLoadWorldCacheList_Prio2.add(tci);
                                            }
                                            sType = "kontinente";
                                            if (sNameofCacheIndex.startsWith("world_" + sType)) {
                                                mapmanager.alLoadWorldCacheList.add(tci);
                                            }
                                            sType = "seen";
                                            if (sNameofCacheIndex.startsWith("world_" + sType)) {
                                                mapmanager.alLoadWorldCacheList_Prio2.add(tci);
                                            }
                                        }
                                        bweiter = false;
                                    }
                                }
                            }
                        }
    
                    }
                }
    
            }
        }
        Log.v("Stopuhr nach world", String.valueOf(su.stop()));
        Log.v("Stopuhr vor countries", String.valueOf(su.stop()));
        Log.v("DEBUG TIMEWASTE","vor mapmanager.isCountries()");
        // A stroke width of 0.22 / scale keeps outlines about 0.22 pixels wide on screen at every
        // zoom, because the canvas scale multiplies the width back. At scale 2 the width is 0.11
        // map units.
        if (showCountries) {
            float fwidth = 0.22f / mapmanager.getScalex();
            paintcountries.setStrokeWidth(fwidth);
            if(iTouchMode == TouchMode.MOVING ||  iTouchMode == TouchMode.ZOOMING) {
                paintcountries.setAntiAlias(false);
            }
            else
            {
                paintcountries.setAntiAlias(true);

            }
            // Countries and over-countries use the same theme and load lists and are told apart
            // inside drawThemeShapes by the shapetype string. Only shapes are drawn here; country
            // texts follow later under showTexts, after the cities.
            draw_themes_and_cache(canvas, mapmanager.alThemes, mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList, paintcountries, painttexts, "Country", true, false);
            draw_themes_and_cache(canvas, mapmanager.alThemes, mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList, paintcountries, painttexts, "Overcountries", true, false);
        }
        if (showGeo) {
            paintriver.setColor(Color.BLUE);
            paintriver.setAlpha(80);
            if(iTouchMode == TouchMode.MOVING ||  iTouchMode == TouchMode.ZOOMING) {
                paintriver.setAntiAlias(false);
            }
            else
            {
                paintriver.setAntiAlias(true);

            }
            // Geo themes have their own lists and draw both shapes and texts in one pass, with
            // paintriver used for both.
            draw_themes_and_cache(canvas, mapmanager.alGeoThemes, mapmanager.alLoadGeoThemelist, mapmanager.alLoadGeoCacheList, paintriver, paintriver, "Geo", true, true);
        }
        if (showCities) {

            // Cities are drawn with alpha 140 in every frame, replacing the 180 set in initPaints.
            float fAlphaBase = 140.0f;
            paintsite.setAlpha((int) fAlphaBase);
            if(iTouchMode == TouchMode.MOVING ||  iTouchMode == TouchMode.ZOOMING) {
                paintsite.setAntiAlias(false);
            }
            else
            {
                paintsite.setAntiAlias(true);

            }
            for (int i = 0; i < mapmanager.alMapSites.size(); i++) {
                Csite csitetemp = mapmanager.alMapSites.get(i);
                float fvisible = csitetemp.getFvisibility();
                String sSymbol = csitetemp.getsSymbol();
                boolean bshowlabel;
                // A city gets its label when its symbol is 'HptStd', or when its visibility
                // threshold is at or below the current scale. With a threshold of 3.0 the label
                // appears from scale 3.0 on; at scale 2.5 only the point is drawn.
                if (sSymbol.equals("HptStd") || fvisible <= mapmanager.getScalex()) {
                    bshowlabel = true;
                } else {
                    bshowlabel = false;
                }
    
                boolean binscreen = issitevisible(csitetemp, ActualDate.getYear());
                boolean bhaslocation;
                // A coordinate of 0 or 99999 on either axis marks a city without a known position.
                // Such cities are not drawn even when issitevisible accepted them.
                if (csitetemp.getFx() != 0 && csitetemp.getFy() != 0 && csitetemp.getFx() != 99999 && csitetemp.getFy() != 99999) {
                    bhaslocation = true;
                } else
                    bhaslocation = false;
                if (binscreen) {
                    if (bshowlabel) {
                        if (bhaslocation)
                            chronicemap.draw_Site(canvas, csitetemp, paintsite, appprop.isbEditCities(), mapmanager.isShowhistoricalnames(), true);
                    } else {
                        if (bhaslocation) {
                            chronicemap.draw_Site(canvas, csitetemp, paintsite, appprop.isbEditCities(), mapmanager.isShowhistoricalnames(), false);
                        }
                    }
                }
            }
        }
        Log.v("DEBUG TIMEWASTE","vor isBtexts");
        if (showTexts) {
    
            float fAlphaforTexts = 255.0f;
            // Text alpha falls as the zoom rises: 255 - 15 * scale gives 225 at scale 2 and 120 at
            // the maximum scale of 9.
            fAlphaforTexts =(int) ( fAlphaforTexts - 15.0f * (mapmanager.getScalex()));
            painttexts.setAlpha((int)fAlphaforTexts);
            if(iTouchMode == TouchMode.MOVING ||  iTouchMode == TouchMode.ZOOMING) {
                painttexts.setAntiAlias(false);
            }
            else
            {
                painttexts.setAntiAlias(true);

            }
            // Texts of the 'Country' themes are drawn in this pass. The 'Overcountries' pass above
            // draws shapes only, and geo texts come from the geo pass.
            draw_themes_and_cache(canvas, mapmanager.alThemes, mapmanager.alLoadThemelist, mapmanager.alLoadThemeCacheList, paintcountries, painttexts, "Country", false, true);
        }
        // Any pending world, theme or geo-cache request starts the background loader.
        // startBackgroundLoading does nothing while a task runs, and the task invalidates the view
        // when it finishes, so this check repeats until the lists are empty.
        if (mapmanager.alLoadThemeCacheList.size() > 0 || mapmanager.alLoadGeoCacheList.size() > 0 || mapmanager.alLoadThemelist.size() > 0 || mapmanager.alLoadWorldCacheList.size() > 0 || mapmanager.alLoadWorldCacheList_Prio2.size() > 0) {
            startBackgroundLoading();
        }
    
        if (showEvents) {

            if(HistoryData.getEventSize()>0) {

                // Events are chosen around the MapManager event pointer. Label conflicts are
                // resolved with freeSpace only for events that were not shown in the previous
                // frame, so labels already placed stay where they are. The new set then becomes
                // the previous set for the next frame and for check_event_clicked.
                int actualEventIndex = mapmanager.actualeventindex;

                eventIDstoShow.clear();
                eventIDstoShow = eventsonmapmanager.getEventsToShow(HistoryData.getEvents(), actualEventIndex, mapmanager);
                for (int i = 0; i < eventIDstoShow.size(); i++) {
                    int iIndexofActualEvent = eventIDstoShow.get(i);
                    if (!alEventsActiveonScreen.contains(iIndexofActualEvent)) {
                        Event event2check = HistoryData.getEvent(iIndexofActualEvent);
                        if (eventsonmapmanager.conflictWithLabels(event2check, eventIDstoShow, HistoryData.getEvents()))
                            eventsonmapmanager.freeSpace(event2check, eventIDstoShow, HistoryData.getEvents());
                    }
                }
                alEventsActiveonScreen.clear();
                for (int i = 0; i < eventIDstoShow.size(); i++)
                    alEventsActiveonScreen.add(eventIDstoShow.get(i));

                displayEventsonMap(eventIDstoShow, canvas);
            }
        }
        Log.v("DEBUG TIMEWASTE","irgendwo 1");
        // Undoes the earlier translate and scale in reverse order, returning to screen pixels for
        // the year selector, the year bar, the buttons and the status text.
        canvas.translate(-mapmanager.getItranslatex(), -mapmanager.getItranslatey());
        canvas.scale(1f / mapmanager.getScalex(), 1f / mapmanager.getScaley());
        yearandselector.drawYearAndSelector(canvas, "en", ActualDate.value());
        // zeichne den Jahresbalken
        float fTimelineYearrange = berechne_year_range(ActualDate.getYear());
        float fJareszahlenabstaende = WorldMapHelper.iPixelperCm * 0.6f;
        yearbar.setDimension(mapmanager.iScreenWidth, layouts.getYearBarHeighinPixel(), fTimelineYearrange, fJareszahlenabstaende);
        yearbar.setYear(ActualDate.value());
        Log.v("DEBUG TIMEWASTE","irgendwo 2");
        yearbar.draw(100, false, canvas);
        yearbar.setbTimescalapressed(false);
    
        // drawYearLabelTop
        drawYearLabelTop(canvas);
    
        if (mapmanager.isBlegend())
            maplegend.draw(canvas);
        // The toolbar is hidden while the date selector is open. The calendar button is the
        // exception: it is drawn afterwards so it can close the selector again.
        boolean buttonsanzeigen = true;
        if(yearandselector.isBdateselectionmode()) buttonsanzeigen=false;
        paintstatus.setAlpha(255);
        paintstatus.setAntiAlias(false);
        paintstatus.setTextAlign(Paint.Align.LEFT);
        if(buttonsanzeigen) {
            buttonMapnextevent.drawButton(canvas, paintbuttons);
            buttonMappreviousevent.drawButton(canvas, paintbuttons);
            buttonMapSwitchTimeline.drawButton(canvas, paintbuttons);
            buttonTimelineCalendar.drawButton(canvas, paintbuttons);
            buttonMapOptions.drawButton(canvas, paintbuttons);
            // The book button appears only while a country is selected or an event is active,
            // which are the two things ACTION_UP can open with it.
            if(alSelectedObjects.size()>0 || activeEventIndex >=0) buttonBook.drawButton(canvas, paintbuttons);
            buttonSearch.drawButton(canvas, paintbuttons);
        }
        Log.v("DEBUG TIMEWASTE","irgendwo 3");
        if(yearandselector.isBdateselectionmode()) buttonTimelineCalendar.drawButton(canvas, paintbuttons);
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        // Debug overlay with transform, visible bounds, selection, frame time, memory and LRU
        // size. It also shrinks the LRU cache once the reported size exceeds nine tenths of the
        // maximum. With a maximum of 10000, a size of 9100 gives 91000 / 9 = 10111 > 10000 and
        // triggers reduceCache.
        if (appprop.isBdebugversion()) {
            int textPositionY = 100;
            paintstatus.setColor(Color.BLACK);
            paintstatus.setTextSize(20f);
            paintstatus.setTypeface(Typeface.DEFAULT);
            paintstatus.setTextAlign(Paint.Align.LEFT);
            String sTouchmode="NOTHING";
            switch (iTouchMode) {
                case TouchMode.MOVING:
                    sTouchmode="MOVING";
                    break;
                case TouchMode.ZOOMING:
                    sTouchmode="ZOOMING";
                    break;
            }
    
            canvas.drawText("translate : " + (mapmanager.getItranslatex() / 10) * 10 + " " + (mapmanager.getItranslatey() / 10) * 10 + " : Scale : " + mapmanager.getScalex()+ " TM:"+sTouchmode, 10, textPositionY, paintstatus);
            textPositionY += 25;
            canvas.drawText("Screenpos : " + mapmanager.screenXMin + "/" + mapmanager.screenXMax + " : " + mapmanager.iscreen_ymin + "/" + mapmanager.iscreen_ymax + "\r\n und noch ein Text ...", 10, textPositionY, paintstatus);
            String sAusgabe = "selected :  actualEventIndex : " + mapmanager.getiActualEventpointer();
            for (int i = 0; i < alSelectedObjects.size(); i++) sAusgabe += alSelectedObjects.get(i).sTheme +
                    "(" + alSelectedObjects.get(i).getDateFrom().getYear() + "-" + alSelectedObjects.get(i).getDateTo().getYear() + ")" + alSelectedObjects.get(i).sID + ";";
            textPositionY += 25;
            canvas.drawText(sAusgabe, 10, textPositionY, paintstatus);
            long lend = SystemClock.elapsedRealtime();
            textPositionY += 25;
            // The frame rate is derived from the milliseconds since onDraw began: 20 ms gives 1000
            // / 20 = 50.
            canvas.drawText("framerate : " + 1000L / (lend - lstart) + " lstart : " + lstart + " lend : " + lend, 10, textPositionY, paintstatus);
            textPositionY += 25;
            canvas.drawText("DEBUGTEXT : " + sDebugText, 10, textPositionY, paintstatus);
            String sMemory = lrucachemanager.getMemoryStatus();
            long lactualLRUSize = lrucachemanager.lrucache.size() / 1024;
            long lmaxLRUSize = lrucachemanager.iMaxSize;
            String sLRUCacheSize = String.valueOf(lactualLRUSize) + "/" + lmaxLRUSize;
            Log.v("DEBUG MEMORY", sMemory);
            textPositionY += 25;
            canvas.drawText("MEMORY : " + sMemory, 10, textPositionY, paintstatus);
            textPositionY += 25;
            canvas.drawText("LRU : " + sLRUCacheSize, 10, textPositionY, paintstatus);
            if ((10 * lactualLRUSize) / 9 > lmaxLRUSize) lrucachemanager.reduceCache();
            paintstatus.setColor(Color.RED);
            canvas.drawText(sLoadStatus, mapmanager.iScreenWidth - (mapmanager.iScreenWidth / 2) + WorldMapHelper.iBreitekleinesDatumoben / 3 * 2, 20, paintstatus);
        }
    
        // The centred 'Loading' hint checks a different set of lists from the loader trigger
        // above. It includes the border, map, text and world lists, but not the geo-cache or
        // priority-2 world lists.
        if (mapmanager.alLoadBorderslist.size() > 0 || mapmanager.alLoadMaplist.size() > 0 || mapmanager.alLoadTextlist.size() > 0 || mapmanager.alLoadThemeCacheList.size() > 0 || mapmanager.alLoadThemelist.size() > 0 || mapmanager.alLoadWorldCacheList.size() > 0 || mapmanager.alLoadWorldlist.size() > 0) {
            paintstatus.setColor(Color.RED);
            paintstatus.setAlpha(100);
            paintstatus.setTextAlign(Paint.Align.CENTER);
            float fTextSize = WorldMapHelper.iPixelperCm * 1;
            paintstatus.setTextSize(fTextSize);
            canvas.drawText("Loading", mapmanager.iScreenWidth / 2, mapmanager.iScreenHeight / 2, paintstatus);
        }
    
        // In the demo version, a message is drawn over the map when the current date is outside
        // the demo range; the map is still drawn underneath.
        if (MainActivityHelperClass.isDemoVersion()) {
            if (!MainActivityHelperClass.isInDemoRange()) {
                MainActivityHelperClass.demoMessage.draw(canvas, Color.RED, Layouts.getiScreenWidth() / 2, Layouts.getiScreenHeight() / 2.0f);
            }
        }
        Log.v("DEBUG TIMEWASTE","irgendwo 5");
        // The edit menus are drawn last, so they lie above every other overlay.
        if(CityEdit.isBactive()) CityEdit.drawMenu(canvas,null);
        if(TextEdit.isBactive()) TextEdit.drawMenu(canvas,null);
    
    }

    /**
     * Draws the current date in a yellow rounded box centred at the top of the screen. A negative
     * year is shown as its absolute value followed by a space and the localized string 'bc_' plus
     * the app language. A non-zero month adds the short month name, and a non-zero day is then put
     * in front. For year -44, month 3 and day 15 the text is 15, a dash, the short name of month
     * 3, a dash, 44, then the BC suffix. The box begins above 0, so only its lower corners show
     * rounded.
     */
    public void drawYearLabelTop(Canvas canvas) {
        paintstatus.setAntiAlias(true);
        paintstatus.setAlpha(180);
        paintstatus.setTextSize(WorldMapHelper.fTextsizeDatumanzeigeganzoben);
        int iRundung = (int) ((float) WorldMapHelper.iPixelperCm * 0.1);
        paintstatus.setTextAlign(Paint.Align.CENTER);
        int iYearAnzeigeoben = ActualDate.getYear();
        String sBC = "";
        String sDatumstring;
        if (iYearAnzeigeoben < 0) {
            sDatumstring = String.valueOf(Math.abs(iYearAnzeigeoben));
            sBC = " " + layouts.getStringResourceByName("bc_" + appprop.getsAppLanguage());
        } else {
            sDatumstring = String.valueOf(iYearAnzeigeoben);
        }
        int iMonthAnzeigeoben = ActualDate.getMonth();
        if (iMonthAnzeigeoben != 0) {
            String sMonthString = layouts.getMonthShort(iMonthAnzeigeoben);
            sDatumstring = sMonthString + "-" + sDatumstring;
            int iDay = ActualDate.getDay();
            if (iDay != 0) {
                sDatumstring = (String.valueOf(iDay) + "-" + sDatumstring);
            }
        }
        sDatumstring = sDatumstring + sBC;
    
        paintstatus.setColor(Color.YELLOW);
        int iMitte = mapmanager.iScreenWidth / 2;
        RectF rectf = new RectF(iMitte - (WorldMapHelper.iBreitekleinesDatumoben / 2), 0 - iRundung, (WorldMapHelper.iBreitekleinesDatumoben / 2) + iMitte, WorldMapHelper.fTextsizeDatumanzeigeganzoben + iRundung);
        canvas.drawRoundRect(rectf, iRundung, iRundung, paintstatus);
        paintstatus.setColor(Color.BLACK);
        canvas.drawText(sDatumstring, iMitte, WorldMapHelper.fTextsizeDatumanzeigeganzoben, paintstatus);
    }

    /**
     * Starts at most one LoadMapObjectsTask. The flag is cleared in onPostExecute on the UI
     * thread, and onDraw calls this method again while any load list is non-empty.
     */
    public void startBackgroundLoading() {
        Log.v("DEBUG TIMEWASTE", "in startBackgroundLoading");
        if (bLoadMapObjectsTaskrunning == false) {
            bLoadMapObjectsTaskrunning = true;
            loadmapobjectstask = new LoadMapObjectsTask(this);
            loadmapobjectstask.execute(new String[]{"starte World"});
        }
    }

    /**
     * Hit-tests the toolbar at the touch-down point and reports whether any button was hit, so
     * ACTION_DOWN does not treat the touch as a map tap. Next, previous, book and search are only
     * highlighted here, and their actions run in ACTION_UP. The options button toggles its
     * highlight on each press. The timeline switch, the calendar and the debug buttons only count
     * as hits.
     */
    public boolean isToolbartouched() {
        boolean bButtongedruckt = false;
        if (buttonMapnextevent.istouched((int) startX, (int) startY)) {
            buttonMapnextevent.activate();
            bButtongedruckt = true;
            refresh_screen();
        }
        if (buttonMappreviousevent.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            buttonMappreviousevent.activate();
            refresh_screen();
        }
        
        if (buttonBook.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            buttonBook.activate();
            refresh_screen();
        }
        
        if (buttonSearch.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
            buttonSearch.activate();
            refresh_screen();
        }
        
        if (appprop.isBdebugversion()) {
            if (buttonMapnextevent2.istouched((int) startX, (int) startY)) {
                bButtongedruckt = true;
            }
            if (buttonMappreviousevent2.istouched((int) startX, (int) startY)) {
                bButtongedruckt = true;
            }
        }
    
        if(buttonMapOptions.istouched((int)startX,(int)startY)){
            bButtongedruckt=true;
            
            if(buttonMapOptions.bactive) buttonMapOptions.release();
            else
            buttonMapOptions.activate();
            
            refresh_screen();
        }
    
        if (buttonMapSwitchTimeline.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
        }
        if (buttonTimelineCalendar.istouched((int) startX, (int) startY)) {
            bButtongedruckt = true;
        }
        return bButtongedruckt;
    }

    /**
     * A hit on the year bar sets the year to the bar's marker divided by 365 and keeps the month
     * and day; a marker of 730000 gives year 2000. The event pointer is then moved to the new
     * date.
     */
    public boolean processYearBarTouches() {
        boolean timebarpressed = yearbar.istouched((int) startX, (int) startY);
        if (timebarpressed) {
            ActualDate.setDate(yearbar.itimescaladatemarker / 365, ActualDate.getMonth(), ActualDate.getDay());

            mapmanager.gotoEventIndex(ActualDate.value());
            refresh_screen();
            return true;
        }
        return false;
    }

    /**
     * Handles taps, drags and button releases itself, then feeds every event to the scale detector
     * and then the gesture detector. On ACTION_DOWN the gesture detector's onDown runs after the
     * switch, so startX and startY change to raw screen coordinates only after the down hit tests
     * have used the view-relative ones. The return value is the gesture detector's, which is true
     * for down events because onDown returns true.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        boolean eventclicked = false, bcoutryclicked = false;
        boolean showEvents = optionHandler.getMapOptions().isShowEvents();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                boolean elementTouched = processYearBarTouches();
                // Converts a screen point to a map point by inverting the draw transform: map =
                // -translate + screen / scale. With translatex -1000, scale 2 and a touch at x
                // 400, the map x is 1000 + 200 = 1200.
                int iEckx = -mapmanager.getItranslatex();
                int iEcky = -mapmanager.getItranslatey();
                int pointonMapX = (int) ((iEckx + startX / mapmanager.getScalex()));
                int pointonMapY = (int) ((iEcky + startY / mapmanager.getScaley()));

                boolean dateselectionMode = yearandselector.isBdateselectionmode();
                // In text-edit mode, a tap on the 'move' entry sets text move mode and closes the
                // menu. The 'groesser' and 'kleiner' entries have no action here.
                if (appprop.isbEditTexts()) {
                    String sFunction = TextEdit.sgetFunction((int) startX, (int) startY);
                    if (sFunction.contains("move")) {
                        binTextMoveMode = true;
                        TextEdit.deactivateMenu();
                        refresh_screen();
                    }
                    if (sFunction.contains("groesser")) {

                    }
                    if (sFunction.contains("kleiner")) {

                    }
                }
                // In city-edit mode, the result of checkTouchedEditCity replaces the year-bar
                // result. A tap near a city opens the edit menu for it.
                if (appprop.isbEditCities()) {
                    elementTouched = checkTouchedEditCity(pointonMapX, pointonMapY);
                }

                // Map taps are handled only when no control was hit, the date selector is closed
                // and the city menu is inactive. Events are tested before countries, so an event
                // label lying over a country takes the tap.
                if (elementTouched == false) {
                    elementTouched = isToolbartouched();
                }
                if (!elementTouched && !dateselectionMode && !CityEdit.isBactive()) {
                    eventclicked = false;
                    // Hilfe zum Testen
                    iDEBUGHilfeX1 = pointonMapX;
                    iDEBUGHilfeY1 = pointonMapY;
                    
                    if (showEvents){
                        eventclicked = check_event_clicked(pointonMapX, pointonMapY);
                    }
                    Log.v("ontocuh Problem", "beventclicked : " + eventclicked);
                    // A tap that misses every event clears the active event, and a tap that hits
                    // one clears the country selection. At most one of the two stays current, and
                    // the book button opens that one.
                    if (!eventclicked) {
                        activeEventIndex = -1;
                    } else {
                        alSelectedObjects.clear();
                    }
    
                    if (!eventclicked) {
                        // The first selected object is passed on so that check_country_clicked can
                        // recognise a second tap on the same theme.
                        MapDef mapdeflastselected = null;
                        if (alSelectedObjects != null && alSelectedObjects.size() > 0)
                            mapdeflastselected = alSelectedObjects.get(0);
                        check_country_clicked(pointonMapX, pointonMapY, mapdeflastselected);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                Log.v("DEBUG TOUCH", "ACTION_UP : " + iTouchMode);
                // Lifting the finger always stops the Timescroller that a long press may have
                // started.
                timescroller.stop();
                // Buttons act on release only when no drag took place, and only at the release
                // position, so a drag that starts on a button does nothing.
                if (!mapismoving) {
                    if(timescroller.isbTimeScrollerTaskrunning())
                    {
                        timescroller.setBbeschleunigen(false);
                    }
                    int iX = (int) event.getX();
                    int iY = (int) event.getY();
                    mapismoving = false;
                    boolean bWerteatraktualisieren = true;
                    // The timeline switch hands the current year, month and day to the activity
                    // through interact.
                    if (buttonMapSwitchTimeline.istouched(iX, iY)) {
                        List<Object> objects = new ArrayList<>();
                        objects.add(ActualDate.getYear());
                        objects.add(ActualDate.getMonth());
                        objects.add(ActualDate.getDay());

                        ((InteractActivity) context).interact("switchToTimeline",objects);
                    } else {
                        bWerteatraktualisieren = false;
                    }
                    // The calendar button toggles the date selector. While the selector is open,
                    // onDraw hides the other toolbar buttons.
                    if (buttonTimelineCalendar.istouched(iX, iY)) {
                        boolean bselectmode = yearandselector.isBdateselectionmode();
                        if(bselectmode) {
                            yearandselector.setBdateselectionmode(false);
                            refresh_screen();
                        }
                        else
                        {
                            yearandselector.setBdateselectionmode(true);
                            refresh_screen();
                        }
                    } else {
                        bWerteatraktualisieren = false;
                    }
                    if (buttonMapnextevent.istouched(iX, iY)) {
                        next();
                    } 
                    if (buttonMappreviousevent.istouched(iX, iY)) {
                        previous();
                    }
                    
                    // The book button opens the active event if there is one, otherwise the theme
                    // of the first selected country. It is released in either case.
                    if (buttonBook.istouched(iX, iY)) {

                        if(activeEventIndex>=0) {

                            Event etemp = HistoryData.getEvent(activeEventIndex);

                            List<Object> objects = new ArrayList<>();
                            objects.add(etemp);
                            ((InteractActivity) context).interact("Eventdoubleclicked_inWorldMap", objects);
                        }
                        else
                        if (alSelectedObjects.size()>0)
                        {
                            String sTheme=alSelectedObjects.get(0).sTheme;
                            List<Object> objects = new ArrayList<>();
                            objects.add(sTheme);
                            ((InteractActivity) context).interact("Countrydoubleclicked_inWorldMap", objects);
                        }
                        buttonBook.release();
                        refresh_screen();
                    }
                    
                    if (buttonSearch.istouched(iX, iY)) {

                        buttonSearch.release();
                        ((InteractActivity) context).interact("showsearchdialog", null);
                    }
                    
                    if (appprop.isBdebugversion()) {
                        if (buttonMapnextevent2.istouched(iX, iY)) {
                            for (int i = 0; i < 50; i++)
                                mapmanager.setNextEvent();
                            refresh_screen();
                        }
                        if (buttonMappreviousevent2.istouched(iX, iY)) {
                            for (int i = 0; i < 50; i++)
                                mapmanager.setPreviousEvent();
                            refresh_screen();
                        }
                    }
    
                    // A new MapOptionDialog is built on every tap. This view is passed as its
                    // post-process target, whose optionDialogPostProcess redraws the map.
                    if(buttonMapOptions.istouched(iX,iY)){
    
                        new MapOptionDialog(this,getContext(),optionHandler).showDialog();
                    }

                    // While the date selector is open, a hit on one of its step buttons also
                    // clears the access history kept in AppProperties.
                    if (yearandselector.isBdateselectionmode()) {
                        bWerteatraktualisieren = processDateSelectionButtons(iX, iY);
                        if(bWerteatraktualisieren)
                        {
                            appprop.alAccessHistory.clear();
                        }
                    }
                }
                // Leaving MOVING or ZOOMING forces a redraw, so the anti-aliased frame replaces
                // the one drawn during the gesture. After a plain tap, redraws are left to the
                // handlers above.
                if(iTouchMode == TouchMode.MOVING ||iTouchMode == TouchMode.ZOOMING ) {
                    Log.v("DEBUG TOUCH", "setze auf NOTHING mit refresh");
                        iTouchMode = TouchMode.NOTHING;
                        refresh_screen();
                } else  {
                    Log.v("DEBUG TOUCH", "setze auf NOTHING");
                        iTouchMode = TouchMode.NOTHING;
                }
                mapismoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger has moved 15 raw pixels or more on either
                // axis. After mapismoving is set, every further move scrolls, however small.
                boolean bmoveallowed = true;
                if (eventclicked || bcoutryclicked) bmoveallowed = false;
                float x = event.getRawX();
                float y = event.getRawY();
                scrollByX = x - startX;
                scrollByY = y - startY;
                Log.v("DEBUG ACTION_MOVE","scrollByX : "+scrollByX+" / scrollByY : " +scrollByY);
                if (!mapismoving && (Math.abs(scrollByX) < 15 && Math.abs(scrollByY) < 15)) {
                    bmoveallowed = false;
                }

                if (bmoveallowed) {
                    mapismoving = true;
                    // Moves do not pan during a pinch. Starting a pan clears the country selection
                    // and the active event.
                    if (iTouchMode != TouchMode.ZOOMING) {
                        iTouchMode = TouchMode.MOVING;
                        alSelectedObjects.clear();
                        activeEventIndex = -1;
                        // The start point moves with every applied step, so each MOVE scrolls by
                        // the distance since the previous one rather than since touch-down.
                        startX = x;
                        startY = y;
                        // Each axis scrolls only while the view can still move that way within 0
                        // to 5060; otherwise its step becomes 0. The pixel distance is divided by
                        // scale to get map units and then tripled. At scale 2, a 20-pixel drag
                        // shifts the translation by 20 / 2 * 3 = 30 map units.
                        if (mapmanager.screenXMax < maxMapPos && scrollByX < 0) {
                            scrollByX = scrollByX / mapmanager.getScalex();
                        } else if (mapmanager.screenXMin > 0 && scrollByX > 0) {
                            scrollByX = scrollByX / mapmanager.getScalex();
                        } else scrollByX = 0;
                        if (mapmanager.iscreen_ymax < maxMapPos && scrollByY < 0) {
                            scrollByY = scrollByY / mapmanager.getScaley();
                        } else if (mapmanager.iscreen_ymin > 0 && scrollByY > 0) {
                            scrollByY = scrollByY / mapmanager.getScaley();
                        } else scrollByY = 0;
                        mapmanager.setItranslatex((int) (mapmanager.getItranslatex() + scrollByX * 3));
                        mapmanager.setItranslatey((int) (mapmanager.getItranslatey() + scrollByY * 3));
                        mapmanager.calculatecenter();
                        refresh_screen();
                        Log.v("DEBUG CACHELOAD", "refresh_screen");
                    }
                }
                break;
        }
        mScaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    
    }

    /**
     * Chooses the next or previous date from three candidates. The candidates are the nearest map
     * change from ChronicaMap, the date of the neighbouring event in HistoryData, and a rounded
     * step of ten years (a hundred before year -1000). The map and rounded candidates are dropped
     * when equal to the current date. The rest are sorted: next takes the earliest and previous
     * the latest. If the event date wins, the event pointer steps by one; otherwise it is searched
     * for the new date.
     */
    public void previousnext(boolean next) {

        HistoryDate actualDate = ActualDate.value();

        HistoryDate mapDate = ChronicaMap.getMapChange(mapmanager.alThemes, ActualDate.value(), next);
        // A map change on 1 January becomes a year-only date with month and day 0, so it compares
        // like the other year-only candidates.
        if (mapDate!=null && mapDate.getMonth() == 1 && mapDate.getDay() == 1){
            mapDate = new HistoryDate(mapDate.getYear(), 0, 0);
        }
        HistoryDate eventDate = null;

        int actualEventIndex = mapmanager.getiActualEventpointer();
        if(next) {
            Event event =HistoryData.getEvent(actualEventIndex + 1);
            if (event!=null){
                eventDate = event.getEventDate();
            }
        } else {
            Event event =HistoryData.getEvent(actualEventIndex - 1);
            if (event!=null){
                eventDate = event.getEventDate();
            }
        }

        int jump10,jump100;
        if(next) {
            jump10 = 10;
            jump100 = 100;
        }
        else
        {
            jump10 = -10;
            jump100 = -100 ;
        }
        // The rounded step truncates toward zero after adding the jump. From 1953, next gives 1960
        // and previous gives 1940. From -1450, which is before -1000, next gives -1350 / 100 * 100
        // = -1300 and previous gives -1500.
        int mandatoryYear;
        if (actualDate.getYear()<-1000) {
        mandatoryYear = ((ActualDate.value()).getYear() + jump100)/100*100;
        }
        else
        {
            mandatoryYear= (ActualDate.value().getYear() + jump10)/10*10;
        }
        HistoryDate mandatoryDate = new HistoryDate(mandatoryYear,0,0);
    
        List<HistoryDate> possibleDates = new ArrayList<HistoryDate>();
        if (mapDate!=null && !mapDate.equals(actualDate))
          possibleDates.add(mapDate);
        if (eventDate !=null ) possibleDates.add(eventDate);
        if (mandatoryDate!=null && !mandatoryDate.equals(actualDate)) possibleDates.add(mandatoryDate);

        if (possibleDates.size()>0) {
            Collections.sort(possibleDates);
            HistoryDate newDate;
            if (next) {
                newDate = possibleDates.get(0);
            } else {
                newDate = possibleDates.get(possibleDates.size()-1);
            }
            if (eventDate != null && eventDate.equals(newDate)) {
                if (next) {
                    mapmanager.setNextEvent();
    
                } else {
                    mapmanager.setPreviousEvent();
                }
            } else {
                mapmanager.gotoEventIndex(newDate);
            }
            ActualDate.setDate(newDate);
        }
        // Event display behaviour is refreshed for the new year after every step, even when no
        // candidate was found.
        eventsonmapmanager.setEventbehaviour(ActualDate.getYear());
    }

    /**
     * Releases the button that was highlighted at touch-down, then redraws after the step.
     */
    public void next() {
        previousnext(true);
        buttonMapnextevent.release();
        HistoryDate actualDate = ActualDate.value();
        refresh_screen();
    }
    
    public void previous() {
        previousnext(false);
        buttonMappreviousevent.release();
        refresh_screen();
    }

    /**
     * Maps the name returned by YearAndSelector to a step of one, ten, a hundred or a thousand
     * years in either direction. The step changes the shared ActualDate in place, and the event
     * pointer then moves to the new date. Any non-empty name counts as a hit, even if no step
     * matches it.
     */
    public boolean processDateSelectionButtons(int iX, int iY) {
        boolean dateselectorbuttontouched = false;
        String sWhattouched = yearandselector.buttontouched(iX, iY);
        if (!sWhattouched.equals("")) {
            dateselectorbuttontouched = true;
        }
        if (sWhattouched.equals("Milleniumplus")) {
            (ActualDate.value()).add1000Year();
            mapmanager.gotoEventIndex(ActualDate.value());
            refresh_screen();
        }
        if (sWhattouched.equals("Centuryplus")) {
            (ActualDate.value()).add100Year();
            mapmanager.gotoEventIndex(ActualDate.value());
            refresh_screen();
        }
        if (sWhattouched.equals("Decadeplus")) {
            (ActualDate.value()).add10Year();
            mapmanager.gotoEventIndex(ActualDate.value());
            refresh_screen();
        }
        if (sWhattouched.equals("Yearplus")) {
            ActualDate.value().addYear();
            mapmanager.gotoEventIndex(ActualDate.value());

            refresh_screen();

        }
        if (sWhattouched.equals("Milleniumminus")) {
            ActualDate.value().minus1000Year();
            mapmanager.gotoEventIndex(ActualDate.value());

            refresh_screen();

        }
        if (sWhattouched.equals("Centuryminus")) {
            ActualDate.value().minus100Year();
            mapmanager.gotoEventIndex(ActualDate.value());

            refresh_screen();
        }
        if (sWhattouched.equals("Decademinus")) {
            ActualDate.value().minus10Year();
            mapmanager.gotoEventIndex(ActualDate.value());

            refresh_screen();
        }
        if (sWhattouched.equals("Yearminus")) {
            ActualDate.value().minusYear();
            mapmanager.gotoEventIndex(ActualDate.value());

            refresh_screen();
        }
        return dateselectorbuttontouched;
    }

    /**
     * With the city menu open, a menu hit closes editing ('exit'), saves all corrections ('save'),
     * mails them as text ('mail'), or sets the selected city's label position. Setting a position
     * also records a SiteLocation correction that replaces any earlier one for that city. With the
     * menu closed, it picks the nearest city alive in the current year within 15 map units of the
     * tap and opens the menu for it; that path always returns false.
     */
    public boolean checkTouchedEditCity(int iPointonMapX, int iPointonMapY) {
        boolean bButtongedruckt = false;
        if (CityEdit.isBactive()) {

            String sFunction = CityEdit.sgetFunction((int) startX, (int) startY);
            if (!sFunction.equals("")) {
                alSelectedObjects.clear();
                bButtongedruckt = true;
                String s;
                String s1 = s = "Touch gechecked " + sFunction + " selected : " + selectedSite.getsSitename();
                sDebugText = s;
                sDebugText = s1;
                if (sFunction.equals("exit")) {
                    CityEdit.deactivateMenu();
                    refresh_screen();
                } else if (sFunction.equals("save")) {
                    saveCorrections();
                    CityEdit.deactivateMenu();
                    refresh_screen();
                } else if (sFunction.equals("mail")) {
                    CityEdit.deactivateMenu();
                    refresh_screen();
                    String sTabletosend = DatabaseFunctions.getCorrectionasText();

                    List<Object> objects = new ArrayList<>();
                    objects.add(sTabletosend);
                    ((InteractActivity) context).interact("sendEmail", objects);
                } else {
                    // Menu entry names map to short label codes such as 'lo', 'ro' or 'mr'. Any
                    // name not listed falls back to 'mr'.
                    Correction corr = new Correction();
                    corr.setsType("SiteLocation");
                    String sValue;
                    if (sFunction.equals("linksoben")) {
                        sValue = "lo";
                    } else if (sFunction.equals("oben")) {
                        sValue = "o";
                    } else if (sFunction.equals("rechtsoben")) {
                        sValue = "ro";
                    } else if (sFunction.equals("links")) {
                        sValue = "ml";
                    } else if (sFunction.equals("linksoben")) {
                        sValue = "m";
                    } else if (sFunction.equals("rechts")) {
                        sValue = "mr";
                    } else if (sFunction.equals("linksunten")) {
                        sValue = "lu";
                    } else if (sFunction.equals("unten")) {
                        sValue = "u";
                    } else if (sFunction.equals("rechtsunten")) {
                        sValue = "ru";
                    } else
                        sValue = "mr";
                    selectedSite.setsLabelPos(sValue);
                    corr.setsValue(sValue);
                    corr.setsObject(selectedSite.getsSitename());
                    // korrektur wegschreiben
                    ArrayList<Correction> alCorrectionstemp = new ArrayList<>();
                    for (int i = 0; i < mapmanager.alCorrections.size(); i++) {
                        Correction cloop = mapmanager.alCorrections.get(i);
                        if (cloop.sObject.equals(corr.sObject) && cloop.sType.equals(corr.sType))
                            alCorrectionstemp.add(cloop);
                    }
                    for (int i = 0; i < alCorrectionstemp.size(); i++) {
                        mapmanager.alCorrections.remove(alCorrectionstemp.get(i));
                    }
                    mapmanager.alCorrections.add(corr);

                    // The label geometry is recomputed right away, so the following redraw shows
                    // the new position.
                    float fsize = WorldMapHelper.getSiteTextSize(Layouts.getScreenInches());
                    selectedSite.setLabelpositionProperties(fsize, new Paint(), false, new Rect());

                    refresh_screen();
                }
            }
        } else {
            double naechstertouch = 200;
            boolean bcitytouched = false;
            for (int i = 0; i < mapmanager.alMapSites.size(); i++) {
                Csite csite = mapmanager.alMapSites.get(i);
                float cfx = csite.getFx();
                float cfy = csite.getFy();
                int iVon = csite.iYearfrom;
                int iBis = csite.iYearto;
                boolean binDateRange = false;
                int iYear = ActualDate.getYear();
                // The year test is strict: a city from 1200 to 1500 can be touched only in 1201 to
                // 1499, the same rule issitevisible uses.
                if (iYear > iVon && iYear < iBis)
                    binDateRange = true;
                if (binDateRange) {
                    double dDistance = Math.sqrt((cfx - iPointonMapX) * (cfx - iPointonMapX) + (cfy - iPointonMapY) * (cfy - iPointonMapY));
                    // Only cities nearer than 15 map units count; the start value of 200 is above
                    // that, and each closer city replaces the earlier choice.
                    if (dDistance < 15) {
                        if (naechstertouch > dDistance) {
                            naechstertouch = dDistance;
                            selectedSite = csite;
                            CityEdit.activateMenu();
                            bcitytouched = true;
                        }
                    }
                }
            }
            if (bcitytouched)
                refresh_screen();
        }
        return bButtongedruckt;
    }

    /**
     * Returning true lets the GestureDetector keep tracking the gesture, so onLongPress can fire.
     * The raw coordinates stored here are what ACTION_MOVE measures its first step against.
     */
    public boolean onDown(MotionEvent e) {
        startX = e.getRawX();
        startY = e.getRawY();
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Motion Detector longPress
     */
    public void onLongPress(MotionEvent e) {
        // A long press on next or previous steps the event pointer once, then starts a
        // Timescroller with go_up for next or go_down for previous. An AsyncTask can be executed
        // only once, so a new Timescroller is built when the old one is pending or finished. If
        // one is still running, it is told to speed up instead.
        float fX = e.getRawX();
        float fY = e.getRawY();
        if (buttonMapnextevent.istouched((int) fX, (int) fY)) {
        mapmanager.setNextEvent();
            if (timescroller.getStatus() == AsyncTask.Status.FINISHED || timescroller.getStatus() == AsyncTask.Status.PENDING) {
                timescroller = new Timescroller(this,mapmanager);
                timescroller.setbTimeScrollerTaskrunning(true);
                timescroller.go_up();
                timescroller.execute();
            } else {
                timescroller.bbeschleunigen = true;
            }
        }
        if (buttonMappreviousevent.istouched((int) fX, (int) fY)) {
            mapmanager.setPreviousEvent();
            if (timescroller.getStatus() == AsyncTask.Status.FINISHED || timescroller.getStatus() == AsyncTask.Status.PENDING) {
                timescroller = new Timescroller(this,mapmanager);
                timescroller.setbTimeScrollerTaskrunning(true);
                timescroller.go_down();
                timescroller.execute();
            } else {
                timescroller.bbeschleunigen = true;
            }
        }
    }

    /**
     * Scrolling is handled in onTouchEvent, so this callback and onFling report the event as not
     * consumed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * Decides whether a theme is shown at a date. In time, years 0/0 or -1/-1 mean always;
     * otherwise the date's day id must lie in the half-open range [from, to), so a theme ending on
     * a given day is already hidden on that day. In space, a box of all -1 means everywhere, and
     * an x range of 0..0 also passes; any other box must overlap the visible map rectangle as
     * tested by intersection2.
     */
    public boolean to_be_displayed(Theme theme, HistoryDate actualDate) {
        boolean btodisplay = false;
        HistoryDate themeDateFrom = theme.getDateFrom();
        HistoryDate themeDateTo = theme.getDateTo();
        int iyearfrom = themeDateFrom.getYear();
        int iyearto = themeDateTo.getYear();
        int iDateinDaysfrom = theme.getDateFrom().getDayId();
        int iDateinDaysto = theme.getDateTo().getDayId();
        int iDateinDays = actualDate.getDayId();

        boolean bintime;
        if(iyearfrom==0 && iyearto ==0) {
            bintime = true;
        }
        else {
        if (iDateinDaysfrom > iDateinDays || iDateinDaysto <= iDateinDays)
            bintime = false;
        else
            bintime = true;
        }
        if (iyearfrom==-1 && iyearto ==-1) {
            bintime = true;
        }

        boolean immeranzeigen = false;

        if (theme.getIxmin() == -1 && theme.getIxmax() == -1 && theme.getIymin() == -1 && theme.getIymax() == -1) {
            immeranzeigen = true;
        }

        if (bintime) {
            int ixsize = mapmanager.screenXMax - mapmanager.screenXMin;
            int iysize = mapmanager.iscreen_ymax - mapmanager.iscreen_ymin;
            int iscreensize = ixsize;
            float fobjectx_max = theme.getIxmax();
            float fobjectx_min = theme.getIxmin();
            float fobjecty_max = theme.getIymax();
            float fobjecty_min = theme.getIymin();
            float fObjectsizex = fobjectx_max - fobjectx_min;
            float fObjectsizey = fobjecty_max - fobjecty_min;
            float fObjectsize = fObjectsizex;
            if(immeranzeigen) btodisplay=true;
            else {
                boolean check = intersection2((int) fobjectx_min, (int) fobjecty_min, (int) fobjectx_max, (int) fobjecty_max, mapmanager.screenXMin, mapmanager.iscreen_ymin, mapmanager.screenXMax, mapmanager.iscreen_ymax);
                if (check) btodisplay = true;
                if (fobjectx_min == 0 && fobjectx_max == 0)
                    btodisplay = true;
            }
        }
        return btodisplay;
    }

    public boolean theme_to_be_displayed(Theme theme, HistoryDate historyDate) {
        return to_be_displayed(theme, historyDate);
    }

    /**
     * A site is visible when the year lies strictly between its first and last year and its point
     * lies strictly inside the visible map rectangle; a point exactly on the edge counts as
     * outside.
     */
    public boolean issitevisible(Csite csite, int iYear) {
        boolean btodisplay = false;
        int ixsize = mapmanager.screenXMax - mapmanager.screenXMin;
        int iysize = mapmanager.iscreen_ymax - mapmanager.iscreen_ymin;
        int iscreensize = ixsize;
        boolean bintime = false;
        if (csite.getiYearfrom() < iYear && csite.getiYearto() > iYear)
            bintime = true;
        if (bintime) {
            if (csite.fx > mapmanager.screenXMin && csite.fx < mapmanager.screenXMax && csite.fy > mapmanager.iscreen_ymin && csite.fy < mapmanager.iscreen_ymax) {
                btodisplay = true;
            }
        }
        return btodisplay;
    }

    /**
     * Uses the same half-open date range as to_be_displayed, and only inside it asks ChronicaMap
     * whether the object itself is visible.
     */
    public boolean mapdefVisible(MapDef mapdef, HistoryDate displayDate) {
        boolean btodisplay = false;
        int iDateinDays = displayDate.getDayId();

        if (iDateinDays >= mapdef.getDateFrom().getDayId() && iDateinDays < mapdef.getDateTo().getDayId()) {
            btodisplay = ChronicaMap.mapdefVisible(mapdef);
        }
        return btodisplay;
    }

    /**
     * Tests whether two rectangles, each given as min corner then max corner, overlap with
     * positive area. (0,0,10,10) and (5,5,20,20) share 5..10 on both axes and pass. (0,0,10,10)
     * and (10,0,20,10) only touch at x 10, where xmax equals xmin, so the result is false.
     */
    private static boolean intersection2(int ix1, int iy1, int ix2, int iy2, int ix3, int iy3, int ix4, int iy4) {
        float xmin = Math.max(ix1, ix3);
        float xmax = Math.min(ix2, ix4);

        if (xmax > xmin) {
            float ymin = Math.max(iy1, iy3);
            float ymax = Math.min(iy2, iy4);

            if (ymax > ymin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes every in-memory correction to the database, one call each, including corrections
     * already saved by an earlier save.
     */
    public void saveCorrections() {
        for (int i = 0; i < mapmanager.alCorrections.size(); i++) {
            Correction ctemp = mapmanager.alCorrections.get(i);
            DatabaseFunctions.saveCorrection(ctemp.sType, ctemp.sObject, ctemp.sValue, ctemp.sValue2);
        }
    }

    /**
     * Drops all stored event label positions and both on-screen sets, so the next onDraw
     * recomputes placement and conflict resolution for every event. The end of a pinch zoom calls
     * this, because label sizes depend on scale.
     */
    public void clearAllEventLabelPositions() {
        for (int i = 0; i < HistoryData.getEventSize(); i++)
            HistoryData.getEvent(i).setLabelposition(null);
        eventIDstoShow.clear();
        alEventsActiveonScreen.clear();
    }

    public void refresh_screen() {
        invalidate();
    }

    /**
     * Colour overrides keyed by identifier prefix. loadThemeCache sets the fill of every path in a
     * matching cache to the stored value.
     */
    private void initColorCorrections() {
        Correction cHungary = new Correction("changecolor", "kingdomungarn", "ee7682ff");
        alColorCorrections.add(cHungary);
        Correction cLithuanians = new Correction("changecolor", "lithuanians", "839c4aff");
        alColorCorrections.add(cLithuanians);
        Correction cUSA = new Correction("changecolor", "usa", "00dcfaff");
        alColorCorrections.add(cUSA);
    }

    /**
     * Returns the value of the first correction whose object name is a prefix of the given
     * identifier. It returns an empty string when none matches, which loadThemeCache treats as no
     * override.
     */
    private String doCorrectColors(String sThemeName) {
        String sReturn = "";
        boolean bweiter = true;
        for (int i = 0; i < alColorCorrections.size() && bweiter; i++) {
            String sObjectName = alColorCorrections.get(i).sObject;
            if(sThemeName.startsWith(sObjectName))
            {
                sReturn = alColorCorrections.get(i).getsValue();
                bweiter = false;
            }
        }
        return sReturn;
    }

    /**
     * Draws events in reverse list order and holds back the event at the MapManager pointer and
     * the tapped event, so those two are drawn last and lie above the others. The local
     * activeEventIndex is set only when the tapped event is in the list. Other events use their
     * image from the LRU bitmap cache when picture display is on, and get a text-only box when no
     * bitmap comes back.
     */
    public void displayEventsonMap(ArrayList<Integer> alEventsActiveonScreen, Canvas canvas) {
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        float fPictureSizeinPixel = (int) eventsonmapmanager.getfPictureSize();
        int iActualEventIndex = -1;
        int activeEventIndex = -1;
        Bitmap bitmapScaled;
        for (int i = alEventsActiveonScreen.size() - 1; i >= 0; i--) {
            int iEventCounter = alEventsActiveonScreen.get(i);
            Event event = HistoryData.getEvent(iEventCounter);
            if (event.getsEventTitle().contains("kilo")){
                System.out.println("stop !!");
            }
            if (event.getsEventTitle().contains("Pheretima")){
                System.out.println("Pheretima");
            }
            boolean bpicture = false;
            if (event.isbShowPictureonMap()) bpicture = true;
            boolean isactive = false;
            boolean isactual = false;
    
            if (MapManager.getInstance().getiActualEventpointer() == iEventCounter) {
               
                isactual = true;
            }
    
            if (iEventCounter == this.activeEventIndex){
                
                activeEventIndex = this.activeEventIndex;
            }
            else if (isactual) {
                iActualEventIndex = iEventCounter;
            } else if (bpicture) {
                lrucachemanager.setfPictureSizeinPixel(fPictureSizeinPixel);
                bitmapScaled = lrucachemanager.getBitmap(appprop.sImagesPath, event.getsImage());
                if (bitmapScaled != null)
                    eventsonmapmanager.draw_Event(canvas, event, painteventrect, painteventtext, bitmapScaled, mapmanager.getScalex(), isactive, isactual, bShowEventText, mapmanager);
                else
                    eventsonmapmanager.draw_Event(canvas, event, painteventrect, painteventtext, null, mapmanager.getScalex(), isactive, isactual, bShowEventText, mapmanager);
            } else
                eventsonmapmanager.draw_Event(canvas, event, painteventrect, painteventtext, null, mapmanager.getScalex(), isactive, isactual, bShowEventText, mapmanager);
        }
    
        if(iActualEventIndex!=-1){
            Event event =HistoryData.getEvent(iActualEventIndex);
            if (event.getsEventTitle().contains("kilo")){
                System.out.println("stop !!");
            }
    
            if (event.isbShowPictureonMap()) {
                bitmapScaled = lrucachemanager.getBitmap(appprop.sImagesPath, event.getsImage());
                eventsonmapmanager.draw_Event(canvas, event, painteventrect, painteventtext, bitmapScaled, mapmanager.getScalex(), false, true, bShowEventText, mapmanager);
            } else
                eventsonmapmanager.draw_Event(canvas, event, painteventrect, painteventtext, null, mapmanager.getScalex(), false, true, bShowEventText, mapmanager);
        }
    
        if(activeEventIndex!=-1){
            Event e =HistoryData.getEvent(activeEventIndex);
            if (e.bShowPictureonMap) {
                bitmapScaled = lrucachemanager.getBitmap(appprop.sImagesPath, e.getsImage());
            } else {
                bitmapScaled = null;
            }
            eventsonmapmanager.draw_Event(canvas, e, painteventrect, painteventtext, bitmapScaled, mapmanager.getScalex(), true, false, bShowEventText, mapmanager);
        }
    }

    /**
     * Dies Methode stellt sicher, wenn 2 Texte sich schneiden dass sie
     * entsprechend verschoben werden
     *  @param alTextstoShowperTheme
     * @param alCorrectionsText_X
     */
    public void correctX_forTexts(ArrayList<Ctext> alTextstoShowperTheme, ArrayList<Float> alCorrectionsText_X) {
        // Compares every ordered pair of texts, skipping pairs where both follow a path. Two
        // centres closer than 2.5 times the scaled text size get opposite offsets of half the
        // growth over the base size; the one with the smaller y gets the negative one. With base
        // 10 and scaled size 14, the threshold is 35 and the offset 2, so centres at y 100 and
        // 120, 20 apart, get -2 and +2. Both sizes are taken from the first text for every pair,
        // and later pairs overwrite earlier offsets.
        for (int i = 0; i < alTextstoShowperTheme.size(); i++) {
            for (int o = 0; o < alTextstoShowperTheme.size(); o++) {
                if (o != i) {
                    Ctext ctext1 = alTextstoShowperTheme.get(i);
                    Ctext ctext2 = alTextstoShowperTheme.get(o);
                    boolean bTextOnPath = false;
                    if (ctext1.getPath() != null && ctext2.getPath() != null) {
                        bTextOnPath = true;
                    }
                    if (!bTextOnPath) {
                        float fX1 = alTextstoShowperTheme.get(i).xcenter;
                        float fY1 = alTextstoShowperTheme.get(i).ycenter;
                        float fX2 = alTextstoShowperTheme.get(o).xcenter;
                        float fY2 = alTextstoShowperTheme.get(o).ycenter;
                        double dAbstandTexte = Math.sqrt((fX1 - fX2) * (fX1 - fX2) + (fY1 - fY2) * (fY1 - fY2));
                        float fcalculatedTextSize = ChronicaMap.calculateTextSizeScaled(mapmanager.getScalex(), alTextstoShowperTheme.get(0).getfTextsize(), WorldMapHelper.minimalTextSizeCountrylabelsinCM);
                        float fAbstandFactor = 2.5f;
                        if (dAbstandTexte < fcalculatedTextSize * fAbstandFactor) {
                            float fKorrektur = (fcalculatedTextSize - alTextstoShowperTheme.get(0).getfTextsize()) / 2;
                            if (fY1 < fY2) {
                                alCorrectionsText_X.set(i, -fKorrektur);
                                alCorrectionsText_X.set(o, fKorrektur);
                            } else {
                                alCorrectionsText_X.set(i, fKorrektur);
                                alCorrectionsText_X.set(o, -fKorrektur);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests a map point against the label box of each event drawn in the last frame. When the
     * first listed event is outside the visible area, its box is moved to the margin point from
     * getPointatMargin before testing, with the top limit set below the year bar. A first tap
     * makes the event active and recentres on it if it was at the margin. A tap on the event that
     * is already active sends it to the activity as a double click.
     */
    public boolean check_event_clicked(int iPointonMapX, int iPointonMapY) {
        boolean beventclicked = false;
        for (int i = 0; i < alEventsActiveonScreen.size(); i++) {
            int iEventCounter = alEventsActiveonScreen.get(i);
    
            Event etemp = HistoryData.getEvent(iEventCounter);
    
            boolean bactualeventoutofscreen =false;
            if (i == 0 && !eventsonmapmanager.eventAnzeigen(etemp, mapmanager.screenXMin, mapmanager.screenXMax, mapmanager.iscreen_ymin, mapmanager.iscreen_ymax))
                bactualeventoutofscreen=true;
            LabelPosition labelposition = etemp.getLabelposition();
            if (labelposition!=null) {
                float fKastenMitteX= labelposition.getfXKastenMitte();
                float fKastenMitteY= labelposition.getfYKastenMitte();
                
                if(bactualeventoutofscreen)  {
                    int topCorrection;
                    // The year bar height is converted from pixels to map units by dividing by
                    // scale, and the box height is added so the box stays fully below the bar.
                    topCorrection = (int) (mapmanager.iscreen_ymin + Layouts.getInstance().getYearBarHeighinPixel()/mapmanager.getScalex());
                    topCorrection += (int) labelposition.getfKastenHeight();
                    MyPoint mp = eventsonmapmanager.getPointatMargin(etemp, mapmanager.screenXMin, mapmanager.screenXMax,  topCorrection, mapmanager.screenXMin);
                    if(mp!=null){
                        fKastenMitteX = (int)mp.getdX();
                        fKastenMitteY = (int)mp.getdY();
                    }
                }
    
                float fLabelX1 = fKastenMitteX - labelposition.getfKastenWidth() / 2;
                float fLabelY1 = fKastenMitteY - labelposition.getfKastenHeight() / 2;
                float fLabelX2 = fKastenMitteX + labelposition.getfKastenWidth() / 2;
                float fLabelY2 = fKastenMitteY + labelposition.getfKastenHeight() / 2;
                if (iPointonMapX > fLabelX1 && iPointonMapX < fLabelX2) {
                    if (iPointonMapY > fLabelY1 && iPointonMapY < fLabelY2) {
                        if (activeEventIndex == iEventCounter) {
                            activeEventIndex = iEventCounter;
                            List<Object> objects = new ArrayList<>();
                            objects.add(etemp);
                            ((InteractActivity) context).interact("Eventdoubleclicked_inWorldMap", objects);
                            beventclicked = true;
                            refresh_screen();
                        } else {
                            activeEventIndex = iEventCounter;
                            beventclicked = true;
                            if (bactualeventoutofscreen) {
                                mapmanager.centerTo((int) etemp.getiEventPosX(), (int) etemp.getiEventPosY());
                            }
                            refresh_screen();
                        }
                    }
                }
            }
        }
        return beventclicked;
    }

    /**
     * Converts millimetres to pixels using the display metrics. Android uses xdpi / 25.4 pixels
     * per millimetre here, so at an xdpi of 254, 2 mm is 20 pixels.
     */
    public float getPixelfromMilimeter(int milimeter){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, milimeter, getResources().getDisplayMetrics());
    }

    /**
     * Finds what a map point hits among the objects of visible themes that are in the LRU cache.
     * Closed paths are hit when the point lies in their region; open lines are hit when the point
     * is within 2 mm on screen, except in themes whose names start with 'rivers'. Any line hit
     * wins over areas, and the first line found is taken. Among areas the one with the smallest
     * bounding box wins, so a small area inside a larger one can still be selected. Objects
     * missing from the cache cannot be hit.
     */
    public boolean check_country_clicked(int pointonMapX, int pointonMapY, MapDef mapdeflastselected) {

        float scale = mapmanager.getScalex();

        // Dividing by scale turns the screen tolerance into map units, so it stays the same on
        // screen at every zoom: 20 pixels at scale 2 is 10 map units.
        float maxDistancePointLine = getPixelfromMilimeter(2) / scale;
        float sublinelen = getPixelfromMilimeter(2) / scale;

        boolean bcoutryclicked = false;
        List<MapDef> countriesclicked = new ArrayList<>();
        List<MapDef> linesclicked = new ArrayList<>();
        List<Double> linedistances = new ArrayList<>();

        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        for (int i = 0; i < mapmanager.alThemes.size(); i++) {

            Theme theme = mapmanager.alThemes.get(i);

            String themeName= theme.getThemeName();

            boolean themetodisplay = theme_to_be_displayed(theme, ActualDate.value());
            ThemeObjects themeobjects = ChronicaMap.getThemeObjects(theme);
            if (themetodisplay && themeobjects != null) {

                for(int o=0;o<themeobjects.alMapDefs.size();o++)
                {
                    MapDef mapdef = themeobjects.alMapDefs.get(o);
                    boolean bdisplay = mapdefVisible(mapdef, ActualDate.value());
                    if(bdisplay){
                        Cpath<Path> cpath = (Cpath<Path>) lrucachemanager.lrucache.get(mapdef.sID);
                        if(cpath!=null) {
                            if (cpath.isBclosed()) {
                                boolean touched = GeometryFunctions.checkPathRegiotouched(cpath, pointonMapX, pointonMapY);
                                if (touched) countriesclicked.add(mapdef);
                            } else {
                                if(areLinesClickable(themeName)) {
                                    double distance2Line = GeometryFunctions.distancePathPoint((Path)cpath.getPath().androidpath, new FloatPoint(pointonMapX, pointonMapY),sublinelen);
                                    if(distance2Line<maxDistancePointLine){
                                        linesclicked.add(mapdef);
                                        linedistances.add(distance2Line);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        MapDef priviligedMapDef = null;
        if(linesclicked.size()==0) {
            if(countriesclicked.size() == 1){
                priviligedMapDef = countriesclicked.get(0);
            } else if(countriesclicked.size()>1){
                // the smallest touched area wins
                float flaechengroesse = -1 ;
                for(MapDef flaeche : countriesclicked) {
                    // The area compared is the bounding box's, not the shape's: 100 by 50 (5000)
                    // beats 200 by 100 (20000). The start value of -1 marks that nothing has been
                    // chosen yet.
                    float aktuelleflaeche = (flaeche.fxmax - flaeche.fxmin) * (flaeche.fymax - flaeche.fymin);
                    if (aktuelleflaeche < flaechengroesse || flaechengroesse == -1) {
                        flaechengroesse = aktuelleflaeche;
                        priviligedMapDef = flaeche;
                    }
                }
            }
        } else {
            priviligedMapDef = linesclicked.get(0);
        }
        if(priviligedMapDef!=null){
            // A hit in the same theme as the previous selection reports a double click to the
            // activity and keeps the list, appending the new object. A hit in another theme clears
            // the list first, and no hit clears it entirely.
            if(mapdeflastselected!=null){
                if( priviligedMapDef.sTheme.equals(mapdeflastselected.sTheme)) {
                    
                    List<Object> objects = new ArrayList<>();
                    objects.add(mapdeflastselected.sTheme);
                    ((InteractActivity) context).interact("Countrydoubleclicked_inWorldMap", objects);
                }
                else
                {
                    alSelectedObjects.clear();
                }
            }
            alSelectedObjects.add(priviligedMapDef);
            bcoutryclicked=true;
            sDebugText = "Size of " + priviligedMapDef.sID + " xmin:"+priviligedMapDef.fxmin+" xmax:"+priviligedMapDef.fxmax+" ymin:"+priviligedMapDef.fymin+" ymax:"+priviligedMapDef.fymax;
        } else {
            alSelectedObjects.clear();
        }
        refresh_screen();
        return bcoutryclicked;
    }

    /**
     * Filters themes with to_be_displayed at the shared current date, keeping their order.
     */
    public ArrayList<Theme> themesToDisplay(ArrayList<Theme> allthemes) {
        ArrayList<Theme> themesToDisplay = new ArrayList<>();
        for(Theme theme : allthemes){
            boolean themetodisplay = to_be_displayed(theme, ActualDate.value());
            if(themetodisplay) {
                themesToDisplay.add(theme);
            }
        }
        return themesToDisplay;
    }

    /**
     * Matches by theme name only, so any queued cache index of the theme counts, whatever its area
     * or years.
     */
    public boolean isThemeinThemeCacheList(String sTheme, ArrayList<ThemeCacheIndex> alThemeCacheList)
    {
        boolean breturn = false;
        for(int i=0;i<alThemeCacheList.size();i++)
        {
            String sThemeTemp = alThemeCacheList.get(i).getThemeName();
            if(sThemeTemp.equals(sTheme)) breturn =true;
        }
        return breturn;
    }

    /**
     * Draw the Shapes of themes of the type :  Landobjects,Borders in Time,Countries,Overcountries,0- Geo
     * @param canvas
     */
    public void draw_themes_and_cache(Canvas canvas, ArrayList<Theme> allthemes, ArrayList<Theme> themesToLoad, ArrayList<ThemeCacheIndex> themeCacheList, Paint paint, Paint painttexts, String shapetype, boolean bShapes, boolean bTexts) {
        
        // Takes the visible themes, narrowed by ChronicaMap.themesToLoad using the pending theme
        // list. A theme whose cache is still queued is skipped for this frame. Otherwise its
        // ThemeObjects come from the LRU cache under the theme prefix, and nothing is drawn when
        // they are missing or empty. Shapes are drawn theme by theme, while texts from all themes
        // are collected first and drawn together, so close labels can be shifted against each
        // other.
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        List<Theme> visibleThemes = themesToDisplay(allthemes);
        List<Theme> themesToDisplay = ChronicaMap.themesToLoad(visibleThemes,themesToLoad);
        ArrayList<MapDef> mapDefTexts = new ArrayList<>();
        for (Theme theme: themesToDisplay){
            String  themeName = theme.getThemeName();
            boolean cacheLoadMarked = false;
            
            boolean themetodisplay = true;
            boolean isThemeinLoadingFromCache = isThemeinThemeCacheList(themeName,themeCacheList);
            if(themetodisplay && !isThemeinLoadingFromCache) {
                Object OThemeObjects = lrucachemanager.lrucache.get(sThemeCacheIdentifier + themeName);
                ThemeObjects themeobjects = null;
                boolean themeobjectempy = false;
                if (OThemeObjects == null)
                {
                    themeobjectempy=true;
                }
                else
                {
                    themeobjects = (ThemeObjects) OThemeObjects;
                    if (themeobjects.isempty()) {
                        themeobjectempy = true;
                    }
                }

               if(!themeobjectempy) {

                    if(bShapes) {
                        drawThemeShapes(themeobjects, lrucachemanager, shapetype, themeName, canvas, paint, cacheLoadMarked, themeCacheList);
                    }

                    if(bTexts) {
                        for(MapDef mapdeftext: themeobjects.alMapTexts){
                            // A text is kept only when its whole theme is large enough relative to
                            // the view and the text object's own date range covers the current
                            // date.
                            boolean textsizeok = textSizeOk(theme);
                            if(textsizeok)
                            {
                                if(mapdefVisible(mapdeftext,ActualDate.value())){
                                    mapDefTexts.add(mapdeftext);
                                }
                            }
                        }
                    }
                }
            }
        }
        if(bTexts && mapDefTexts.size()>0) {
            drawAllThemeTexts(mapDefTexts, lrucachemanager, shapetype, themeCacheList, canvas, painttexts);
        }
    }

    /**
     *  Draw all the Texts of the themes including Overthemes like countries and whatever follow ups
     * @param mapDefTexts
     * @param lrucachemanager
     * @param shapetype
     * @param themeCacheList
     * @param canvas
     * @param ptexts
     */
    public void drawAllThemeTexts(List<MapDef>  mapDefTexts , LRUCacheManager lrucachemanager, String shapetype, ArrayList<ThemeCacheIndex> themeCacheList, Canvas canvas, Paint ptexts) {
        
        // Texts are read from the LRU cache by object ID; a miss queues the text's theme for cache
        // loading and skips the text in this frame. In the Geo pass, texts of themes containing
        // 'river' are left out. A single text is drawn without offset. Several texts go through
        // correctX_forTexts first, with the offset list reset to one 0 per text so the indices
        // line up. When the legend is on, every collected text is added to it.
        ArrayList<Ctext> alTextstoShowperTheme = new ArrayList<>();
       
        for(MapDef mapdeftext : mapDefTexts) {
            
            String sTheme=mapdeftext.getsTheme();
            Object ocached = lrucachemanager.lrucache.get(mapdeftext.sID);
            if (ocached != null) {
                
                Ctext ctext = (Ctext) ocached;
                if(shapetype.equals("Geo"))
                {
                    if (!sTheme.contains("river"))
                        alTextstoShowperTheme.add(ctext);
                }
                else
                    {
                     alTextstoShowperTheme.add(ctext);
                    
                }
               } else {
                add2themecachelist(sTheme, themeCacheList);
            }
        }
        
        int textcount = alTextstoShowperTheme.size();
        if (textcount == 1) {
            Ctext ctext = alTextstoShowperTheme.get(0);
            if (shapetype.equals("Geo")) {
                chronicemap.draw_text(canvas, ctext, ptexts, appprop.isbEditTexts(), mapmanager.getScalex(), 0);
            } else {
                chronicemap.draw_text(canvas, ctext, ptexts, appprop.isbEditTexts(), mapmanager.getScalex(), 0);
            }
        } else {
            alCorrectionsText_X.clear();
            for (int ix = 0; ix < textcount; ix++)
            { alCorrectionsText_X.add(0.0f); }
            
            correctX_forTexts(alTextstoShowperTheme, alCorrectionsText_X);
            for (int iTexts = 0; iTexts < alTextstoShowperTheme.size(); iTexts++) {
                Ctext ctext = alTextstoShowperTheme.get(iTexts);
                if(shapetype.equals("Geo"))
                    chronicemap.draw_text(canvas, (Ctext) ctext, ptexts, appprop.isbEditTexts(), mapmanager.getScalex(), alCorrectionsText_X.get(iTexts));
                else
                    chronicemap.draw_text(canvas, (Ctext) ctext, ptexts, appprop.isbEditTexts(), mapmanager.getScalex(), alCorrectionsText_X.get(iTexts));
            }
        }
        
        if (mapmanager.isBlegend()) {
            
            for (int i = 0; i < alTextstoShowperTheme.size(); i++) {
                maplegend.addLabel(alTextstoShowperTheme.get(i).sText, 255);
            }
        }
    }

    /**
     * Check if it will make sense to display the Text:
     * the theme, enlarged 15 times, must be wider or higher than the visible map part
     * @param theme
     * @return
     */
    public boolean textSizeOk(Theme theme) {
        // Either axis is enough. With a visible width of 2000 map units, a theme 150 wide passes
        // (2250 > 2000), while one 100 wide fails (1500) unless its height passes against the
        // visible height.
        float fMindestgroessenverhaeltnis = 15;
        int width = theme.getIxmax() - theme.getIxmin();
        int height = theme.getIymax() - theme.getIymin();
        boolean sizeok = false;
        if (width * fMindestgroessenverhaeltnis > mapmanager.screenXMax - mapmanager.screenXMin) sizeok = true;
        if (height * fMindestgroessenverhaeltnis > mapmanager.iscreen_ymax - mapmanager.iscreen_ymin) sizeok = true;
        return sizeok;
    }

    /**
     * find out if a mapdeffromtheme is selected or not
     * @param mapdef
     * @return
     */
    private boolean isThemeSelected(MapDef mapdef) {
        // Selection is by theme name, so every object of the selected object's theme is drawn as
        // selected.
        boolean equals = false;
        if(alSelectedObjects!=null) {

            if (alSelectedObjects.size() > 0) {

                String sThemeMapDef = mapdef.sTheme;
                String sThemeSelected = alSelectedObjects.get(0).sTheme;
                equals = sThemeMapDef.equals(sThemeSelected);
            }
        }
        return equals;
    }

    /**
     * Draws a theme's objects that are valid at the current date from their cached paths, choosing
     * the routine by shapetype and theme name. In the Geo pass, river themes are drawn, and closed
     * river paths use the sea paint. For over-countries it draws unions, trade routes, plain or
     * arrowed lines and unfilled outlines. Otherwise 'grossemauer' and 'limes' get draw_wall and
     * other themes get filled closed paths. The first object missing from the cache stops the loop
     * and queues the theme's cache, so the rest is drawn in a later frame.
     */
    public void drawThemeShapes(ThemeObjects themeobjects, LRUCacheManager lrucachemanager, String shapetype, String themeName,Canvas canvas, Paint paint, boolean cacheLoadMarked, ArrayList<ThemeCacheIndex> themeCacheList) {
        boolean bweiteranzeigen=true;
        for (int mapdefindex = 0; mapdefindex < themeobjects.alMapDefs.size()&& bweiteranzeigen; mapdefindex++)
        {
            MapDef mapdef = themeobjects.alMapDefs.get(mapdefindex);
            boolean bdisplay = mapdefVisible(mapdef, ActualDate.value());
            if (bdisplay) {
                
                Object ocached = lrucachemanager.lrucache.get(mapdef.sID);
                if (ocached != null) {
                    
                    Cpath cpath = (Cpath) ocached;
                    boolean themeselected = isThemeSelected(mapdef);
                    if (shapetype.equals("Geo")) {
                        if (themeName.contains("river")) {
                            if(cpath.isBclosed())  {
                                chronicemap.draw_river(canvas, cpath, paintsea);
                                
                            }
                            else {
                                chronicemap.draw_river(canvas, cpath, paintriver);
                            }
                        }
                    } else {    //Shapetype  Country Overcountries
                        
                        // Over-country rules, in order: union themes always use draw_union; closed
                        // paths with fill 'none' are drawn with draw_path. Open paths then become
                        // trade routes, unions, simple lines or, by default, lines with arrows of
                        // the layout's arrow length. Closed paths with a fill are not drawn in
                        // this pass.
                        if(shapetype.equals("Overcountries") )
                        {
                            if(isUnion(themeName)){
                                chronicemap.draw_union(canvas, cpath, paint, mapmanager.getScalex(), themeselected);
                            } else {
                                if (cpath.getsFill().equals("none") && cpath.isBclosed())
                                    chronicemap.draw_path(canvas, cpath, paint, mapdef, ActualDate.getYear(), mapmanager.getScalex(), themeselected, appprop.isBdebugversion());
                                else {
                                    if (!cpath.isBclosed()) {
                                        if(isTradeRoute(themeName)){
                                            chronicemap.draw_traderoute(canvas, cpath, paint, mapmanager.getScalex(), themeselected);
                                        } else if(isUnion(themeName)){
                                            chronicemap.draw_union(canvas, cpath, paint, mapmanager.getScalex(), themeselected);
                                        } else if (hasThemeSimpleLines(themeName)) {
                                            chronicemap.draw_line(canvas, cpath, paint, mapmanager.getScalex(), themeselected);
                                        } else {
                                            float arrowlen = Layouts.getArrowleninPixel();
                                            chronicemap.draw_line_with_arrow(canvas, cpath, paint, mapmanager.getScalex(), themeselected, arrowlen);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {//alle anderen Themes
                            if(themeName.equals("grossemauer") || themeName.equals("limes") ) {
                                chronicemap.draw_wall(canvas, cpath, paintwalls);
                            }
                            else {
                                
                                //Laender
                                if (cpath.isBclosed() && !isUnion(themeName)  && !cpath.getsFill().equals("none")) {
                                    chronicemap.draw_path(canvas, cpath, paint, mapdef, ActualDate.getYear(), mapmanager.getScalex(), themeselected, appprop.isBdebugversion());
                                }
                            }
                        }
                    }
                } else {
                    bweiteranzeigen=false;
                    if (!cacheLoadMarked)
                    { cacheLoadMarked= add2themecachelist(themeName,themeCacheList);
                    }
                }
            }
        }
    }
    
    public boolean add2themecachelist(String sTheme,ArrayList<ThemeCacheIndex> alThemeCacheList )
    {
        // Queues each cache index of the theme, matched case-insensitively, whose area overlaps
        // the view and whose years include the current year. An index with years 0 and 0 is also
        // queued at any time. An entry already in the list is not added twice. Returns true when
        // at least one entry was added. The list passed in is one the background task drains.
        MapManager mapmanager = MapManager.getInstance();
        boolean bchacheloadmarked = false;
        for(int ithemecacheindex=0 ; ithemecacheindex<mapmanager.alThemeCacheIndex.size(); ithemecacheindex++)
        {
            ThemeCacheIndex tci = mapmanager.alThemeCacheIndex.get(ithemecacheindex);
            String sThemeCacheName = tci.getThemeName().toLowerCase();
            String sThemeNameLowercase = sTheme.toLowerCase();
            if(sThemeCacheName.equals(sThemeNameLowercase))
            {

                boolean binscreen = intersection2(tci.getIxmin(),tci.getIymin(),tci.getIxmax(),tci.getIymax(),mapmanager.screenXMin,mapmanager.iscreen_ymin,mapmanager.screenXMax,mapmanager.iscreen_ymax);
                if(binscreen) {

                    if( !alThemeCacheList.contains(tci)) {

                        if(tci.getYearFrom()<=ActualDate.getYear() &&  tci.getYearTo()>=ActualDate.getYear())
                        {
                            alThemeCacheList.add(tci);
                            bchacheloadmarked=true;
                        }
                        else
                        if (tci.getYearFrom() == 0 && tci.getYearTo() == 0) {
                            alThemeCacheList.add(tci);
                            bchacheloadmarked=true;
                        }
                    }
                }
            }
        }
        return bchacheloadmarked;

    }

    /**
     * Open lines of themes starting with 'rivers' cannot be tapped; every other open line can.
     */
    private boolean areLinesClickable(String theme){
        List<String> themes =new ArrayList<>();
        themes.add("rivers");
        for (String prefix: themes){
            if (theme.startsWith(prefix)){
                return false;
            }
        }
        return true;
    }

    /**
     * Themes with these name prefixes have their open paths drawn as plain lines instead of
     * arrowed lines in the over-country pass.
     */
    private boolean hasThemeSimpleLines(String theme){
        List<String> themes =new ArrayList<>();
        themes.add("grossemauer");
        themes.add("limes");
        themes.add("reichsteilung");
        themes.add("rivers");
        themes.add("treatyOfParis1763");
        for (String prefix: themes){
            if (theme.startsWith(prefix)){
                return true;
            }
        }
        return false;
    }

    private boolean haslinesArrows(String theme){
        List<String> themes =new ArrayList<>();
        themes.add("jcook1");
        themes.add("reise-");
        themes.add("campaign-");
        for (String prefix: themes){
            if (theme.startsWith(prefix)){
                return true;
            }
        }
        return false;
    }

    /**
     * Trade routes and unions are recognised only by their name prefixes 'traderoute-' and
     * 'union-'; drawThemeShapes chooses its drawing routine from these tests.
     */
    private boolean isTradeRoute(String theme){
        return theme.startsWith("traderoute-");
    }

    private boolean isUnion(String theme){
        return theme.startsWith("union-");
    }

    /**
     * Interpolates linearly within the year's era, from irangefrom at the era's start to irangetoo
     * at its end, and the result is passed to the year bar as its range. For 1500, the era 1000 to
     * 1800 with 500 to 300 gives (500 * -200) / 800 + 500 = 375. Years from 2100 on keep the
     * initial era values, so 2100 gives 12100 * -800 / 8000 + 2000 = 790.
     */
    private int berechne_year_range(int iYear) {
        int iYearfrom = -10000, iYearto = -2000, irangefrom = 2000, irangetoo = 1200;
        if (iYear < -2000) {
            iYearfrom = -10000;
            iYearto = -2000;
            irangefrom = 2000;
            irangetoo = 1200;
        } else if (iYear < 0) {
            iYearfrom = -2000;
            iYearto = 0;
            irangefrom = 1200;
            irangetoo = 800;
        } else if (iYear < 1000) {
            iYearfrom = 0;
            iYearto = 1000;
            irangefrom = 800;
            irangetoo = 500;
        } else if (iYear < 1800) {
            iYearfrom = 1000;
            iYearto = 1800;
            irangefrom = 500;
            irangetoo = 300;
        } else if (iYear < 2100) {
            iYearfrom = 1800;
            iYearto = 2100;
            irangefrom = 300;
            irangetoo = 50;
        }
        return ((iYear - iYearfrom) * (irangetoo - irangefrom)) / (iYearto - iYearfrom) + irangefrom;
    }

    /**
     * Jumps to an event. It sets the shared date to the event's date, copies its latitude and
     * longitude into MapManager as both position and target, and centres on its map position. When
     * either map coordinate is 0 the position is computed first, and if a zero remains the view
     * does not move. Finally the event pointer is searched for the date.
     */
    public void setMapforEvent(Event event) {

        String sYear = String.valueOf(event.getYear());
        ActualDate.setDate(event.getEventDate());
        this.mapmanager.setfLat(event.getFlat());
        this.mapmanager.setfLong(event.getFlong());
        Log.v("DEBUG SUCHE", event.getsEventTitle());
        MapManager mapmanager = MapManager.getInstance();
        mapmanager.setTargetlocation_lat(mapmanager.getfLat());
        mapmanager.setTargetlocation_long(mapmanager.getfLong());

        float fEventX = event.getiEventPosX(), fEventY = event.getiEventPosY();

        if (fEventX == 0 || fEventY == 0) {
            // calculatelocation

            mapmanager.CalculateCoords4Event(event);
            fEventX = event.getiEventPosX();
            fEventY = event.getiEventPosY();

            if (fEventX != 0 && fEventY != 0) {
                mapmanager.centerTo((int) fEventX, (int) fEventY);
            }
        } else {
            mapmanager.centerTo((int) fEventX, (int) fEventY);
        }
        mapmanager.gotoEventIndex(ActualDate.value());
    }

    /**
     * Variant for when the event's list position is known. Beyond setting the date it does nothing
     * unless MapManager reports valid coordinates. It treats 0 or 99999 as a missing map
     * coordinate and sets the event pointer straight to iPosition instead of searching by date.
     */
    public void setMapforEvent(Event event, int iPosition) {
       MapManager mapManager = MapManager.getInstance();
        String sYear = String.valueOf(event.getYear());
        
        ActualDate.setDate(event.getEventDate());
        if(mapManager.validCoords(event)){
            mapManager.setLatLong(event);
            mapmanager.setTargetlocation_lat(mapmanager.getfLat());
            mapmanager.setTargetlocation_long(mapmanager.getfLong());

            float fEventX = event.getiEventPosX(), fEventY = event.getiEventPosY();

            if (fEventX == 0 || fEventY == 0 || fEventX == 99999 || fEventY == 99999) {
                // calculatelocation

                mapmanager.CalculateCoords4Event(event);
                fEventX = event.getiEventPosX();
                fEventY = event.getiEventPosY();

                if (fEventX != 0 && fEventY != 0) {
                    mapmanager.centerTo((int) fEventX, (int) fEventY);
                }
            } else {
                mapmanager.centerTo((int) fEventX, (int) fEventY);
            }
            mapmanager.setiActualEventpointer(iPosition);
        }
    }
    /**
     * 99999 on either axis means no position; in that case neither the location nor the scale
     * changes.
     */
    public void setMapPosition(float loc_lat, float loc_long, float scale) {
        if (loc_lat!=99999 && loc_long!=99999) {
            this.mapmanager.setfLat(loc_lat);
            this.mapmanager.setfLong(loc_long);
            this.mapmanager.setScaley(scale);
            this.mapmanager.setScalex(scale);
        }
    }

    /**
     * Sets styles, colours and dash patterns once; onDraw changes alpha, anti-aliasing and stroke
     * width of several paints again every frame. paintgrenzen dashes 5 on, 2 off, 1 on, 2 off, and
     * walls and history borders use 1 on, 1 off. A stroke width of 0 on paintriver draws
     * hairlines, which Android keeps one pixel wide whatever the canvas scale.
     */
    private void initPaints() {

        paintcountries.setAntiAlias(true);
        paintcountries.setStyle(Paint.Style.FILL);


        paintworld.setAntiAlias(false);
        paintworld.setStyle(Paint.Style.FILL);
        paintworld.setStrokeWidth(0);


        painttexts.setAntiAlias(true);
        painttexts.setStyle(Paint.Style.FILL);
        painttexts.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        painttexts.setAlpha(130);
        paintstatus.setAntiAlias(false);
        paintstatus.setStyle(Paint.Style.FILL);


        paintbuttons.setAntiAlias(true);
        paintbuttons.setStyle(Paint.Style.FILL);

        paintgrenzen.setColor(Color.DKGRAY);
        paintgrenzen.setPathEffect(new DashPathEffect(new float[]{5, 2, 1, 2}, 0));
        paintgrenzen.setStyle(Paint.Style.STROKE);

        paintwalls.setColor(Color.DKGRAY);
        paintwalls.setAlpha(200);
        paintwalls.setPathEffect(new DashPathEffect(new float[]{1, 1}, 0));
        paintwalls.setStyle(Paint.Style.STROKE);
        paintwalls.setStrokeWidth(4f);

        painthistoryborders = new Paint();
        painthistoryborders.setAntiAlias(false);
        painthistoryborders.setColor(Color.DKGRAY);
        painthistoryborders.setAlpha(150);
        painthistoryborders.setStyle(Paint.Style.STROKE);
        painthistoryborders.setPathEffect(new DashPathEffect(new float[]{1, 1}, 0));

        paintriver.setStyle(Paint.Style.STROKE);
        paintriver.setAntiAlias(true);
        paintriver.setAlpha(100);
        paintriver.setColor(Color.BLUE);

        paintriver.setStrokeWidth(0f);

        paintsea.setAntiAlias(true);
        paintsea.setColor(Color.rgb(184, 230, 250));

        paintsite.setColor(Color.BLACK);
        paintsite.setStyle(Paint.Style.FILL_AND_STROKE);
        paintsite.setAntiAlias(true);
        paintsite.setAlpha(180);

        painteventrect.setColor(Color.BLACK);
        painteventrect.setStyle(Paint.Style.FILL_AND_STROKE);
        painteventrect.setTypeface(Typeface.DEFAULT);
        painteventrect.setAntiAlias(true);

        painteventtext.setColor(Color.BLACK);
        painteventtext.setStyle(Paint.Style.FILL);
        painteventtext.setTypeface(Typeface.DEFAULT);
        painteventtext.setAntiAlias(true);

    }

    /**
     * Integer states stored in iTouchMode; ACTION_UP always returns it to NOTHING.
     */
    public class TouchMode {
        
        public static final int NOTHING = 1;
        
        public static final int MOVING = 2;
        public static final int ZOOMING = 3;
    }

    LoadMapObjectsTask loadmapobjectstask;

    /**
     * Delay Loading Maps task
     */
    public class LoadMapObjectsTask extends AsyncTask<String, String, String> {

        /**
         * Background loader for the load lists that onDraw fills on MapManager. It puts loaded
         * paths, texts and theme objects into the shared LRU cache. The view is kept only so the
         * UI-thread callbacks can invalidate it, which makes newly cached data appear.
         */
        View view;

        /**
         * Reads a stored WorldCache and reports its stored size through ObjectSize. Each path and
         * pattern with recorded actions is converted into an Android Path, so drawing code can use
         * androidpath directly. Returns null when the database has no entry.
         */
        public WorldCache<Path> getWorldCachefromDb(String sIdentifier,MyLong ObjectSize) {
    
            WorldCache<Path> wc = null;
            Object o = DatabaseFunctions.getCachefromDb(sIdentifier,ObjectSize);
    
            if (o != null) {
                wc = (WorldCache<Path>) o;
                for(Cpath<Path> cpath : wc.alPathes){
                    CustomPath<Path> path = cpath.getPath();
                    CustomPath<Path> pathpattern = cpath.getPathpattern();
                    if(path.actions.size()>0){
                        ChronicaBuffer.convertToAndroidPath(path);
                    }
                    if(pathpattern.actions.size()>0){
                        ChronicaBuffer.convertToAndroidPath(pathpattern);
                    }
                }
            }

            return wc;
        }
    
    
        public LoadMapObjectsTask(View view) {
        	super();
        	this.view=view;
        }
    
        /**
         * Loads by priority. World caches from alLoadWorldCacheList come first. Country themes and
         * their caches load only when no world request remains. Geo themes and caches load only
         * when the country theme list is empty. Priority-2 world caches load only when the world
         * list, the country cache list and the country theme list are all empty. Entries added by
         * onDraw in the meantime are picked up by later runs.
         */
        @Override
        protected String doInBackground(String... params) {

            Log.v("DEBUG TIMEWASTE","in doInBackground");

            Log.v("DEBUG TIMEWASTE","vor loadWorldObjects");
            loadWorldObjects(mapmanager.alLoadWorldCacheList);
            Log.v("DEBUG PERFORMANCE","load World ended...");
            Log.v("DEBUG TIMEWASTE","vor loadCountryObjects");
            if(mapmanager.alLoadWorldCacheList.size()==0) {
                loadCountryObjects(mapmanager.alLoadThemelist,mapmanager.alLoadThemeCacheList);
            }
            Log.v("DEBUG TIMEWASTE","vor loadThemeObjects");
            if(mapmanager.alLoadThemelist.size()==0) {
                Log.v("DEBUG PERFORMANCE", "start loadMapdefs (alLoadGeoThemelist) ...");
                loadThemeObjects(mapmanager.alLoadGeoThemelist);
                Log.v("DEBUG PERFORMANCE", "start loadMapdefs (alLoadGeoThemelist) ...");
                publishProgress("loadMapDefsForThemes finished");

                Log.v("DEBUG PERFORMANCE", "start ThemeCacheList (alLoadGeoCacheList) ...");
                loadThemeCache(mapmanager.alLoadGeoCacheList);
                Log.v("DEBUG PERFORMANCE", "start ThemeCacheList (alLoadGeoCacheList) ...");
                publishProgress("alLoadGeoCacheList finished");
            }
            Log.v("DEBUG TIMEWASTE","vor loadWorldCache Prio 2");
            LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
            // Priority-2 loading re-checks the higher-priority lists after each cache and stops as
            // soon as one of them has entries, so new requests from onDraw are not held up by a
            // long priority-2 queue. Only the caches actually loaded are removed afterwards.
            if(mapmanager.alLoadWorldCacheList.size()==0 && mapmanager.alLoadThemeCacheList.size()==0 && mapmanager.alLoadThemelist.size()==0)
            {
                ArrayList<ThemeCacheIndex> alcacheloadedlist = new ArrayList<>();
                int iAnzahlzuLaden = mapmanager.alLoadWorldCacheList_Prio2.size();
                int iCounter = 0;
                boolean bweiterladen = true;
                for(int i= 0; i< iAnzahlzuLaden && bweiterladen;i++)
                {
                    ThemeCacheIndex themecacheindex = mapmanager.alLoadWorldCacheList_Prio2.get(i);
                    boolean worldtodisplay = true;
                    String sIdentifier = themecacheindex.getIdentifier();
                    if(worldtodisplay)
                    {
                        MyLong ObjectSizereturn = new MyLong();
                        WorldCache<Path> worldcache = getWorldCachefromDb(sIdentifier, ObjectSizereturn);
                        if (worldcache != null) {
                            long ObjectSize = (ObjectSizereturn.getlValue()/worldcache.getAlPathes().size())*3;    //max in Memory 3 mal groesser als der Datenbankbuffer
                            for (int o = 0; o < worldcache.getAlPathes().size(); o++) {
                                if(worldcache.getAlPathes().get(o).getSID() != null)   lrucachemanager.put(worldcache.getAlPathes().get(o).getSID(), worldcache.getAlPathes().get(o), ObjectSize, "path");
                            }
                        }
                    }

                    alcacheloadedlist.add(themecacheindex);
                    publishProgress("Loading World Cache Prio 2 " + sIdentifier+" "+i+"/"+iCounter);
                    iCounter++;
                    if(mapmanager.alLoadWorldCacheList.size()==0 && mapmanager.alLoadThemeCacheList.size()==0 && mapmanager.alLoadThemelist.size()==0)
                    {
                        bweiterladen=true;
                    }
                    else
                        bweiterladen=false;
                }
                for(int i=0; i<alcacheloadedlist.size();i++)
                    mapmanager.alLoadWorldCacheList_Prio2.remove(alcacheloadedlist.get(i));

            }
            publishProgress("finished Loading Maps ...");
            return "finished";
        }
    
        /**
         * Runs on the UI thread. The latest message becomes sLoadStatus, which the debug overlay
         * shows, and the redraw lets newly cached objects appear while loading continues.
         */
        protected void onProgressUpdate(String... progress) {
    
            // update the current progress of the task
        	if(progress.length>0)
        	{
        		if (progress[0] != null)
        			sLoadStatus = progress[0];
        	}
            view.invalidate();
        }
    
        /**
         * Clears the running flag on the UI thread after requesting a redraw. That redraw happens
         * after this returns, so if requests arrived in the meantime, onDraw can start a new task.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
    
            sLoadStatus = "";
            view.invalidate();
            Log.v("BGTask onPostExecute ", " onPostExecute");
            bLoadMapObjectsTaskrunning = false;
        }
    
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Loads ThemeObjects for the listed themes that are visible at the current date and caches
         * them under the theme prefix. It then clears the whole list, including themes that were
         * not visible and so were not loaded.
         */
        public void loadThemeObjects(ArrayList<Theme> loadThemeList) {
            if (loadThemeList.size()>0) {
                ArrayList<Theme> themestodisplay = new ArrayList<>();
                for (int i = 0; i < loadThemeList.size(); i++) {
                    Theme theme = loadThemeList.get(i);
                    boolean themetodisplay = theme_to_be_displayed(theme, ActualDate.value());
                    if(themetodisplay) {
                        themestodisplay.add(theme);
                    }
                }
                ArrayList<ThemeObjects> themeobjects = DatabaseFunctions.loadThemeObjects(themestodisplay);
                putThemeobjectstoCache(themeobjects, sThemeCacheIdentifier);
                loadThemeList.clear();
            }
        }

        /**
         * The cost given to the LRU cache is the ThemeObjects' own size, and the key is the prefix
         * plus the theme name.
         */
        public void putThemeobjectstoCache(ArrayList<ThemeObjects> themeobjectsArray, String themeCacheIdentifier) {
            for (ThemeObjects themeobjects : themeobjectsArray) {
                String sName = themeobjects.getsTheme();
                String sThemeIdentifier = themeCacheIdentifier+sName;
                LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                lrucachemanager.put(sThemeIdentifier, themeobjects, themeobjects.getSize(), "themeobject");
            }
        }

        /**
         * Works on a copy of the list, so entries added by onDraw during loading survive: only the
         * copied entries are removed at the end. Each index still visible at the current date is
         * read from the database. Its paths, with any colour override applied, and its texts go
         * into the LRU cache under their own IDs. Indices no longer visible are dropped without
         * loading.
         */
        public void loadThemeCache(ArrayList<ThemeCacheIndex> alThemeCacheList) {
           
            LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
            ArrayList<ThemeCacheIndex> altemploadthemecachelist = new ArrayList<>();
            int i;
            for (i = 0; i < alThemeCacheList.size(); i++) {
                altemploadthemecachelist.add(alThemeCacheList.get(i));
            }
            int iThemeCaches = altemploadthemecachelist.size();
            if (altemploadthemecachelist.size() > 0) {
                int iAmountthemecachetoload = altemploadthemecachelist.size();
                for ( i = 0; i < iAmountthemecachetoload; i++) {
                    ThemeCacheIndex themecacheindex = altemploadthemecachelist.get(i);
                    boolean themetodisplay = to_be_displayed(themecacheindex, ActualDate.value());
                    String sIdentifier = themecacheindex.getIdentifier();

                    if (themetodisplay) {
                        StopUhr su = new StopUhr();
                        su.start();
                        MyLong CacheSize = new MyLong();
                        ThemeCache<Path> themecache = DatabaseFunctions.getThemeCachefromDb_externalized(sIdentifier,CacheSize);
                        boolean bcorrectcolor = false;
                        // The colour override is looked up once per cache identifier and then
                        // applied to every path of that cache before caching.
                        String sColorCorrection = doCorrectColors(sIdentifier);
                        if(!sColorCorrection.equals("")) bcorrectcolor=true;
                        int imili1 = su.stop();
                        Log.v("Cache Loaded " + sIdentifier,String.valueOf(imili1)+" miliseconds");
                        
                        if (themecache != null)
                        {
                                // The memory share counts paths and texts together: 40000 stored
                                // bytes over 8 paths and 2 texts gives 4000 * 3 = 12000 for each
                                // entry.
                                long ObjectSize = (CacheSize.getlValue() / (themecache.getAlPathes().size()+themecache.getAlTexts().size()))*3;    //max in Memory 3 mal groesser als der Datenbankbuffer

                                if (themecache.getAlPathes() != null) {
                                    for (int o = 0; o < themecache.getAlPathes().size(); o++) {
                                        if(themecache.getAlPathes().get(o).getSID() != null)
                                        {
                                            // Farbe durch die Korrektur ersetzen
                                            if(bcorrectcolor)    themecache.getAlPathes().get(o).setsFill(sColorCorrection);
                                            if(themecache.getAlPathes().get(o).getSID().contains("path12405"))
                                            {
                                                System.out.println(themecache.getAlPathes().get(o).getSID());
                                               
                                            }
                                            lrucachemanager.put(themecache.getAlPathes().get(o).getSID(), themecache.getAlPathes().get(o), ObjectSize, "path");
                                            if(themecache.getAlPathes().get(o).getSID().contains("path62845_i11_cl_path62806-2_i12_substrat_cl_kontinente_af-as-eu_mod_intersect")) Log.v("DEBUG SPECIAL PATH", themecache.getAlPathes().get(o).getSID()+" closed : "+themecache.getAlPathes().get(o).bclosed);
                                        }
                                    }
                                }
                                if (themecache.getAlTexts() != null) {
                                    for (int o = 0; o < themecache.getAlTexts().size(); o++) {
                                        if(themecache.getAlTexts().get(o).getsID() != null)    lrucachemanager.put(themecache.getAlTexts().get(o).getsID(), themecache.getAlTexts().get(o), ObjectSize, "text");
                                    }
                                }


                        }
                    }
                    publishProgress("Loading " + iThemeCaches + " Theme Cache " + sIdentifier + " " + i + "/" + iAmountthemecachetoload);
                }
            }
            for (i = 0; i < altemploadthemecachelist.size(); i++)
                alThemeCacheList.remove(altemploadthemecachelist.get(i));
        }

        /**
         * The loops repeat while entries remain, which happens when onDraw adds new ones during a
         * pass; each pass removes only what it handled.
         */
        public void loadCountryObjects(ArrayList<Theme> alLoadThemelist,ArrayList<ThemeCacheIndex> alLoadThemeCacheList)
        {
            Log.v("DEBUG PERFORMANCE","start loadMapdefs (alLoadThemelist)...");
            Log.v("DEBUG TIMEWASTE","start loadMapdefs (alLoadThemelist)...");
            while (alLoadThemelist.size()>0) {
                loadThemeObjects(alLoadThemelist);
            }
            publishProgress("loadMapDefsForThemes finished");

            Log.v("DEBUG TIMEWASTE","start loadThemeCache");
            while (alLoadThemeCacheList.size()>0) {
                loadThemeCache(alLoadThemeCacheList);
            }
            Log.v("DEBUG PERFORMANCE","end ThemeCacheList (alLoadThemeCacheList)...");
            Log.v("DEBUG TIMEWASTE","alLoadThemeCacheList finished");
            publishProgress("alLoadThemeCacheList finished");
        }

        /**
         * Uses the same snapshot pattern as loadThemeCache, but without a visibility test. Every
         * queued world cache is read and its named paths are cached; with 30000 stored bytes over
         * 10 paths, each path costs 3000 * 3 = 9000. Only the snapshot entries are removed.
         */
        public void loadWorldObjects(ArrayList<ThemeCacheIndex> worldObjectsToLoad) {
            ArrayList<ThemeCacheIndex> temploadworldcachelist = new ArrayList<>();
            int i;
            for (i = 0; i < worldObjectsToLoad.size(); i++) {
                temploadworldcachelist.add(worldObjectsToLoad.get(i));
            }
            int counter = 0;
            if (temploadworldcachelist.size() > 0) {
                int amountworldcachetoload = temploadworldcachelist.size();
                for (ThemeCacheIndex themecacheindex : temploadworldcachelist) {
                    String sIdentifier = themecacheindex.getIdentifier();
                    MyLong ObjectSizereturn = new MyLong();
                    WorldCache<Path> worldcache = getWorldCachefromDb(sIdentifier, ObjectSizereturn);
    			
                    if (worldcache != null) {
                        long ObjectSize = (ObjectSizereturn.getlValue()/worldcache.getAlPathes().size())*3;    //max in Memory 3 mal groesser als der Datenbankbuffer
                        for (int o = 0; o < worldcache.getAlPathes().size(); o++) {
                            if(worldcache.getAlPathes().get(o).getSID() != null)
    					    {
                                if(worldcache.getAlPathes().get(o).getSID().contains("seen"))
                                {
                                    Log.v("SEECACHE Loaded",worldcache.getAlPathes().get(o).getSID());
                                }
                                LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
                                lrucachemanager.put(worldcache.getAlPathes().get(o).getSID(), worldcache.getAlPathes().get(o), ObjectSize, "path");
    					    }
                        }
                    }
                    publishProgress("Loading World Cache " + sIdentifier + " " + counter + "/" + amountworldcachetoload);
                }
            }
            for (i = 0; i < temploadworldcachelist.size(); i++)
                worldObjectsToLoad.remove(temploadworldcachelist.get(i));
        }
    }

    /**
     * Turns pinch gestures into zoom. Each step multiplies mScaleFactor by the detector's factor
     * and clamps it to 1..9, so 2.0 * 1.5 gives 3.0 and 8.0 * 1.5 stops at 9.0. newZoom applies
     * the result around the screen centre. Setting ZOOMING stops panning and lowers draw quality
     * until ACTION_UP.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float fscaleStart = 0,fscaleEnd=0;

        // when a scale gesture is detected, use it to resize the image
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            iTouchMode = TouchMode.ZOOMING;
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 9.0f));
            newZoom(mScaleFactor);
            return true;
        }
    
        /**
         * Label placement depends on scale, so event behaviour, event label positions and site
         * labels are recomputed once here for the final scale, not on every scale step.
         */
        public void onScaleEnd(ScaleGestureDetector detector) {
    
            newZoom(mScaleFactor);
        	eventsonmapmanager.setEventbehaviour(mapmanager.getScalex(), ActualDate.getYear(), WorldMapHelper.minimalTextSizeEventTextinCM, WorldMapHelper.minimalPictureSizeEventinCM, WorldMapHelper.minimalAbstandEventText2LocationinCM);
        	clearAllEventLabelPositions();

            fscaleEnd = mapmanager.getScalex();

            WorldMapHelper.setAllSiteLabels(new Paint(),mapmanager.isShowhistoricalnames());
            refresh_screen();
            super.onScaleEnd(detector);
        }
    }


}
