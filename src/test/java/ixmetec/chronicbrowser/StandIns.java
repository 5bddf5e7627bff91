package ixmetec.chronicbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;

import ixmetec.chronicbrowser.stubs.ContentServer;
import ixmetec.chronicbrowser.stubs.SampleContent;
import ixmetec.chronicbrowser.stubs.WikipediaServer;
import ixmetec.chronicbrowser.update.UpdateCheckerService;
import ixmetec.chronicbrowser.update.UpdateContentService;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;

/**
 * The stand-in servers on localhost, with the app's settings pointed at them: the content server
 * serving the sample content (generated into target/content once in each run) and the Wikipedia
 * stand-in.
 */
public final class StandIns {

    private static final File CONTENT = new File("target/content");
    private static boolean generated;

    private final ContentServer server;
    private final WikipediaServer wikipedia;

    private StandIns(ContentServer server, WikipediaServer wikipedia) {
        this.server = server;
        this.wikipedia = wikipedia;
    }

    public static StandIns start() throws IOException {
        if (!generated) {
            SampleContent.generate(CONTENT);
            generated = true;
        }
        StandIns s = new StandIns(ContentServer.start(CONTENT, 0), WikipediaServer.start(new File(WikipediaServer.PAGES), 0));
        System.setProperty(AppProperties.WEBFILES_URL_PROPERTY, s.server.getBaseUrl());
        System.setProperty(WikiFunctions.API_URL_PROPERTY, s.wikipedia.getApiUrl());
        return s;
    }

    public ContentServer getServer() {
        return server;
    }

    public void stop() {
        server.stop();
        wikipedia.stop();
        System.clearProperty(AppProperties.WEBFILES_URL_PROPERTY);
        System.clearProperty(WikiFunctions.API_URL_PROPERTY);
    }

    /** Hosts the app's own download, as MainActivity does, and is told when it has finished. */
    public static class DownloadHost extends Activity implements LoadDataActivity {
        boolean finished;

        @Override
        public void downloadFinished() {
            finished = true;
        }

        @Override
        public void loadDataFinished() {
        }
    }

    /** Installs the sample content for the build's own variant; see {@link #install(AppType)}. */
    public void install() {
        install(VersionService.getAppType());
    }

    /** Installs the sample content as a finished offline download leaves it. */
    public AppProperties install(AppType appType) {
        return install(appType, false);
    }

    /**
     * Sets the variant and English, and installs the sample content as a finished offline or
     * online download leaves it, through the app's own update check and download; the app then
     * starts with content present. The app-wide state starts as in a fresh process: no chosen
     * entity, lists that the data load can empty and fill, and no image fetcher or loaded images.
     */
    public AppProperties install(AppType appType, boolean online) {
        resetChosenEntityAndLists();
        BitmapCacher.getInstance().clearBitmapCache();
        try {
            Field fetcher = ImageFetcher.class.getDeclaredField("imageFetcherInstance");
            fetcher.setAccessible(true);
            fetcher.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppProperties appprop = AppProperties.getInstance();
        appprop.resetProperties(appType, "en");
        new File(appprop.getDatabasePath()).mkdirs();
        new File(appprop.getImagesPath()).mkdirs();
        DownloadHost host = Robolectric.buildActivity(DownloadHost.class).setup().get();
        List<String> operations = new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations();
        UpdateContentService download = new UpdateContentService(host, new UpdateDBService(appprop, host), appprop);
        if (online)
            download.doUpdatesOnline();
        else
            download.doUpdatesOffline(operations, false);
        waitFor("the download", () -> host.finished);
        host.finish();
        return appprop;
    }

    /** As in a fresh process: no chosen entity, and lists that the data load can empty and fill. */
    public static void resetChosenEntityAndLists() {
        HistoryState.setCurrentObject(null);
        HistoryState.setSelectedObject(null);
        HistoryData.setEvents(new ArrayList<>());
        HistoryData.setEventsinTimeline(new ArrayList<>());
        HistoryData.setAlPhases(new ArrayList<>());
    }

    /**
     * Starts MainActivity as the launcher does and waits until its views stand on the loaded
     * content.
     */
    public static ActivityController<MainActivity> startMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the app's views", () -> controller.get().findViewById(R.id.history_view_flipper) != null);
        return controller;
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out: " + what);
            idleFor(20);
        }
    }

    /** The views of that type in the tree below v, v included, in layout order. */
    public static <T extends View> List<T> findAll(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v))
            found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    /** The texts of the text views below v, a line each. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView text : findAll(v, TextView.class))
            sb.append(text.getText()).append('\n');
        return sb.toString();
    }

    /** Whether a web view below v has loaded a page that contains the text. */
    public static boolean webViewShows(View v, String text) {
        for (WebView webView : findAll(v, WebView.class)) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains(text))
                return true;
        }
        return false;
    }

    /**
     * Runs the main looper's tasks one at a time for a while: for work, such as the hold-to-scroll
     * loops, that posts new tasks faster than idling could ever end.
     */
    public static void runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
            if (!looper.isIdle())
                looper.runOneTask();
            else
                Thread.yield();
    }

    /** Runs the main looper for a while, so that background work reports back. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
