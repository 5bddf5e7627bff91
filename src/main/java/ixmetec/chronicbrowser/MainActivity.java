/*
 * Runs the app's main screen: it prepares properties and services, decides whether content must be
 * downloaded, updated or loaded locally, and then builds the gallery, timeline, chronology, world
 * map and text viewer inside one ViewFlipper. The usual path is onCreate, then loadModule, then
 * startAppWithData (prepareServices before loadData); when loadDataFinished is called, initGui
 * creates the views and onCreateOptionsMenu restores the last view. The static HistoryState holds
 * the date, the current entity and the selected entity that every view reads, while viewState
 * records which view is showing. Toolbar, map, timeline and gallery callbacks arrive through the
 * implemented interfaces and update HistoryState before refreshing the views.
 */
package ixmetec.chronicbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.bookmark.BookmarkService;
import ixmetec.chronicbrowser.bookmark.BookmarkType;
import ixmetec.chronicbrowser.bookmark.BookmarksDialog;
import ixmetec.chronicbrowser.bookmark.ChronologyBookmark;
import ixmetec.chronicbrowser.bookmark.TextBookmark;
import ixmetec.chronicbrowser.bookmark.TimelineBookmark;
import ixmetec.chronicbrowser.bookmark.WorldmapBookmark;
import ixmetec.chronicbrowser.buttons.ButtonActions;
import ixmetec.chronicbrowser.buttons.ButtonManager;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.chronology.ChronogyView;
import ixmetec.chronicbrowser.chronology.ChronologyViewAdapter;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.datepicker.datepicker.DateChangable;
import ixmetec.chronicbrowser.datepicker.datepicker.DatePickerDialog;
import ixmetec.chronicbrowser.demo.DemoMessager;
import ixmetec.chronicbrowser.download.DownloadDialogService;
import ixmetec.chronicbrowser.download.DownloadStateManager;
import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.gallery.GalleryView;
import ixmetec.chronicbrowser.gallery.GalleryViewAdapter;
import ixmetec.chronicbrowser.gallery.SummaryLabelCreater;
import ixmetec.chronicbrowser.helpers.DialogService;
import ixmetec.chronicbrowser.helpers.EmailHelper;
import ixmetec.chronicbrowser.helpers.ExceptionReporterService;
import ixmetec.chronicbrowser.helpers.FileSystemService;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.helpers.LanguageService;
import ixmetec.chronicbrowser.helpers.LastStateService;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.helpers.QuickTextViewerService;
import ixmetec.chronicbrowser.helpers.ScreenHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.info.InfoDialog;
import ixmetec.chronicbrowser.languageDialog.TestVersionStartDialog;
import ixmetec.chronicbrowser.languageDialog.iTestStartDialogPostProcess;
import ixmetec.chronicbrowser.menuoptions.MenuOptionDisplayer;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.options.MapOptionDialog;
import ixmetec.chronicbrowser.options.OptionDialogPostProcess;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TextViewerOptionDialog;
import ixmetec.chronicbrowser.options.TimelineOptionDialog;
import ixmetec.chronicbrowser.options.TimelineOptions;
import ixmetec.chronicbrowser.textviewer.TextViewerController;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timeline.TimelineViewNew;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerService;
import ixmetec.chronicbrowser.toolbar.ArrayAdapterSearchView;
import ixmetec.chronicbrowser.toolbar.ToolbarController;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.update.UpdateCheckerService;
import ixmetec.chronicbrowser.update.UpdateContentService;
import ixmetec.chronicbrowser.update.UpdateResult;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.WorldMapNew;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;
import ixmetec.library.Layouts;

/**
 * Acts as the callback target for the views, dialogs, download and licence services and the date
 * picker, so those components reach the screen only through the interfaces it implements.
 */
