/*
 * Runs the content download end to end against two local HTTP servers: one serves sample content
 * generated once into a temporary directory, the other answers Wikipedia API calls. Their URLs
 * reach the app through system properties. setUp resets the process-wide properties and loaded
 * lists as on a fresh device and starts the Host activity, whose dialog callbacks start
 * UpdateContentService online, offline or resuming. The tests then poll with waitFor, which runs
 * the main looper, until Host records a finished download or load. Results are checked in the
 * SQLite database, the files on disk, the server's request log, HistoryData and MapData. tearDown
 * closes the database, stops both servers and clears the network that OnlineChecker leaves set.
 */
package ixmetec.chronicbrowser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.StandIns;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.WipeDataService;
import ixmetec.chronicbrowser.WorldCache;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.download.DownloadDialogService;
import ixmetec.chronicbrowser.download.DownloadStateManager;
import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.downloadDialog.NewFirstDownloadDialog;
import ixmetec.chronicbrowser.downloadDialog.UpdateDialog;
import ixmetec.chronicbrowser.helpers.MarkUseCacheService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.stubs.ContentServer;
import ixmetec.chronicbrowser.stubs.SampleContent;
import ixmetec.chronicbrowser.stubs.WikipediaServer;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/**
 * The first download, resume, update and error paths of UpdateCheckerService and
 * UpdateContentService against the content server stand-in serving the sample content, the load
 * of the downloaded database into HistoryData and MapData (first and later start), and the wipe.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    /**
     * Static, so the sample content is generated only on the first setUp and reused by every later
     * test; the test that changes it writes the original back.
     */
    private static File content;
    private ContentServer server;
    private WikipediaServer wikipedia;
    private AppProperties appprop;
    /**
     * A new activity for each test, whose flags record what the download and the load reported.
     */
    private Host host;

    /** Hosts the dialogs and starts the download that the user picks, as MainActivity does. */
    public static class Host extends Activity implements LoadDataActivity, IDownloadDialogPostProcess {
        /**
         * Set by downloadFinished; code that waits a second time clears it first so it sees only
         * the next finish.
         */
        boolean downloadFinished;
        boolean loadDataFinished;
        AppProperties appprop;

        /**
         * Each start gets a new UpdateContentService with its own UpdateDBService, both reading
         * the properties that setUp gave the host.
         */
        private UpdateContentService service() {
            return new UpdateContentService(this, new UpdateDBService(appprop, this), appprop);
        }

        @Override
        public void downloadDialogPostProcessStartOnline() {
            // The online path takes no list of operations.
            service().doUpdatesOnline();
        }

        @Override
        public void downloadDialogPostProcessStartOffline(List<String> updateOperations) {
            // Offline and resume both take the chosen operations and differ only in the resume
            // flag, false here and true below.
            service().doUpdatesOffline(updateOperations, false);
        }

        @Override
        public void downloadDialogPostProcessCancel() {
        }

        @Override
        public void downloadDialogPostProcessResume(List<String> updateOperations) {
            service().doUpdatesOffline(updateOperations, true);
        }

        @Override
        public void downloadDialogPostChooseLanguage(String language) {
        }

        @Override
        public void downloadFinished() {
            downloadFinished = true;
        }

        @Override
        public void loadDataFinished() {
            loadDataFinished = true;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Only the first test in the process creates the directory and generates the content.
        if (content == null) {
            content = Files.createTempDirectory("content").toFile();
            SampleContent.generate(content);
        }
        server = ContentServer.start(content, 0);
        // The server's base URL replaces the web files address that AppProperties hands to the
        // download code.
        System.setProperty(AppProperties.WEBFILES_URL_PROPERTY, server.getBaseUrl());
        // online, the load fetches the summary events of the current year from Wikipedia
        wikipedia = WikipediaServer.start(new File(WikipediaServer.PAGES), 0);
        System.setProperty(WikiFunctions.API_URL_PROPERTY, wikipedia.getApiUrl());
        appprop = AppProperties.getInstance();
        appprop.resetProperties(AppType.MAP, "en");
        // the settings and the loaded data are process-wide and outlive a test: each test starts
        // as a fresh device
        appprop.setSourceType(SourceType.UNDEFINED);
        // Image files in the expected paths below carry this extension.
        appprop.setsImageExtension("jpa");
        StandIns.resetChosenEntityAndLists();
        // The database and images directories exist before the download writes into them.
        new File(appprop.getDatabasePath()).mkdirs();
        new File(appprop.getImagesPath()).mkdirs();
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.appprop = appprop;
        // The instance is not kept; only the effect of constructing it matters here.
        new OnlineChecker(host); // as MainActivity.loadModule does
    }

    @After
    public void tearDown() {
        // The database service exists only once a test has opened the database, so tests that
        // never did skip the disconnect.
        if (ChronicaApplication.getInstance().getDatabaseService() != null)
            ChronicaApplication.getInstance().getDatabaseService().disconnect();
        server.stop();
        System.clearProperty(AppProperties.WEBFILES_URL_PROPERTY);
        wikipedia.stop();
        System.clearProperty(WikiFunctions.API_URL_PROPERTY);
        // OnlineChecker keeps this test's network for the tests after it: they get none
        shadowOf((ConnectivityManager) host.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * Polls for up to 90 seconds. Each round first runs the main looper's pending tasks, which is
     * where dialogs appear and finished flags are set, and then sleeps 20 ms. The test fails with
     * "timed out" once the deadline has passed.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception, since the condition can
                // no longer be awaited.
                throw new IllegalStateException(e);
            }
        }
    }

    private File database() {
        // The database path is joined to the name directly, so it must already end with a
        // separator.
        return new File(appprop.getDatabasePath() + appprop.getDatabaseName());
    }

    /**
     * Returns the int in the first column of the first row, so it serves both counts and single
     * values; it opens the file read-only and closes it even when the query throws.
     */
    private int count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /**
     * Runs an offline download without any dialog, then clears the flag so a later wait sees only
     * the next finish.
     */
    private void downloadAll(List<String> operations, boolean resume) {
        host.service().doUpdatesOffline(operations, resume);
        waitFor(() -> host.downloadFinished);
        host.downloadFinished = false;
    }

    /**
     * Connects the application's database services to the downloaded file, with a MapEventManager
     * built from the map options; the loads below rely on it.
     */
    private void openDatabase() {
        ChronicaApplication.getInstance().initDatabaseServices(host, appprop,
                new MapEventManager(host.getResources(), ChronicaApplication.getOptionHandler().getMapOptions()));
    }

    /**
     * Acts as a user would: it gets the operations, shows the update dialog as a first download,
     * waits for it, picks offline if asked, scrolls that option's text, presses start and waits
     * for the download to finish.
     */
    private void startFromTheFirstDownloadDialog(boolean offline) {
        List<String> operations = new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations();
        new DownloadDialogService(host, appprop).showUpdateDialog(false, operations);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewFirstDownloadDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (offline)
            dialog.findViewById(R.id.radioButtonOffline).performClick();
        // scrolling the chosen option's text leaves it as loaded
        WebView text = dialog.findViewById(offline ? R.id.webview_download_message_offline : R.id.webview_download_message_online);
        // A move at (5, 5) must leave the very same loaded data in place, so the scroll reloads
        // nothing.
        Object shown = shadowOf(text).getLastLoadDataWithBaseURL();
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertSame(shown, shadowOf(text).getLastLoadDataWithBaseURL());
        dialog.findViewById(R.id.button_download_start).performClick();
        waitFor(() -> host.downloadFinished);
    }

    @Test
    public void firstDownloadDialogStartsTheOfflineDownload() {
        startFromTheFirstDownloadDialog(true);

        // The sample events fill the table, and the year of the moon landing reads back as 1969
        // through the YEAR_ENCRYPT expression.
        assertEquals(SampleContent.EVENTS_COUNT, count("select count(*) from historyevents"));
        assertEquals(1969, count("select " + DatabaseFunctions.YEAR_ENCRYPT + " from historyevents where title = 'First Moon landing'"));
        assertTrue(new File(appprop.getImagesPath() + "gr/Great_Pyramid_of_Giza.jpa").isFile());
        assertTrue(new File(appprop.getHistoryBrowserPath() + appprop.getInfoFile()).isFile());
        // The database zip is gone once it has been unpacked.
        assertFalse(new File(appprop.getDatabasePath() + appprop.getsDatabasezip()).exists());
        assertEquals(SourceType.OFFLINE, appprop.getSourceType());
        // the local versions list now equals the served one: nothing left to fetch
        assertTrue(new UpdateCheckerService().checkforUpdates(1, true, appprop).getOperations().isEmpty());
    }

    @Test
    public void firstDownloadDialogStartsTheOnlineDownload() {
        startFromTheFirstDownloadDialog(false);
        // The online choice fetches the online database zip but no images.
        assertEquals(SourceType.ONLINE, appprop.getSourceType());
        assertEquals(SampleContent.EVENTS_COUNT, count("select count(*) from historyevents"));
        assertFalse(new File(appprop.getImagesPath() + "gr/Great_Pyramid_of_Giza.jpa").exists());
        assertTrue(server.getRequests().contains("GET /en/historydb_online.zip"));
    }

    @Test
    public void interruptedDownloadResumesWithARangeRequest() throws IOException {
        // An operation in the format the update check produces, also recorded as in progress
        // below.
        String entry = "historydb.zip;1;c";
        byte[] zip = Files.readAllBytes(new File(content, "en/" + appprop.getsDatabasezip()).toPath());
        // Writes the first half of the served zip where the download stores it; zip.length / 2
        // rounds down, and the resumed request starts at that same byte.
        try (FileOutputStream partial = new FileOutputStream(appprop.getDatabasePath() + appprop.getsDatabasezip())) {
            partial.write(zip, 0, zip.length / 2);
        }
        // Leaves the entry marked as downloading, the state an interrupted run leaves behind.
        new DownloadStateManager(appprop.getHistoryBrowserPath()).downloading(entry);

        startFromTheFirstDownloadDialog(true);

        // The resume asks only for the rest: a 10001-byte zip gives "bytes=5000-".
        assertTrue(server.getRequests().contains("GET /en/historydb.zip bytes=" + zip.length / 2 + "-"));
        assertEquals(SampleContent.EVENTS_COUNT, count("select count(*) from historyevents"));
        // After completion, no entry is left marked as downloading.
        assertTrue(new DownloadStateManager(appprop.getHistoryBrowserPath()).getAldownloading().isEmpty());
    }

    @Test
    public void updateDialogMergesThePublishedUpdateIntoTheDatabase() throws IOException {
        // A full first download comes before the update is published, so the update merges into an
        // existing database.
        downloadAll(new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations(), false);
        File served = new File(content, "en/" + SampleContent.VERSIONS_FILE);
        // The served versions file is saved before publishUpdate changes it and written back in
        // finally, so the tests after this one see the original content.
        byte[] original = Files.readAllBytes(served.toPath());
        SampleContent.publishUpdate(content);
        try {
            List<String> operations = new UpdateCheckerService().checkforUpdates(1, true, appprop).getOperations();
            // The check now lists the update zip among its operations.
            assertTrue(operations.contains(SampleContent.UPDATE_ZIP + ";1;c"));
            new DownloadDialogService(host, appprop).showUpdateDialog(true, operations);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_download_start).performClick();
            waitFor(() -> host.downloadFinished);
        } finally {
            Files.write(served.toPath(), original);
        }

        // The merge adds exactly one event, the update's, whose year reads back as 2012.
        assertEquals(SampleContent.EVENTS_COUNT + 1, count("select count(*) from historyevents"));
        assertEquals(2012, count("select " + DatabaseFunctions.YEAR_ENCRYPT + " from historyevents where title = 'Discovery of the Higgs boson'"));
        // the update's texts replace those of the same article, other articles keep theirs
        assertEquals(1, count("select count(*) from wikitexts where wikiid = 'Great Pyramid of Giza' and wikitext like '%(Updated.)%'"));
        assertEquals(3, count("select count(*) from wikitexts where wikiid = 'Battle of Kadesh'"));
        // summary events: new ones added, old ones kept; phases untouched
        assertEquals(1, count("select count(*) from summaryevents where wikiid = '2012'"));
        assertEquals(2, count("select count(*) from summaryevents where wikiid = '1969'"));
        assertEquals(SampleContent.PHASES_COUNT, count("select count(*) from historyphases"));
        // The unpacked update database is deleted after the merge.
        assertFalse(new File(appprop.getDatabasePath() + SampleContent.UPDATE_ZIP.replace(".zip", ".db")).exists());
    }

    @Test
    public void loadFillsHistoryDataFromTheDownloadedDatabase() {
        downloadAll(new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations(), false);
        openDatabase();

        // The load runs in the background and reports its end through loadDataFinished, which
        // waitFor polls.
        ChronicaApplication.getInstance().getDataLoaderService().loadHistoryData();
        waitFor(() -> host.loadDataFinished);

        assertEquals(SampleContent.GROUPS_COUNT, HistoryData.getHistoryGroups().size());
        assertEquals(SampleContent.PHASES_COUNT, HistoryData.getPhases().size());
        // Only the real events are compared with the sample count; isRealEvent filters out the
        // rest of the list.
        assertEquals(SampleContent.EVENTS_COUNT, HistoryData.getEvents().stream().filter(Event::isRealEvent).count());
        assertEquals(1969, HistoryData.getEvent("First Moon landing").getYear());
        // the database's summary events and those of the current year from Wikipedia
        assertEquals(10, HistoryData.getSummaryEvents().stream().filter(e -> e.getDate().getYear() < HistoryDate.REAL_WORLD_CURRENT_YEAR).count());
        assertTrue(HistoryData.getSummaryEvents().stream().anyMatch(e -> e.getDate().getYear() == HistoryDate.REAL_WORLD_CURRENT_YEAR));
        // The theme, site, river and world object counts come from the sample content.
        assertEquals(5, MapData.getThemes().size());
        assertEquals(5, MapData.getInstance().getMapSites().size());
        assertEquals(1, MapData.getInstance().getGeoRivers().size());
        assertEquals(3, MapData.getInstance().getWorldObjects().size());
        // the map blobs read back in the app's formats
        DatabaseFunctions functions = ChronicaApplication.getInstance().getDatabaseFunctions();
        ThemeCache<Path> egypt = functions.getThemeCachefromDb_externalized("egypt_cache", new MyLong());
        // The Egypt theme cache reads back as one path and one text.
        assertEquals(1, egypt.getAlPathes().size());
        assertEquals("Egypt", egypt.getAlTexts().get(0).getsText());
        assertEquals(3, ((WorldCache<?>) functions.getCachefromDb("world_kontinente_1", new MyLong())).getAlPathes().size());
        ThemeObjects france = functions.loadThemeObjects(Arrays.asList(MapData.getTheme("france"))).get(0);
        assertEquals(1, france.getAlMapDefs().size());
        assertEquals(1, france.getAlMapTexts().size());
    }

    @Test
    public void laterStartLoadsFromTheTimelineCacheWithoutDownloading() {
        downloadAll(new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations(), false);
        openDatabase();
        ChronicaApplication.getInstance().getDataLoaderService().loadHistoryData();
        waitFor(() -> host.loadDataFinished);
        // The requests served so far; the second start must add none.
        int requests = server.getRequests().size();
        host.loadDataFinished = false;

        // The second start reconnects and loads again, this time from the timeline cache that the
        // first load left usable.
        openDatabase();
        ChronicaApplication.getInstance().getDataLoaderService().loadHistoryData();
        waitFor(() -> host.loadDataFinished);

        assertTrue(MarkUseCacheService.canCacheBeLoaded());
        assertEquals(requests, server.getRequests().size());
        assertEquals(SampleContent.GROUPS_COUNT, HistoryData.getHistoryGroups().size());
        assertEquals(SampleContent.PHASES_COUNT, HistoryData.getPhases().size());
        assertEquals(SampleContent.EVENTS_COUNT, HistoryData.getEvents().stream().filter(Event::isRealEvent).count());
        assertEquals(1969, HistoryData.getEvent("First Moon landing").getYear());
    }

    @Test
    public void wipeDataClosesTheDatabaseAndRemovesTheContent() {
        downloadAll(new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations(), false);
        openDatabase();

        // Wipes while the database is still open.
        WipeDataService.wipeData(appprop);

        // The read connection is closed, the database file, images directory and versions file are
        // gone, and the source type is back to UNDEFINED.
        assertFalse(DatabaseService.getConnectionRead().isOpen());
        assertFalse(database().exists());
        assertFalse(new File(appprop.getImagesPath()).exists());
        assertFalse(new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).exists());
        assertEquals(SourceType.UNDEFINED, appprop.getSourceType());
    }

    @Test
    public void unreachableServerEndsInTheDownloadErrorAlert() {
        // With the server stopped before the download begins, every request fails.
        server.stop();

        // A single operation, for the versions file only.
        host.service().doUpdatesOffline(Arrays.asList("versions.txt;1;c"), false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Download Error."));
        // The failed download never reports completion.
        assertFalse(host.downloadFinished);
    }
}
