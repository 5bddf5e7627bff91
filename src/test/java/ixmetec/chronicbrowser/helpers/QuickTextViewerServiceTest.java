/*
 * Drives QuickTextViewerService in a Robolectric activity against a real SQLite file. Setup writes
 * a one-row wikitexts table and initialises the database services. It registers one clickable
 * event and builds the service with an interface whose methods route back into the service itself.
 * The test asks for an event's quick text and then a summary event's text. It waits for each HTML
 * page the WebView receives while idling the main looper, checks that wiki markup became links,
 * and finally hides the panel.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * The quick text of an event (its first section) and of a summary event (its text), loaded in the
 * background and handed back as MainActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickTextViewerServiceTest {

    /**
     * Assigned only after the anonymous interface is built; its methods read this field when
     * called, by which time it is set.
     */
    private QuickTextViewerService service;
    private WebView webView;
    /**
     * The load that nextText last returned, so the next wait accepts only a newer one.
     */
    private ShadowWebView.LoadDataWithBaseURL shown;
    private Event parthenon;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppProperties appProperties = AppProperties.getInstance();
        // English MAP app with an OFFLINE source; the database path and name read next come from
        // these settings.
        appProperties.resetProperties(AppType.MAP, "en");
        appProperties.setSourceType(SourceType.OFFLINE);
        File file = new File(appProperties.getDatabasePath() + appProperties.getDatabaseName());
        file.getParentFile().mkdirs();
        // Deleting the file left by an earlier run gives each test an empty database before the
        // table is created.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE wikitexts (wikiid TEXT, section TEXT, sortorder INTEGER, wikitext TEXT, level INTEGER)");
        // The row with an empty section name, sort order 0 and level 0 is the article's first
        // section, the part the quick text shows.
        db.execSQL("INSERT INTO wikitexts VALUES ('Parthenon', '', 0, 'The temple of Athena in [[Athens]] is finished.', 0)");
        db.close();
        ChronicaApplication.getInstance().initDatabaseServices(activity, appProperties, null);
        parthenon = Event.setDateOnlyForTests(new HistoryDate(-432, 0, 0));
        parthenon.setWikiId("Parthenon");
        parthenon.setTitle("Parthenon");
        parthenon.setImage("");
        parthenon.setClickable(true);
        // Only Parthenon is a registered event. That is why the summary text below links it as
        // chronica:Parthenon, while Athens becomes a wikipedia: link.
        HistoryData.setEvents(new ArrayList<>(Collections.singletonList(parthenon)));
        ImageFetcher.getInstance(appProperties);

        FrameLayout root = new FrameLayout(activity);
        // The root carries the coordinatorlayout id. findWebView later searches this root for the
        // WebView that initQuickTextViewer adds.
        root.setId(R.id.coordinatorlayout);
        activity.setContentView(root);
        service = new QuickTextViewerService(activity, new VersionService(), new QuickTextViewerInterface() {
            public void hideQuickTextViewer() {
                service.hideQuickTextViewer();
            }

            public boolean isVisible() {
                return service.isVisible();
            }

            public void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event) {
                service.showWikiQuickText(historyEntity, event);
            }

            public void showSummaryQuickText(HistoryEntity summaryEntity) {
                service.showSummaryText(summaryEntity);
            }

            public void setQuickTextViewerLoading(boolean isActive) {
                service.setQuickTextViewerLoading(isActive);
            }

            public Context getContext() {
                return activity;
            }

            // Keeps the loaded text as viewer state, then shows a non-empty text and hides the
            // panel for an empty one.
            public void receiveWikitextForQuickTextViewer(WikiText wikiText) {
                service.setWikiTextForViewerState(wikiText);
                if (!wikiText.isEmpty())
                    service.updateQuickTextViewer(wikiText);
                else
                    service.hideQuickTextViewer();
            }
        }, appProperties, new DateFormatterService(activity, "en"), new TextViewerOptions(), new WikiTextFunctions(),
                activity.getResources());
        service.initQuickTextViewer();
        // Found only after initQuickTextViewer has run; if no WebView were added, this would be
        // null and the waits would fail.
        webView = findWebView(root);
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits until the panel shows a text and returns its HTML. */
    private String nextText() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, because the text loads in the background.
        // Each round first runs the main looper's pending tasks so posted updates reach the
        // WebView.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL last = shadowOf(webView).getLastLoadDataWithBaseURL();
            // Skips the load already returned and any load with empty data, so a blank page loaded
            // while waiting is not taken for the text.
            if (last != null && last != shown && !last.data.isEmpty()) {
                shown = last;
                return last.data;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no text shown");
    }

    @Test
    public void quickTextOfAnEventAndOfASummaryEvent() throws Exception {
        // Visibility is checked right away, before the background text arrives.
        service.showWikiQuickText(parthenon, 80);
        assertTrue(service.isVisible());
        String html = nextText();
        // [[Athens]] becomes a wikipedia: link because Athens is not among the registered events.
        assertTrue(html, html.contains("The temple of Athena in <a href=\"wikipedia:Athens\">Athens</a> is finished."));

        service.showSummaryText(new SummaryEvent(new HistoryDate(2025, 1, 1), true,
                "'''[[January 1]]''' – A festival is held at the [[Parthenon]].", "2025", "Events"));
        html = nextText();
        // The ''' markup becomes <b>. [[January 1]] becomes a wikipedia: link, and [[Parthenon]] a
        // chronica: link because it is a registered event.
        assertTrue(html, html.contains("<b><a href=\"wikipedia:January 1\">January 1</a></b> – A festival is held at the <a href=\"chronica:Parthenon\">Parthenon</a>."));

        service.hideQuickTextViewer();
        // Hiding switches isVisible back to false.
        assertFalse(service.isVisible());
    }
}