public class MainActivity extends AppCompatActivity implements InteractActivityNew,
        QuickTextViewerInterface, ArrangeActivity, LoadDataActivity,
        SiproActivity, OptionDialogPostProcess, iTestStartDialogPostProcess,
        IDownloadDialogPostProcess, ButtonActions, Serializable, DateChangable,
        IViewSwitcher {

    private static final String TAG_MAIN_ACTIVITY = "MainActivity";
    /**
     * Zoom factor for one map zoom step: mapZoomIn multiplies the scale by it and mapZoomOut
     * divides by it, so a scale of 2.0 becomes 2.2 or about 1.818.
     */
    public static final float ZOOM_STEP = 1.1f;
    /**
     * Built with a plain constructor when the class loads, so getMain returns this object rather
     * than the activity instance on which the system runs onCreate.
     */
    private static MainActivity main = new MainActivity();

    private TextViewerController textViewerController;
    private AccessHistoryService accessHistoryService;
    private TimelineViewNew timelineNew;
    private DemoMessager demoMessager;
    private CoordinatorLayout coordinatorLayout;
    private ViewFlipper historyViewFlipper;
    /**
     * Gallery item height in pixels, read from resources in initGallery and handed to the gallery
     * adapter.
     */
    private int galleryHeight;

    private MainActivityHelperClass mainHelper;
    private ToolbarController toolbarController;

    private AppProperties appprop;
    private OptionHandler optionHandler;
    private BookmarksDialog bookmarksDialog;
    private PreferenceService preferenceService;
    private VersionService versionService;
    private DialogService dialogService;
    private DownloadDialogService downloadDialogService;
    private ChronicaApplication chronicaApplication;

    private QuickTextViewerService quickTextViewerService;
    private Tracker googleTracker;
    private MapData mapData;
    private Layouts layouts;
    /**
     * Its ViewType ordinal doubles as the ViewFlipper child index, so the ViewType order must
     * match the child order in the main layout.
     */
    private ViewState viewState = new ViewState();
    private FontManager fontManager;
    private OnlineChecker onlineChecker;
    private LastStateService lastStateService;

    /**
     * Set only in loadDataFinished; onConfigurationChanged rebuilds the GUI only when this is
     * true, because before that no views exist.
     */
    private boolean dataLoaded = false;
    /**
     * Both search fields are assigned in onCreateOptionsMenu and stay null until the menu has been
     * built.
     */
    private MenuItem searchItem;
    private ArrayAdapterSearchView searchView;
    private GalleryView galleryView;
    private ChronogyView chronologyView;
    private WorldMapNew worldMapNew;
    /**
     * Each time scroller is an AsyncTask that can execute only once, so the handleTimeScroller
     * methods replace it with a new instance for each run.
     */
    private TimescrollerMap timescrollerMap;
    private TimescrollerTimeline timescrollerTimeline;

    /**
     * Clears the selection and scrolls the timeline by 80; the Handler is created on the calling
     * thread, and its message triggers the redraw after the scroll.
     */
    public void timelineUp() {
        HistoryState.setSelectedObject(null);
        timelineNew.timelinescrollup(80, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                timelineNew.invalidate();
            }
        });
    }

    public void timelineDown() {
        HistoryState.setSelectedObject(null);
        timelineNew.timelinescrolldown(80, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                timelineNew.invalidate();
            }
        });
    }

    /**
     * Makes the gallery's event the current entity, which also moves the date and toolbar through
     * setDate, then redraws the timeline.
     */
    public void setTimelineEventFromGallery(Event event) {
        setCurrentHistoryEntity(event);
        timelineNew.invalidate();
    }

    public void timelineScrollUp(float fPerc) {
    }

    public void timelineScrollDown(float fPerc) {
    }

    /**
     * A touch on the timeline drops the selection and halts any gallery fling, so the gallery
     * cannot go on moving the date under the finger.
     */
    @Override
    public void timelineTouchDown() {
        HistoryState.setSelectedObject(null);
        galleryView.stopScroll();
    }

    /**
     * Static access point for code that does not hold a reference to the activity.
     */
    public static MainActivity getMain() {
        return main;
    }

    /**
     * Main menu item choosen
     *
     * @param itemMenu selected item
     */
    public boolean onOptionsItemSelected(MenuItem itemMenu) {
        // Any menu action first closes the quick text overlay so that it does not stay over the
        // dialog or view that opens next.
        hideQuickTextViewer();
        switch (itemMenu.getItemId()) {
            case R.id.app_bar_calendar:
                showCalendar();
                return true;
            case R.id.app_bar_search:
                // Expanding the search hides the date field; the collapse listener set in
                // onCreateOptionsMenu shows it again.
                toolbarController.hideDateField();
                return true;
            case R.id.app_bar_exit:
                // The current view goes to the exit dialog as a bookmark; the bookmark is null
                // when getCurrentViewAsBookmark cannot build one.
                dialogService.exitChronica(getCurrentViewAsBookmark());
                return true;
            case R.id.app_bar_bookmark:
                bookmarksDialog.show();
                return true;
            case R.id.app_bar_menuitem_contact:
                openContact();
                return true;
            case R.id.app_bar_menuitem_info:
                try {
                    showAbout();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.app_bar_menuitem_settings:
                // Picks the options dialog that fits the visible view; the chronology shares the
                // text viewer dialog, and any other view type falls back to the timeline settings.
                if (ViewType.TIMELINE == viewState.getViewType()) {
                    MainActivity.this.showTimelineSettings();
                } else if (ViewType.WORLDMAP == viewState.getViewType()) {
                    MainActivity.this.showMapSettings();
                } else if (ViewType.TEXTVIEWER == viewState.getViewType()) {
                    MainActivity.this.showTextViewerOptionDialog();
                } else if (ViewType.CHRONOLOGY == viewState.getViewType()) {
                    MainActivity.this.showTextViewerOptionDialog();
                } else {
                    MainActivity.this.showTimelineSettings();
                }
                return true;
            default:
                // Items this switch does not handle go to the default AppCompat handling.
                return super.onOptionsItemSelected(itemMenu);
        }
    }


    private void showMapSettings() {
        MapOptionDialog mapDialog = new MapOptionDialog(MainActivity.this, MainActivity.this, optionHandler);
        mapDialog.showDialog();
    }

    private void showTextViewerOptionDialog() {
        TextViewerOptionDialog textViewerDialog = new TextViewerOptionDialog(MainActivity.this, optionHandler, fontManager, this, getResources());
        textViewerDialog.showDialog(viewState);
    }

    private void showTimelineSettings() {
        TimelineOptionDialog timelineDialog = new TimelineOptionDialog(this, optionHandler);
        timelineDialog.showDialog();
    }

    @Override
    public void openContact() {
        EmailHelper.startEmailWithSolvappsAdress(this);
    }

    public void openHelp() {

    }

    @Override
    public void hideQuickTextViewer() {
        quickTextViewerService.hideQuickTextViewer();
    }

    /**
     * Handles the result of the search activity
     *
     * @param intent the result intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results of the search activity come back here; the request code is the SEARCH_ACTIVITY
        // ordinal that showsearchdialog passes, and the result code is an ActivityResultType
        // ordinal.
        super.onActivityResult(requestCode, resultCode, intent);
        // A request code of 0 with a result code of 0 returns early without touching any view.
        if ((requestCode == 0) && (resultCode == 0))
            return;
        if (requestCode == ActivityRequestCodes.SEARCH_ACTIVITY.ordinal()) {
            // Both result branches read the event id from the "wikiid" extra and look the event up
            // in the loaded data.
            if (resultCode == ActivityResultType.SHOW_EVENT_ON_MAP.ordinal()) {

                Bundle bundle = intent.getExtras();
                String wikiid = bundle.getString("wikiid");
                Event event = HistoryData.getEvent(wikiid);
                setCurrentHistoryEntity(event);
                switchTo(ViewType.WORLDMAP);
            }
            if (resultCode == ActivityResultType.SHOW_EVENT_IN_TIMELINE.ordinal()) {
                Bundle bundle = intent.getExtras();
                String wikiid = bundle.getString("wikiid");
                Event event = HistoryData.getEvent(wikiid);
                // Unlike the map branch, this one only flips to the timeline and centres the
                // gallery; it does not make the event current and does not refresh the toolbar.
                switchViewFlipper(ViewType.TIMELINE);
                galleryView.centerHistoryEntity(event);
            }
        }
    }


    /**
     * Closes an open search, otherwise goes back to the last remembered view or asks to exit
     */
    public void onBackPressed() {
        // Back handling has a fixed priority: an open search view is closed first, then the access
        // history is stepped back, and only when neither applies is the exit dialog shown.
        if (searchView == null) {
            System.exit(0);
        }
        if (!searchView.isIconified()) {
            closeSearchView();
            invalidate();
        } else {
            if (accessHistoryService.hasHistory()) {
                try {
                    // The entry is removed only after it has been shown; if showing it throws,
                    // removeLast is skipped and the exit dialog appears instead.
                    showViewFromBookmark(accessHistoryService.getLast());
                    accessHistoryService.removeLast();
                } catch (Exception e) {
                    dialogService.exitChronica(getCurrentViewAsBookmark());
                }
            } else {
                dialogService.exitChronica(getCurrentViewAsBookmark());
            }

        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    public void onConfigurationChanged(Configuration configuration) {
        // Saves the current view before super runs and before initGui replaces the content view,
        // because rebuilding drops the views' own state.
        Bookmark currentViewAsBookmark = getCurrentViewAsBookmark();
        lastStateService.saveLastState(currentViewAsBookmark);

        super.onConfigurationChanged(configuration);
        if (dataLoaded) {
            initGui();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the init calls matters: properties must exist before the language is set,
        // the language before the services (Layouts reads it), and the tracker before the start
        // message and the exception reporter.
        super.onCreate(savedInstanceState);

        chronicaApplication = ChronicaApplication.getInstance();

        // Loads the shared AppProperties and copies the stored source type into them, which
        // loadModule reads later.
        initAppProperties();

        // Works out the app language from the app type and properties and resets the properties
        // with it.
        setLanguage();

        // Fetches the shared services; the tracker obtained here is needed by the next two calls.
        assignServices();

        sendGoogleTrackerStartMessage();

        // From this point uncaught exceptions on any thread go to the reporter.
        initExceptionReporter();

        setStrictMode();

        // supportRequestWindowFeature must run before any content view is set, so this has to come
        // before initGui.
        removeTitleBar();

        optionHandler = ChronicaApplication.getOptionHandler();

        // Stores the installed version code as a string preference under "appversioncode".
        String chronicaVersionCode = String.valueOf(versionService.getVersionCode(this));
        PreferenceService.setPreferenceValue("appversioncode", chronicaVersionCode);

        mainHelper = new MainActivityHelperClass(this);

        // Replaces the dialog service taken from the application with one bound to this activity.
        initDialogService();

        // A test build first shows a chooser dialog whose callbacks (postProcessWithChooser,
        // languageDialogPostProcess) call loadModule; other builds call loadModule directly.
        if (VersionService.isTestVersion()) {
            TestVersionStartDialog dlg = new TestVersionStartDialog(this, this, appprop);
            dlg.showDialog();
        } else {
            loadModule();
        }
    }


    /**
     * Called when a content download ends: the database is checked first, then services are
     * prepared and the data is loaded.
     */
    @Override
    public void downloadFinished() {
        checkDbBeforeFirstConnection();
        startAppWithData();
    }

    /**
     * Build the menu when creating view
     *
     * @param menu
     * @return true, because we want to show it
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Builds the toolbar menu, wires the search view and then restores the last view; the
        // restore uses the toolbar and views that initGui created.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        // Keeps the search item and its view in fields so that back handling, closeSearchView and
        // the next/previous event methods can collapse or reset them.
        searchItem = menu.findItem(R.id.app_bar_search);
        searchView = ArrayAdapterSearchView.getSearchView(searchItem, this);
        // Expanding always proceeds; collapsing shows the date field again that app_bar_search
        // hid.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem item) {
                toolbarController.showDateField();
                return true;
            }
        });

        // The max width comes from getMaxSearchWidth, so on portrait-only screens the search view
        // may span the whole screen.
        SearchView mySearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mySearchView.setMaxWidth(getMaxSearchWidth());

        // Returning false leaves every key event to the default handling.
        mySearchView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int c, KeyEvent e) {
                return false;
            }
        });

        MenuOptionDisplayer.setTitles(this, menu, appprop);

        DatabaseFunctions databaseFunctions = chronicaApplication.getDatabaseFunctions();
        // Restores the saved view here, so the first shown view is chosen once the menu and its
        // search item exist.
        loadLastState(databaseFunctions);

        return true;
    }

    /**
     * Portrait-only devices use the full screen width in pixels; others use the
     * toolbar_search_max_width dimension.
     */
    private int getMaxSearchWidth() {
        if (ScreenHelper.portraitOnly(this)) {
            return ScreenHelper.getScreenWidth(this);
        } else {
            return (int) getResources().getDimension(R.dimen.toolbar_search_max_width);
        }
    }

    /**
     * Marks the start of a new analytics session under the screen name "START CHRONICA".
     */
    private void sendGoogleTrackerStartMessage() {
        googleTracker.setScreenName("START CHRONICA");
        googleTracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    /**
     * The tracker, preference, version, dialog and last-state services come from the application
     * object; the download dialog service, Layouts and FontManager are created for this activity.
     */
    private void assignServices() {
        googleTracker = chronicaApplication.getGoogleanalyticstracker();
        preferenceService = chronicaApplication.getPreferenceService();
        versionService = chronicaApplication.getVersionService();
        dialogService = chronicaApplication.getDialogService();
        accessHistoryService = ChronicaApplication.getAccessHistoryService();
        downloadDialogService = new DownloadDialogService(this, appprop);
        lastStateService = chronicaApplication.getLastStateService();

        // Layouts needs the display, resources, package name and app language, so setLanguage must
        // already have run.
        layouts = Layouts.getInstance(this, getWindowManager().getDefaultDisplay(), getResources(),
                getPackageName(), appprop.getAppLanguage());
        fontManager = new FontManager(this);
    }

    /**
     * Resets the app properties to the evaluated language for the current app type.
     */
    private void setLanguage() {
        AppType appType = VersionService.getAppType();
        String appLanguage = LanguageService.evalAppLanguage(appType, appprop);
        appprop.resetProperties(appType, appLanguage);
    }

    @Override
    public void chronologyLinkSelected(HistoryEntity historyEntity) {
        chronologyView.centerHistoryEntity(historyEntity);
    }

    @Override
    public void eventClickedOnMap() {
        updateToolbar();
        switchToTextviewer();

    }

    /**
     * One tap centres the event and shows its quick text; a second tap on the already selected
     * position opens the full article.
     */
    @Override
    public void galleryItemClicked(int position) {
        Event event = HistoryData.getEvent(position);
        galleryView.centerHistoryEntity(event);
        // The previous selection is read before setSelectedItem overwrites it; otherwise every tap
        // would look like a second tap. For example, tapping position 4 twice gives previous 4 on
        // the second tap and opens the text viewer.
        Integer previousSelectedItem = galleryView.getSelectedItem();
        galleryView.setSelectedItem(position);
        HistoryState.setSelectedObject(event);
        if (previousSelectedItem != null && previousSelectedItem.intValue() == position) {
            // second click on the same item opens the article
            showCurrentSelectedEntityInTextviewer();
        } else {
            quickTextViewerService.showWikiQuickText(event, 80);
        }
    }

    /**
     * Passes the distance negated to the gallery's fast fling.
     */
    @Override
    public void galleryLeft(int distance) {
        galleryView.flingFast(-distance);
    }

    @Override
    public void galleryOnFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
    }

    @Override
    public void galleryRight(int distance) {
        galleryView.flingFast(-distance);
    }

    /**
     * Builds the whole GUI; it runs after the data has loaded and again on configuration changes,
     * each time creating new views and controllers.
     */
    public void initGui() {

        // Locks portrait orientation on devices that ScreenHelper marks as portrait-only.
        if (ScreenHelper.portraitOnly(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById in the init helpers below depends on this layout being set first.
        setContentView(R.layout.mainview);

        // The quick viewer, chronology and text viewer all receive this same WikiTextFunctions
        // instance.
        WikiTextFunctions wikiTextFunctions = new WikiTextFunctions();

        initQuickTextViewer(wikiTextFunctions);

        initToolbar();

        ImageFetcher imageFetcher = ImageFetcher.getInstance(appprop);
        initGallery(imageFetcher);

        initChronology(wikiTextFunctions);

        initButtons();

        initTimeline();

        initWorldMap();

        initTextViewer(wikiTextFunctions);

        initDialogs();

        initDemoMessager();

        // The flipper's children are switched by ViewType ordinal in switchViewFlipper.
        historyViewFlipper = findViewById(R.id.history_view_flipper);

        quickTextViewerService.initQuickTextViewer();
        // Fresh time scrollers start in PENDING state, so the first handleTimeScroller call
        // creates and executes a task.
        timescrollerMap = new TimescrollerMap(this);
        timescrollerTimeline = new TimescrollerTimeline(this);

    }

    private void initDemoMessager() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        demoMessager = new DemoMessager(this, coordinatorLayout, appprop);
    }

    private void initDialogs() {
        bookmarksDialog = new BookmarksDialog(this, new BookmarkService(preferenceService, appprop), appprop,
                ChronicaApplication.getInstance().getDateFormatterService(), accessHistoryService);
    }

    private void initTextViewer(WikiTextFunctions wikiTextFunctions) {
        textViewerController = new TextViewerController(this, getResources(), OptionHandler.getTextviewerOptions(),
                fontManager, accessHistoryService, wikiTextFunctions);

    }

    /**
     * The map view is always looked up, but scale, pixel density, start centre and software
     * rendering are set only when the build has a map; mapData is assigned only here.
     */
    private void initWorldMap() {
        worldMapNew = (WorldMapNew) findViewById(R.id.worldmapview);
        if (VersionService.hasMap()) {
            mapData = MapData.getInstance();
            worldMapNew.setScale(2.8f);
            mapData.setPixelPerInch(Layouts.getfDensityDpi());
            worldMapNew.centerToLatLong(appprop.getLaltidude(), appprop.getLongidude());
            worldMapNew.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initTimeline() {
        timelineNew = (TimelineViewNew) findViewById(R.id.timelineview);
    }

    private void initQuickTextViewer(WikiTextFunctions wikiTextFunctions) {
        quickTextViewerService = new QuickTextViewerService(this, versionService, this, appprop,
                ChronicaApplication.getInstance().getDateFormatterService(), OptionHandler.getTextviewerOptions(),
                wikiTextFunctions, getResources());
        quickTextViewerService.initQuickTextViewer();
    }

    private void initButtons() {
        new ButtonManager(this, this, versionService, getApplicationContext().getResources());
    }

    private void initToolbar() {
        toolbarController = new ToolbarController(this, this, appprop,
                ChronicaApplication.getInstance().getDateFormatterService(), accessHistoryService,
                chronicaApplication.getDatabaseFunctions());
    }

    /**
     * The chronology uses a list or a staggered grid depending on the screen size resource, and
     * its adapter gets the chronology events.
     */
    private void initChronology(WikiTextFunctions wikiTextFunctions) {
        chronologyView = (ChronogyView) findViewById(R.id.chronologyview);
        chronologyView.setLayoutManager(getDeviceDependingLayout());

        ChronologyViewAdapter chronologyViewAdapter = new ChronologyViewAdapter(this, HistoryData.getChronologyEvents(), appprop,
                chronicaApplication.getDatabaseFunctions(),
                OptionHandler.getTextviewerOptions(), fontManager, accessHistoryService,
                versionService,
                wikiTextFunctions, getResources());
        chronologyView.setAdapter(chronologyViewAdapter);
    }

    /**
     * Builds a horizontal gallery over all events; LinearSnapHelper makes a fling stop with one
     * item centred.
     */
    private void initGallery(ImageFetcher imageFetcher) {
        galleryView = (GalleryView) findViewById(R.id.recyclerview);
        galleryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        galleryHeight = (int) getResources().getDimension((R.dimen.gallery_view_height));

        GalleryViewAdapter adapter = new GalleryViewAdapter(this, HistoryData.getEvents(), appprop,
                galleryHeight, new SummaryLabelCreater(
                chronicaApplication.getDatabaseFunctions(), appprop.getAppLanguage(),
                ChronicaApplication.getInstance().getDateFormatterService()),
                ChronicaApplication.getInstance().getDataLoaderService().summaryTableExist(),
                imageFetcher);
        galleryView.setAdapter(adapter);
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(galleryView);
    }

    /**
     * The reporter's handler becomes the default for all threads, so it also catches crashes in
     * the AsyncTasks and dialogs.
     */
    private void initExceptionReporter() {
        ExceptionReporterService exceptionReporterService = new ExceptionReporterService();
        Thread.UncaughtExceptionHandler handler = exceptionReporterService.getError(
                this, appprop, dialogService, googleTracker, versionService);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Creates the activity-bound DialogService that the exit and online dialogs use.
     */
    private void initDialogService() {
        dialogService = new DialogService(this, appprop, preferenceService, versionService, googleTracker, lastStateService);
    }

    /**
     * Runs the Sipro licence check with a salt and key that the helper derives from the package
     * name; the outcome arrives in licenceCheckfinished.
     */
    private void licenseCheck(List<String> list) {
        try {
            Context context = getApplicationContext();
            String pName = context.getPackageName();

            final byte[] salt = MainActivityHelperClass.getSalt(pName);
            final String base64EncodedPublicKey = MainActivityHelperClass.getB64(pName);
            Boolean versionFileExists = VersionService.doesVersionFileExist(appprop);
            Sipro.CheckLicense("S", this, this, versionFileExists, list, salt, base64EncodedPublicKey);

        } catch (Exception e) {
            String err = MainActivityHelperClass.getStringResourceByName("sipro_error_" + appprop.getAppLanguage());
            err += "\n\n" + e.toString() + "\n";
            // The error text includes at most the first five stack frames; a trace of 12 frames
            // adds five lines and one of 3 frames adds three.
            int maxloops = e.getStackTrace().length;
            if (maxloops > 5) {
                maxloops = 5;
            }
            for (int i = 0; i < maxloops; i++) {
                err += e.getStackTrace()[i] + "\n";
            }
            mainHelper.showErrorDialogBox(err);
        }
    }

    private void checkDbBeforeFirstConnection() {
        // An invalid database is wiped and the user is told no data exists; the OK button ends the
        // process.
        if (!DatabaseService.validateDb(appprop)) {
            WipeDataService.wipeData(appprop);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String strResourceName = "nodataexists_" + appprop.getAppLanguage();
            builder.setMessage(MainActivityHelperClass.getStringResourceByName(strResourceName));
            // finishAndKill both finishes the activity and kills the process, so nothing of the
            // app stays running.
            builder.setNeutralButton("Ok", (dialog, which) -> {
                finishAndKill();
            });
            builder.show();

        }
    }

    private void removeTitleBar() {
        // Hides the title bar and shows the window full screen.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setStrictMode() {
        // Permit all operations on the main thread
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lifts the main-thread checks; loadModule runs in onCreate and, through
        // newOnlineVersionAvailable, opens a network connection on the main thread.
        StrictMode.setThreadPolicy(policy);
    }

    private void initAppProperties() {
        appprop = AppProperties.getInstance();
        ChronicaApplication chronicaApplication = ChronicaApplication.getInstance();
        PreferenceService preferenceService = chronicaApplication.getPreferenceService();
        // The source type saved in preferences decides in loadModule between the online and the
        // offline update paths.
        SourceType sourceType = preferenceService.getSourceType();
        appprop.setSourceType(sourceType);
    }

    /**
     * Redraws the map through runOnUiThread, so the map event callbacks can redraw no matter which
     * thread they run on.
     */
    private void invalidateOnUiThread() {
        runOnUiThread(() -> worldMapNew.invalidate());
    }

    /**
     * Builds a bookmark of whatever the visible view shows, for back history, exit and saving
     * state; it returns null when the view holds nothing bookmarkable or when building throws.
     */
    @Override
    public Bookmark getCurrentViewAsBookmark() {
        Bookmark bookmark = null;
        try {
            HistoryEntity currentObject = HistoryState.getCurrentObject();
            // The timeline is bookmarked only when its current object is a TimelineEntity;
            // otherwise null is returned directly.
            if (viewState.isTimeline()) {
                if (currentObject instanceof TimelineEntity) {
                    TimelineEntity currentTimelineEntity = (TimelineEntity) currentObject;
                    float timelinePositionY = getTimelinePositionY();

                    bookmark = new TimelineBookmark(currentTimelineEntity, timelinePositionY);
                } else {
                    return null;
                }
            } else if (viewState.isMap()) {
                // Map ids replace underscores with spaces, so "Roman_Empire" is stored as "Roman
                // Empire"; without a focused map item the id is empty.
                String eventWikiId = getFocusedWikiIdOnMap().replace("_", " ");
                if (currentObject == null) {
                    bookmark = new WorldmapBookmark(HistoryState.getDate(), eventWikiId, getMapPosition(), eventWikiId);
                } else if (currentObject instanceof MapEntity) {
                    bookmark = new WorldmapBookmark((MapEntity) currentObject, getMapPosition(), eventWikiId);
                }
            } else if (viewState.isTextviewer()) {
                TextViewerProps textViewerProps = getTextViewerProps();
                bookmark = new TextBookmark(textViewerProps.getHistoryEntity(), textViewerProps.getPosY(), textViewerProps.getSection());
            } else if (viewState.isChronology()) {
                HistoryEntity currentEntityId = HistoryState.getCurrentObject();
                bookmark = new ChronologyBookmark(currentEntityId);
            }
        } catch (Exception exception) {
            Log.e("Error create Bookmark", exception.getMessage());
        }
        return bookmark;
    }

    /**
     * Resolves the focused map definition's theme to an event id through MapData; it returns ""
     * when nothing is focused.
     */
    @Override
    public String getFocusedWikiIdOnMap() {
        MapDef focusedMapDef = worldMapNew.getFocusedMapDef();
        // An empty string, not null, signals nothing focused, so callers can call replace on the
        // result without a check.
        if (focusedMapDef == null) {
            return "";
        }
        return mapData.getWikiIdFromTheme(focusedMapDef.getsTheme());
    }

    /**
     * The MapEventManager gets the current map options, and the database services must be set up
     * before loadData runs.
     */
    private void prepareServices() {

        MapEventManager mapEventManager = new MapEventManager(getResources(), optionHandler.getMapOptions());

        chronicaApplication.initDatabaseServices(this, appprop, mapEventManager);
    }

    /**
     * Loads the history data and then the data preloaded for performance; loadDataFinished is
     * expected to arrive afterwards and builds the GUI.
     */
    private void loadData() {
        DataLoaderService dataLoaderService = chronicaApplication.getDataLoaderService();
        dataLoaderService.loadHistoryData();
        dataLoaderService.loadDataForPrePerformance();
    }

    /**
     * Preparation and loading have to run in this order, because loading uses the services set up
     * in prepareServices.
     */
    private void startAppWithData() {
        prepareServices();
        loadData();
    }

    /**
     * Any bookmark that is invalid, missing or fails while being shown leads to the default
     * timeline view.
     */
    private void loadLastState(DatabaseFunctions databaseFunctions) {
        Bookmark loadedBookmark = lastStateService.loadLastState();
        if (isValidBookmark(loadedBookmark, databaseFunctions)) {
            try {
                showViewFromBookmark(loadedBookmark);
            } catch (Exception e) {
                showDefaultView();
            }
        } else {
            showDefaultView();
        }
    }

    /**
     * A null or invalid bookmark is rejected, and a world map bookmark is also rejected when the
     * database has no map tables.
     */
    private boolean isValidBookmark(Bookmark bookmark, DatabaseFunctions databaseFunctions) {
        if (bookmark == null || !bookmark.isValid()) {
            return false;
        }
        if (bookmark.getBookmarkType().equals(BookmarkType.WORLDMAP)) {
            if (!databaseFunctions.mapTablesExists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the date to the configured start year and opens the timeline.
     */
    private void showDefaultView() {
        HistoryState.setDate(getDefaultStartDate());
        switchTo(ViewType.TIMELINE);
    }

    /**
     * Builds the start date from the start year in AppProperties with 0 for both the month and the
     * day.
     */
    @NonNull
    private HistoryDate getDefaultStartDate() {
        int startYear = AppProperties.getInstance().getiStartYear();
        return HistoryDate.from(startYear, 0, 0);
    }

    /**
     * The toolbar date follows the current or selected entity when there is one; otherwise it
     * shows the plain HistoryState date.
     */
    private HistoryDate getCurrentDate() {
        HistoryDate currentDate;
        HistoryEntity currentOrSelectedObject = HistoryState.getCurrentOrSelected();
        if (currentOrSelectedObject != null) {
            currentDate = currentOrSelectedObject.getDate();
        } else {
            currentDate = HistoryState.getDate();
        }
        return currentDate;
    }

    /**
     * Refreshes whichever flipper child is displayed by comparing its index with the ViewType
     * ordinals; the timeline and chronology are re-centred through their switch methods.
     */
    private void refreshViews() {
        int currentDisplayedView = historyViewFlipper.getDisplayedChild();
        if (currentDisplayedView == ViewType.TIMELINE.ordinal()) {
            switchToTimeline();
        } else if (currentDisplayedView == ViewType.CHRONOLOGY.ordinal()) {
            switchToChronology();
        } else {
            // Any other child, the text viewer included, only triggers a world map redraw.
            worldMapNew.invalidate();
        }
    }


    /**
     * Compares the stored date of the last online download with the Last-Modified time of the
     * online zip; the result starts as true, so any caught exception reports a new version.
     */
    private boolean newOnlineVersionAvailable() {
        boolean newVersionAvailable = true;
        try {
            Date lastDateOfDownloadedOnlineData = preferenceService.getLastOnlineUpdateDate();
            // With no recorded download, a new version is always reported.
            if (lastDateOfDownloadedOnlineData == null) {
                return true;
            }

            String onlineZipURL = UpdateContentService.getOnlineZipURL(appprop);

            URL url = new URL(onlineZipURL);
            URLConnection urlConnection = url.openConnection();
            // URLConnection.getLastModified returns 0 when the header is missing, which turns into
            // the epoch date and so counts as not newer than any stored date.
            long lastModifiedLong = urlConnection.getLastModified();
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
            Date dateOfLastModificationOnlineData = new Date(lastModifiedLong);

            // A stored time of 2000 ms against a remote time of 1500 ms means no update; 1500 ms
            // against 2000 ms leaves the result true.
            if (lastDateOfDownloadedOnlineData.getTime() >= dateOfLastModificationOnlineData.getTime()) {
                newVersionAvailable = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newVersionAvailable;
    }

    /**
     * Deletes the existing content, recreates the storage directories and starts the online
     * download.
     */
    private void downloadNewOnlineVersion() {
        WipeDataService.wipeData(appprop);
        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOnline();
    }

    /**
     * Decides at startup whether to download, update or load local content, depending on
     * connectivity, source type, version file and database state.
     */
    public boolean loadModule() {
        SourceType sourceType = appprop.getSourceType();
        boolean success = true;
        boolean alreadyHasWriteLock = false;

        onlineChecker = new OnlineChecker(this);

        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("LoadModule")
                .setAction("start")
                .setLabel("start LoadModule " + VersionService.getAppType().getBuildType())
                .build());

        Log.d("Debug Start : ", "vor Check Updates");
        // The write-lock check runs only when a version file already exists; otherwise the flag
        // stays false when passed to the update check.
        if (VersionService.doesVersionFileExist(appprop)) {
            alreadyHasWriteLock = DatabaseService.checkIsDbWriteable(appprop);
        }
        boolean databaseWithCompletDataExists = DatabaseService.isDatabaseValid(appprop);
        // When online, the update checker is asked for the operations to perform and for the
        // minimal app version of the available content.
        if (OnlineChecker.isOnline()) {
            UpdateCheckerService updateCheckerService = new UpdateCheckerService();

            UpdateResult updateResult = updateCheckerService.checkforUpdates(versionService.getVersionCode(this), alreadyHasWriteLock, appprop);

            List<String> rest = updateResult.getOperations();
            // Online source: a complete database is reloaded from the web only when the online zip
            // is newer; without a complete database the update dialog is shown.
            if (sourceType == SourceType.ONLINE) {
                if (databaseWithCompletDataExists) {
                    if (newOnlineVersionAvailable()) {
                        downloadNewOnlineVersion();
                    } else {
                        startAppWithData();
                    }
                } else {
                    showUpdateDialog(rest);

                }
            } else {
                // Zip mode means that no version file exists yet.
                boolean zipmode = !VersionService.doesVersionFileExist(appprop);
                // Content that needs a newer app while in zip mode leads to the newer-version
                // dialog; otherwise the update check, then the existing database, decides the next
                // step.
                if (isContentForNewerAppversionAvailable(updateResult) && zipmode) {
                    showNewerVersionDialog();
                } else if (updateResult.shouldUpdateContent()) {
                    showUpdateDialog(rest);
                } else if (databaseWithCompletDataExists) {
                    startAppWithData();
                } else {
                    // When no update is due and the database is incomplete, the newer-version
                    // dialog is the only remaining choice.
                    showNewerVersionDialog();
                }
            }

        } else {
            // Offline: the must-be-online dialog for online sources does not stop the flow, which
            // goes on to the version file check below.
            if (sourceType == SourceType.ONLINE) {
                dialogService.showMustBeOnlineDialog();
            }
            if (VersionService.doesVersionFileExist(appprop)) {
                startAppWithData();
            } else {

                // Without local content, the download state tells whether this is a first start or
                // a download that was interrupted, and each case gets its own closing message.
                DownloadStateManager downloadStateManager = new DownloadStateManager(appprop.getHistoryBrowserPath());

                if (!downloadStateManager.isWasinterrupted()) {
                    simpleAlertBox("erststart_");
                } else {
                    simpleAlertBox("downloadinterrupted_notonline_");
                }
            }
        }
        return success;
    }

    private void showNewerVersionDialog() {
        String noDemovPackageName = appprop.getsPackageName();
        if (VersionService.isTestVersion()) {
            noDemovPackageName = noDemovPackageName.replace("_test", "");
        }
        dialogService.showNewestVersionDialog();
    }

    /**
     * Finishes the activity and then kills the process, so every static state such as HistoryState
     * is dropped.
     */
    private void finishAndKill() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True when the content needs a higher app version than the installed one; for example, a
     * minimum of 120 against an installed 115 gives true.
     */
    private boolean isContentForNewerAppversionAvailable(UpdateResult updateResult) {
        int plattformVersionCode = versionService.getVersionCode(this);
        int minimalAppVersionOfDownloadedContent = updateResult.getMinimalAppVersion();
        return minimalAppVersionOfDownloadedContent > plattformVersionCode;
    }

    /**
     * Moves the global date to the entity's date and updates the toolbar; a null entity or an
     * entity without a date leaves everything unchanged.
     */
    private void setDate(HistoryEntity historyEntity) {
        if (historyEntity != null) {
            if (historyEntity.getDate() != null) {
                HistoryState.setDate(historyEntity.getDate());
                updateToolbar();
                demoMessager.showDemoMessageIfNeeded();
            }
        }
    }

    private void showUpdateDialog(List<String> rest) {

        // The licence check runs only when Sipro is enabled and the build is not a demo; it then
        // shows the update dialog itself through licenceCheckfinished.
        if (appprop.isBsipro() && !VersionService.isDemoVersion()) {
            licenseCheck(rest);
        } else {
            Boolean versionFileExists = VersionService.doesVersionFileExist(appprop);
            downloadDialogService.showUpdateDialog(versionFileExists, rest);
        }
    }

    //DateChangable
    @Override
    public void setDate(HistoryDate date) {
        // A date chosen directly clears both the current and the selected entity, so that
        // getCurrentDate and the views follow the new date instead of an old entity.
        HistoryState.setCurrentObject(null);
        HistoryState.setSelectedObject(null);
        HistoryState.setDate(date);
        updateToolbar();

        this.refreshViews();
    }

    /**
     * Always reports not loading.
     */
    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void loadDataFinished() {

        // Must be set before the GUI is built, so that a later configuration change rebuilds the
        // GUI.
        this.dataLoaded = true;

        loadDataFinishedActions();
    }

    /**
     * Builds the views, drops cached bitmaps from any earlier layout and shows the current date in
     * the toolbar.
     */
    private void loadDataFinishedActions() {
        initGui();

        BitmapCacher.getInstance().clearBitmapCache();

        updateToolbar();
    }

    /**
     * Empties the query and iconifies the search view, then brings the date field back.
     */
    private void closeSearchView() {
        searchView.setQuery("", false);
        searchView.setIconified(true);
        toolbarController.showDateField();
    }


    /**
     * Sends one SQL update statement per history group by mail; the table suffix is empty for
     * German and is the language code otherwise. For language "en", order 3, visual group "V" and
     * group "X" the line is: update wikigroups_en set displayorder = 3, visualgroup = 'V' where
     * groupname = 'X';
     */
    @Override
    public void sendGroupsChangedReport() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"groups-report@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "changed Groups Report " +  appprop.getAppLanguage());
        emailIntent.setType("text/plain");
        String body = "";
        List<HistoryGroup> historyGroups = HistoryData.getHistoryGroups();
        for (HistoryGroup group : historyGroups) {
            // Single quotes in names are doubled for SQL, so O'Neil becomes O''Neil; each
            // statement ends with "\n\r".
            body = body + "update wikigroups_"
                    + (appprop.getAppLanguage().equals("de") ?
                    "" :
                    appprop.getAppLanguage())
                    + " set displayorder = "
                    + group.getDisplayOrder()
                    + ", visualgroup = '"
                    + group.getVisualGroupName().replace("'","''")
                    + "' where groupname = '"
                    + group.getHistoryGroupName().replace("'","''")
                    + "';"
                    + "\n\r";
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(emailIntent);
    }

    @Override
    public void rearrangeTimeline() {
    }

    /**
     * Makes the entity both selected and current and moves the date to it.
     */
    public void setSelectedHistoryEntity(HistoryEntity historyEntity) {
        HistoryState.setSelectedObject(historyEntity);
        HistoryState.setCurrentObject(historyEntity);
        setDate(historyEntity);

    }

    //SiproActivity

    /**
     * Handles the result of the licence check
     * @param strResult
     * @param iResultCode
     * @param versionFileExists
     * @param rest
     */

    @Override
    public void licenceCheckfinished(String strResult, Integer iResultCode, Boolean versionFileExists, List<String> rest) {
        // Maps the Sipro result to an action: "Allow" and "ApplicationError" go on to the update
        // dialog; "Deny", "Error" and unknown results show an alert.
        LicenceResultMarkerService licenceResultMarkerService = new LicenceResultMarkerService(this, preferenceService, appprop);
        if (strResult.equals("Error")) {
            mainHelper.showAlertErrorLicenseCheck(iResultCode);
        } else if (strResult.equals("Allow")) {
            // Only result code 256 stores a positive licence mark; other allowed codes still
            // continue to the update dialog.
            if (iResultCode == 256) {
                licenceResultMarkerService.markLicenseCheckedAndOk();
            }
            downloadDialogService.showUpdateDialog(versionFileExists, rest);
        } else if (strResult.equals("Deny")) {
            // Only code 561 stores the negative mark; every denial shows the not-licensed alert
            // with its code.
            if (iResultCode == 561) {
                licenceResultMarkerService.markLicenceNotOk();
            }
            mainHelper.showAlertNotLicensed(String.valueOf(iResultCode));
        } else if (strResult.equals("ApplicationError")) {
            downloadDialogService.showUpdateDialog(versionFileExists, rest);
        }else {
            mainHelper.showAlertErrorLicenseCheck(iResultCode);
        }
    }

    //End SiproActivity

    void showsearchdialog() {
        // The request code is the SEARCH_ACTIVITY ordinal, which onActivityResult checks for.
        Intent intent = new Intent(this, SearchActivity.class);
        startActivityForResult(intent, ActivityRequestCodes.SEARCH_ACTIVITY.ordinal());
    }

    /**
     * Writes each group's display order and visual group back to the database.
     */
    private void updateGroups(List<HistoryGroup> historygroups) {
        for (HistoryGroup group : historygroups) {
            String strGroupName = group.getHistoryGroupName();
            chronicaApplication.getDatabaseFunctions()
                    .updateHistoryGroupOrder(strGroupName, group.getDisplayOrder(), group.getVisualGroupName());
        }
    }

    /**
     * Opens the info dialog; the checked exception comes from the method signature and is caught
     * in onOptionsItemSelected.
     */
    public void showAbout() throws PackageManager.NameNotFoundException {

        InfoDialog infoDialog = new InfoDialog(this, appprop);
        infoDialog.show();
    }

    /**
     * The online and offline download paths each build a new UpdateDBService and
     * UpdateContentService per call.
     */
    private void downloadContentOnline() {
        UpdateDBService updateDBService = new UpdateDBService(appprop, this);
        UpdateContentService updateContentService = new UpdateContentService(this, updateDBService, appprop);
        updateContentService.doUpdatesOnline();
    }

    private void downloadContentOffline(List<String> operations, boolean clearCacheFiles) {
        UpdateDBService updateDBService = new UpdateDBService(appprop, this);
        UpdateContentService updateContentService = new UpdateContentService(this, updateDBService, appprop);
        updateContentService.doUpdatesOffline(operations, clearCacheFiles);
    }

    /**
     * Deletes the version file, the database file and the image directory, then resets the stored
     * source type to UNDEFINED.
     */
    private void wipeData() {
        File fileUpdateFile = new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile());
        fileUpdateFile.delete();
        File dbFile = new File(appprop.getDatabasePath() + appprop.getDatabaseName());
        dbFile.delete();
        File imagesDir = new File(appprop.getImagesPath());
        FileSystemService.deleteDirectory(imagesDir);
        ChronicaApplication.getInstance().getPreferenceService().saveSourceType(SourceType.UNDEFINED);
    }

    @Override
    public void shiftHistoryGroupDown(String groupName) {
        // The group moves by +1 (down) or -1 (up) in order; the new order is persisted and the
        // timeline cache is cleared so the next draw uses it.
        List<HistoryGroup> groups = TimelineArrangerService.changeOrder(groupName, 1, this);
        updateGroups(groups);
        chronicaApplication.getDataLoaderService().clearTimelineCache();
    }

    @Override
    public void shiftHistoryGroupUp(String groupName) {
        List<HistoryGroup> groups = TimelineArrangerService.changeOrder(groupName, -1, this);
        updateGroups(groups);
        chronicaApplication.getDataLoaderService().clearTimelineCache();
    }

    @Override
    public void shiftHistoryGroupToVisualGroupDown(String visualGroup) {
        List<HistoryGroup> groups = TimelineArrangerService.changeVisualGroupOrder(visualGroup, 1, this);
        updateGroups(groups);
        chronicaApplication.getDataLoaderService().clearTimelineCache();
    }

    @Override
    public void shiftHistoryGroupToVisualGroupUp(String visualGroup) {
        List<HistoryGroup> groups = TimelineArrangerService.changeVisualGroupOrder(visualGroup, -1, this);
        updateGroups(groups);
        chronicaApplication.getDataLoaderService().clearTimelineCache();
    }

    /**
     * The message resource name is the prefix plus the app language, for example "erststart_" +
     * "en" gives "erststart_en"; OK ends the process.
     */
    private void simpleAlertBox(String strResourceHead) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String strResourceName = strResourceHead + appprop.getAppLanguage();
        builder.setMessage(MainActivityHelperClass.getStringResourceByName(strResourceName));
        builder.setNeutralButton("Ok", (dialog, which) -> finishAndKill());
        builder.show();
    }

    @Override
    public void jumpNextTimelineEvent(int jumpsize) {
        galleryView.jumpNextEvent(jumpsize);
    }

    @Override
    public void jumpPreviousTimelineEvent(int jumpsize) {
        galleryView.jumpPreviousEvent(jumpsize);
    }


    @Override
    public void showArticleActualGalleryIndex() {
    }

    @Override
    public void setTimelineDate(HistoryDate date) {
        setDate(date);
        updateToolbar();

    }

    @Override
    public void setToNearestYear(HistoryDate date) {
    }

    /**
     * Map time scrolling drops the selection and starts or speeds up the map time scroller.
     */
    @Override
    public void moveNextWorldMapEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScroller(true);
    }

    @Override
    public void movePreviousWorldMapEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScroller(false);
    }

    @Override
    public void moveNextTimelineEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScrollerTimeline(true);
    }

    @Override
    public void movePreviousTimelineEvents() {
        HistoryState.setSelectedObject(null);
        handleTimeScrollerTimeline(false);
    }


    /**
     * A new scroller task starts only when the previous one is FINISHED or PENDING; a running one
     * is told to accelerate instead, so a repeated press speeds it up.
     */
    private void handleTimeScrollerTimeline(boolean goforward) {
        AsyncTask.Status asyncStatus = timescrollerTimeline.getStatus();
        if ((asyncStatus == AsyncTask.Status.FINISHED) || (asyncStatus == AsyncTask.Status.PENDING)) {
            timescrollerTimeline = new TimescrollerTimeline((MainActivity) this);
            timescrollerTimeline.setRunning(true);
            if (goforward) {
                timescrollerTimeline.moveNext();
            } else {
                timescrollerTimeline.movePrevious();
            }
            timescrollerTimeline.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The accelerate flag is written directly on the running task, which keeps it until
            // the stop methods reset it.
            timescrollerTimeline.accellerate = true;
        }
    }

    /**
     * Same start-or-accelerate logic as the timeline scroller, applied to the map scroller.
     */
    private void handleTimeScroller(boolean goforward) {
        AsyncTask.Status asyncStatus = timescrollerMap.getStatus();
        if ((asyncStatus == AsyncTask.Status.FINISHED) || (asyncStatus == AsyncTask.Status.PENDING)) {
            timescrollerMap = new TimescrollerMap((MainActivity) this);
            timescrollerMap.setRunning(true);
            if (goforward) {
                timescrollerMap.moveNext();
            } else {
                timescrollerMap.movePrevious();
            }
            timescrollerMap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            timescrollerMap.accellerate = true;
        }
    }

    /**
     * Stops the map scroller and resets its acceleration for the next run.
     */
    @Override
    public void stopScrollingWorldMapEvents() {
        timescrollerMap.stop();
        timescrollerMap.setAccellerate(false);
    }

    @Override
    public void stopScrollingTimelineEvents() {
        timescrollerTimeline.stop();
        timescrollerTimeline.setAccellerate(false);
    }

    /**
     * Keeps viewState and the displayed child in step; every view switch in this activity goes
     * through here.
     */
    public void switchViewFlipper(ViewType viewType) {
        viewState.setViewType(viewType);
        // The child index is the ViewType ordinal, so TIMELINE, WORLDMAP, TEXTVIEWER and
        // CHRONOLOGY must appear in the layout in that ordinal order.
        historyViewFlipper.setDisplayedChild(viewState.getViewType().ordinal());
    }

    @Override
    public void switchTo(ViewType viewType) {
        hideQuickTextViewer();

        // The toolbar update runs before the switch, so it still receives the previous viewState;
        // focusOnTab then marks the target tab.
        toolbarController.update(this.getCurrentDate(), viewState);

        toolbarController.focusOnTab(viewType);

        switch (viewType) {
            case TIMELINE:
                switchToTimeline();
                break;
            case WORLDMAP:
                switchToMap();
                break;
            case TEXTVIEWER:
                switchToTextviewer();
                break;
            case CHRONOLOGY:
                switchToChronology();
                break;
            default:
                break;
        }
    }

    @Override
    public void search() {
        hideQuickTextViewer();
        showsearchdialog();
    }

    @Override
    public void showSearchDialog() {
    }

    @Override
    public void quickSearchClicked() {
        hideQuickTextViewer();
    }

    /**
     * A quick search hit sets the date and makes the hit current; map themes open the map and
     * return at once, and other hits go on to the view-specific refresh below.
     */
    @Override
    public void quickSearchItemClicked(HistoryEntity historyEntity) {
        HistoryState.setDate(historyEntity.getDate());
        setCurrentHistoryEntity(historyEntity);
        closeSearchView();
        // Map themes always open the world map, whatever view was showing.
        if (HistoryEntityType.isMapthem(historyEntity)) {
            switchTo(ViewType.WORLDMAP);
            return;
        }
        // A summary event switches to the chronology; the switch below then sees CHRONOLOGY and
        // centres it again.
        if (HistoryEntityType.isSummaryevent(historyEntity)) {
            switchTo(ViewType.CHRONOLOGY);
        }
        // For a timeline the views are refreshed; on the map only events are shown; in the text
        // viewer the article opens.
        switch (viewState.getViewType()) {
            case TIMELINE:
                refreshViews();
                break;
            case WORLDMAP:
                if (HistoryEntityType.isEvent(historyEntity)) {
                    worldMapNew.showCurrentHistoryEntity();
                }
                break;
            case TEXTVIEWER:
                showCurrentSelectedEntityInTextviewer();
                break;
            case CHRONOLOGY:
                switchToChronology();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the date picker, which reports back through setDate(HistoryDate).
     */
    public void showCalendar() {
        hideQuickTextViewer();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, appprop);
        datePickerDialog.show();
    }

    /**
     * Only an EVENT becomes the map's current object; the map then shows the current entity before
     * the flipper switches and the map redraws.
     */
    private void switchToMap() {

        HistoryEntity historyEntity = HistoryState.getCurrentOrSelected();
        if (historyEntity != null && historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
            HistoryState.setCurrentObject(historyEntity);
        }

        worldMapNew.showCurrentHistoryEntity();

        switchViewFlipper(ViewType.WORLDMAP);

        worldMapNew.invalidate();
    }


    /**
     * Shows the text of the current or selected entity; with neither set, the viewer only becomes
     * visible.
     */
    public void switchToTextviewer() {
        switchViewFlipper(ViewType.TEXTVIEWER);

        HistoryEntity historyEntity = HistoryState.getCurrentOrSelected();
        if (historyEntity != null) {
            textViewerController.showText(historyEntity);
        }
    }

    /**
     * Chooses what the gallery centres on: an event itself, the overview closest to the date for a
     * summary event, or otherwise the event closest to the date.
     */
    private HistoryEntity getHistoryEntityForCenteringTimeline() {
        HistoryEntity expandedHistoryEntity = HistoryState.getCurrentOrSelected();
        if (expandedHistoryEntity != null && HistoryEntityType.isEvent(expandedHistoryEntity)) {
            return expandedHistoryEntity;
        }
        if (expandedHistoryEntity != null && HistoryEntityType.isSummaryevent(expandedHistoryEntity)) {
            return HistoryDataService.getClosestEvent(HistoryData.getOverviewsOnly(), HistoryState.getHistoryDate());
        }
        return HistoryDataService.getClosestEvent(HistoryData.getEvents(), HistoryState.getHistoryDate());
    }

    /**
     * The gallery is centred before the flip, and the timeline row is focused only for a
     * TimelineEntity.
     */
    private void switchToTimeline() {
        HistoryEntity historyEntityForCenteringTimeline = getHistoryEntityForCenteringTimeline();
        galleryView.centerHistoryEntity(historyEntityForCenteringTimeline);
        switchViewFlipper(ViewType.TIMELINE);
        HistoryEntity currentOrSelectedObject = HistoryState.getCurrentOrSelected();
        if (currentOrSelectedObject instanceof TimelineEntity) {
            timelineNew.focusRow((TimelineEntity) currentOrSelectedObject);
        }
        timelineNew.invalidate();
    }

    /**
     * Centres the chronology on the current or selected entity, then shows it.
     */
    private void switchToChronology() {
        chronologyView.centerHistoryEntity(HistoryState.getCurrentOrSelected());
        switchViewFlipper(ViewType.CHRONOLOGY);
    }

    /**
     * The chronology_horizontal_view_count resource chooses the column count: 2 or 3 give a
     * vertical staggered grid (orientation 1 is VERTICAL) with that many columns, while 1 and any
     * other value give a single vertical list.
     */
    private RecyclerView.LayoutManager getDeviceDependingLayout() {
        int screenLayoutSize = getResources().getInteger(R.integer.chronology_horizontal_view_count);
        switch (screenLayoutSize) {
            case 1:
                return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            case 2:
                return new StaggeredGridLayoutManager(2, 1);
            case 3:
                return new StaggeredGridLayoutManager(3, 1);
            default:
                return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
    }

    /**
     * Invalidating the activity refreshes whichever view is visible.
     */
    @Override
    public void invalidate() {
        refreshViews();
    }


    /**
     * Switches to the text viewer and re-renders the text, for example after the text options
     * changed.
     */
    @Override
    public void refreshTextViewerText() {
        switchToTextviewer();
        textViewerController.refreshText();
    }

    @Override
    public MapPosition getMapPosition() {
        return worldMapNew.getMapPosition();
    }

    @Override
    public TextViewerProps getTextViewerProps() {
        return textViewerController.getTextViewerProps();
    }

    @Override
    public float getTimelinePositionY() {
        return timelineNew.getTimelinePositionY();
    }

    /**
     * Rebuilds a view from a bookmark of each of the four kinds; each branch focuses its tab,
     * restores HistoryState, flips the view and restores the scroll or map position.
     */
    @Override
    public void showViewFromBookmark(Bookmark bookmark) throws Exception {
        try {
            if (bookmark instanceof TimelineBookmark) {
                // A missing timeline entity makes getDate throw, which ends up in the rethrow
                // below and lets callers fall back.
                toolbarController.focusOnTab(ViewType.TIMELINE);

                TimelineBookmark timelineBookmark = (TimelineBookmark) bookmark;
                TimelineEntity timelineEntity = (TimelineEntity) HistoryData.getHistoryEntity(timelineBookmark.getWikiId(), timelineBookmark.getHistoryEntityType());
                setSelectedHistoryEntity(timelineEntity);
                HistoryState.setDate(timelineEntity.getDate());

                switchViewFlipper(ViewType.TIMELINE);

                galleryView.centerHistoryEntity(timelineEntity);

                // The vertical timeline offset is restored after the flip and the gallery
                // centring.
                timelineNew.setTimelinePositionY(timelineBookmark.getTimelinePositionY());

            } else if (bookmark instanceof WorldmapBookmark) {
                toolbarController.focusOnTab(ViewType.WORLDMAP);

                WorldmapBookmark worldmapBookmark = (WorldmapBookmark) bookmark;
                HistoryEntity history = HistoryData.getHistoryEntity(worldmapBookmark.getWikiId(), worldmapBookmark.getHistoryEntityType());
                MapEntity mapEntity = (MapEntity) history;
                // If no map entity is found, only the bookmarked date is applied.
                if (mapEntity != null) {
                    HistoryState.setCurrentObject(mapEntity);
                    HistoryState.setDate(mapEntity.getDate());
                } else {
                    HistoryState.setDate(worldmapBookmark.getHistoryDate());
                }

                switchViewFlipper(ViewType.WORLDMAP);

                // An empty id means the bookmark held only a date and map position; otherwise the
                // event with that id is selected before the position is restored.
                if (worldmapBookmark.getWikiId().isEmpty()) {
                    HistoryState.setDate(worldmapBookmark.getHistoryDate());
                    worldMapNew.setMapPosition(worldmapBookmark.getMapPosition());
                    worldMapNew.invalidate();
                } else {
                    Event event = HistoryData.getEvent(worldmapBookmark.getWikiId());
                    if (event != null) {
                        setSelectedHistoryEntity(event);
                    }
                    worldMapNew.setMapPosition(worldmapBookmark.getMapPosition());
                    worldMapNew.invalidate();
                }
            } else if (bookmark instanceof TextBookmark) {
                toolbarController.focusOnTab(ViewType.TEXTVIEWER);

                TextBookmark textBookmark = (TextBookmark) bookmark;
                // The entity may be null; it is still handed to showText together with the saved
                // scroll position and section.
                HistoryEntity history = HistoryData.getHistoryEntity(textBookmark.getWikiId(), textBookmark.getHistoryEntityType());
                if (history != null) {
                    setSelectedHistoryEntity(history);
                }

                switchViewFlipper(ViewType.TEXTVIEWER);
                textViewerController.setTextPosY(textBookmark.getTextPosY());
                textViewerController.showText(history, textBookmark.getSection());
            } else if (bookmark instanceof ChronologyBookmark) {
                toolbarController.focusOnTab(ViewType.CHRONOLOGY);

                ChronologyBookmark chronologyBookmark = (ChronologyBookmark) bookmark;
                HistoryEntity historyEntity = HistoryData.getHistoryEntity(chronologyBookmark.getWikiId(), chronologyBookmark.getHistoryEntityType());
                setSelectedHistoryEntity(historyEntity);

                switchViewFlipper(ViewType.CHRONOLOGY);
                chronologyView.centerHistoryEntity(historyEntity);
            }
        } catch (Exception exception) {
            // Any failure is wrapped and rethrown, and updateToolbar is then skipped;
            // loadLastState and onBackPressed catch it.
            throw new Exception(exception);
        }
        // Runs only after a successful restore.
        updateToolbar();
    }

    /**
     * Records the view that was visible before the switch in the access history, so that back
     * returns to it.
     */
    @Override
    public void showCurrentSelectedEntityInTextviewer() {
        toolbarController.focusOnTab(ViewType.TEXTVIEWER);
        accessHistoryService.rememberView(getCurrentViewAsBookmark());

        switchTo(ViewType.TEXTVIEWER);
    }

    /**
     * The demo notice is checked before the quick text opens at the touch position.
     */
    @Override
    public void showWikiQuickText(HistoryEntity historyentity, MotionEvent event) {
        this.demoMessager.showDemoMessageIfNeeded();
        quickTextViewerService.showWikiQuickText(historyentity, event);
    }

    @Override
    public boolean isVisible() {
        return quickTextViewerService.isVisible();
    }

    @Override
    public void setQuickTextViewerLoading(boolean isActive) {
        quickTextViewerService.setQuickTextViewerLoading(isActive);
    }

    @Override
    public void showSummaryQuickText(HistoryEntity summaryEntity) {
        quickTextViewerService.showSummaryText(summaryEntity);
    }

    // Start QuickTextViewerInterface
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Stores the fetched text in the viewer state; empty text ends the loading indicator and hides
     * the viewer rather than showing a blank pane.
     */
    @Override
    public void receiveWikitextForQuickTextViewer(WikiText wikiText) {
        quickTextViewerService.setWikiTextForViewerState(wikiText);
        if (!wikiText.isEmpty()) {
            quickTextViewerService.updateQuickTextViewer(wikiText);
        }
        else {
            setQuickTextViewerLoading(false);
            hideQuickTextViewer();
        }
    }
    // End QuickTextViewerInterface

    @Override
    public void setCurrentHistoryEntity(HistoryEntity historyEntity) {
        // Makes the entity current, drops any selection and moves the date to it.
        HistoryState.setCurrentObject(historyEntity);
        HistoryState.setSelectedObject(null);
        setDate(historyEntity);
    }

    /**
     * Stepping through events drops the selection, moves the gallery and collapses the search
     * item, so the search field must already exist.
     */
    @Override
    public void nextTimelineEvent() {
        HistoryState.setSelectedObject(null);
        galleryView.nextEvent();
        searchItem.collapseActionView();
    }

    @Override
    public void previousTimelineEvent() {
    HistoryState.setSelectedObject(null);
    galleryView.previousEvent();
    searchItem.collapseActionView();
}
// worldMapNew

    @Override
    public void nextWorldMapEvent() {
        // Steps the map date, redraws the map on the UI thread and refreshes the toolbar date.
        HistoryState.setSelectedObject(null);
        worldMapNew.nextDate();
        invalidateOnUiThread();
        updateToolbar();
    }

    @Override
    public void previousWorldMapEvent() {
        HistoryState.setSelectedObject(null);
        worldMapNew.previousDate();
        invalidateOnUiThread();
        updateToolbar();
    }
// end worldMapNew

    @Override
    public void mapZoomOut() {
        // Below a scale of 1 the scale is only reset to 1, without a redraw; otherwise it shrinks
        // by ZOOM_STEP, so 1.05 drops to about 0.955 and the next call returns it to 1.
        if (worldMapNew.getMapPosition().getScale() < 1f) {
            worldMapNew.getMapPosition().setScale(1f);
        } else {
            worldMapNew.getMapPosition().setScale(worldMapNew.getMapPosition().getScale() / ZOOM_STEP);
            worldMapNew.invalidate();
        }
    }


    @Override
    public void mapZoomIn() {
        // Above 12 the scale is clamped to 12 without a redraw; 11.5 grows to 12.65, and the next
        // call sets 12.
        if (worldMapNew.getMapPosition().getScale() > 12f) {
            worldMapNew.getMapPosition().setScale(12f);
        } else {
            worldMapNew.getMapPosition().setScale(worldMapNew.getMapPosition().getScale() * ZOOM_STEP);
            worldMapNew.invalidate();
        }
    }


    @Override
    public void showPurchaseAlertBox() {
    }

    /**
     * Checks for the demo notice and then shows the current date and view in the toolbar.
     */
    @Override
    public void updateToolbar() {
        demoMessager.showDemoMessageIfNeeded();
        toolbarController.update(this.getCurrentDate(), viewState);
    }


    public void chronicUp() {
        chronologyView.previousEvent();
    }

    public void chronicDown() {
        chronologyView.nextEvent();
    }

    /**
     * Logs the button press to analytics, creates the storage directories and starts the online
     * download.
     */
    @Override
    public void downloadDialogPostProcessStartOnline() {
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UpdateDialog")
                .setAction("start")
                .setLabel("start Button im UpdateDialog")
                .build());

        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOnline();
    }

    /**
     * The offline start wipes existing content first when VersionService.isWWII is true.
     */
    @Override
    public void downloadDialogPostProcessStartOffline(List<String> operations) {
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UpdateDialog")
                .setAction("start")
                .setLabel("start Button im UpdateDialog")
                .build());
        boolean clearCacheFiles = VersionService.isWWII();
        if (clearCacheFiles) {
            WipeDataService.wipeData(appprop);
        }
        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOffline(operations, false);
    }

    /**
     * Resuming an interrupted download passes true for clearing cache files.
     */
    @Override
    public void downloadDialogPostProcessResume(List<String> operations) {
        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UpdateDialog")
                .setAction("start")
                .setLabel("start Button im UpdateDialog")
                .build());
        MainActivityHelperClass.createDirsonSdCard();
        downloadContentOffline(operations, true);
    }

    /**
     * Resets the properties to the chosen language and reruns the whole startup decision.
     */
    @Override
    public void downloadDialogPostChooseLanguage(String languageCode) {
        appprop.resetProperties(VersionService.getAppType(), languageCode);
        this.loadModule();
    }

    /**
     * Cancelling the download dialog ends the process.
     */
    @Override
    public void downloadDialogPostProcessCancel() {
        System.exit(0);
    }

    /**
     * Redraws the chronology list.
     */
    @Override
    public void refreshChronology() {
        chronologyView.refresh();
    }

    /**
     * Applies the chosen language and application type and reloads the module
     *
     * @param newlanguage
     * @param applicationType
     */

    @Override
    public void postProcessWithChooser(String newlanguage, String applicationType, boolean bsipro,
                                       boolean timelineArranger, boolean wipeData) {
        // A test-build chooser: "Production Test" (ignoring case) selects the test app type and
        // anything else the production type; language, Sipro and arranger flags are applied, data
        // is wiped if asked, and startup runs again.
        LanguageHelper.setSimulatedDeviceLanguage(newlanguage);

        if (applicationType.equalsIgnoreCase("Production Test")) {
            AppType testVersionAppType = VersionService.getTestVersionAppType();
            appprop.resetProperties(testVersionAppType, newlanguage);
        } else {
            AppType productionVersionAppType = VersionService.getProductionVersionAppType();
            appprop.resetProperties(productionVersionAppType, newlanguage);
        }

        appprop.setBsipro(bsipro);
        appprop.setTimelineArranger(timelineArranger);
        ChronicaApplication.getInstance().getDateFormatterService().setLanguage(newlanguage);

        // Wiping before loadModule makes the startup decision see no local content.
        if (wipeData) {
            WipeDataService.wipeData(appprop);
        }
        this.loadModule();
    }

    /**
     * Applies the new language to the properties and the date formatter, then reruns startup.
     */
    @Override
    public void languageDialogPostProcess(String newLanguage) {
        appprop.resetProperties(VersionService.getAppType(), newLanguage);
        ChronicaApplication.getInstance().getDateFormatterService().setLanguage(newLanguage);
        this.loadModule();
    }

    /**
     * option dialogs ends with ok button
     */
    public void optionDialogPostProcess() {
        // Applies the timeline options after an options dialog closes with OK.
        timelineNew.setTimelineProperties(optionHandler.getTimelineOptions());
        // Cached bitmaps are dropped so that the views redraw with the new options.
        BitmapCacher.getInstance().clearBitmapCache();
        optionHandler.getTimelineOptions();
        TIMELINEDENSITY timelineDensity = TimelineOptions.getTimelineDensity();
        // Rebuilds the timeline at the new density and then refreshes the visible view.
        timelineNew.rebuild(timelineDensity);

        this.refreshViews();
    }

}
