/*
 * Builds a TextViewerController on a ViewFlipper of four empty frames and takes the WebView and
 * the previous and next buttons from the third frame. It feeds the controller a SQLite table with
 * four sections of one article or, in the online test, pages from a local WikipediaServer. Each
 * step clicks a button or a link and waits for the next page loaded into the WebView, then checks
 * the HTML and the button labels. The tests share the AppProperties singleton, so the source type
 * goes back to OFFLINE after each test.
 */
package ixmetec.chronicbrowser.textviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.stubs.WikipediaServer;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;

/**
 * The text viewer page: an article by sections, from the database or (online source) from the
 * Wikipedia stand-in, in HTML with chronica: links to the app's articles (offline) and wikipedia:
 * links to the others.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewerControllerTest {

    private final AppProperties appProperties = AppProperties.getInstance();
    /**
     * Records the article that is left when a link is followed; the first test reads its last
     * entry.
     */
    private final AccessHistoryService accessHistoryService = new AccessHistoryService();
    private Event marathon;
    private TextViewerController controller;
    private WebView webView;
    private Button previous;
    private Button next;
    /**
     * The load that nextPage last returned, so each wait accepts only a newer one.
     */
    private ShadowWebView.LoadDataWithBaseURL shown;

    /**
     * Builds a clickable event with only a year (month and day 0). Its wiki URL swaps spaces for
     * underscores, for example Battle_of_Marathon.
     */
    private static Event event(String wikiId, int year, String image) {
        Event event = Event.setDateOnlyForTests(new HistoryDate(year, 0, 0));
        event.setWikiId(wikiId);
        event.setWikiUrl(wikiId.replace(' ', '_'));
        event.setTitle(wikiId);
        event.setImage(image);
        event.setClickable(true);
        return event;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        appProperties.resetProperties(AppType.MAP, "en");
        appProperties.setSourceType(SourceType.OFFLINE);
        File file = new File(appProperties.getDatabasePath() + appProperties.getDatabaseName());
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE wikitexts (wikiid TEXT, section TEXT, sortorder INTEGER, wikitext TEXT, level INTEGER)");
        // Each row holds section title, sort order, wikitext and level. The lead has an empty
        // title, and the rows include an infobox, a reference, links with and without labels,
        // paragraphs and a bullet list.
        String[][] rows = {
                {"", "0", "{{Infobox battle}}The '''Battle of Marathon''' was fought in 490 BC.<ref>A source.</ref>", "0"},
                {"Background", "1", "A Persian fleet crossed the sea.\n", "2"},
                {"The fighting", "2", "The Athenians attacked on both wings.", "3"},
                {"Consequences", "3", "Athens later built the [[Parthenon]].\n\nIt was a time of [[Classical Greece|classical]] art.\n* first\n* second", "2"}};
        // Bound parameters avoid quoting the apostrophes in the ''' markup.
        for (String[] row : rows)
            db.execSQL("INSERT INTO wikitexts (wikiid, section, sortorder, wikitext, level) VALUES (?,?,?,?,?)",
                    new Object[]{"Battle of Marathon", row[0], Integer.parseInt(row[1]), row[2], Integer.parseInt(row[3])});
        db.close();
        ChronicaApplication.getInstance().initDatabaseServices(activity, appProperties, null);

        marathon = event("Battle of Marathon", -490, "Battle_of_Marathon.jpa");
        // Parthenon is a registered event, so offline pages link [[Parthenon]] as chronica:;
        // Classical Greece is not registered.
        HistoryData.setEvents(new ArrayList<>(Arrays.asList(marathon, event("Parthenon", -432, "Parthenon.jpa"))));
        ImageFetcher.getInstance(appProperties);

        ViewFlipper flipper = new ViewFlipper(activity);
        flipper.setId(R.id.history_view_flipper);
        // The viewer's layout is read from index 2 below, so the flipper needs at least three
        // children.
        for (int i = 0; i < 4; i++)
            flipper.addView(new FrameLayout(activity));
        activity.setContentView(flipper);
        controller = new TextViewerController(activity, activity.getResources(), new TextViewerOptions(),
                new FontManager(activity), accessHistoryService, new WikiTextFunctions());
        // The constructor filled the third frame with a layout that holds the WebView first, then
        // a group with previous and next.
        ViewGroup layout = (ViewGroup) ((ViewGroup) flipper.getChildAt(2)).getChildAt(0);
        webView = (WebView) layout.getChildAt(0);
        previous = (Button) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        next = (Button) ((ViewGroup) layout.getChildAt(1)).getChildAt(1);
    }

    @After
    public void tearDown() {
        // Puts the shared source type back after the online test switched it, even when that test
        // failed.
        appProperties.setSourceType(SourceType.OFFLINE);
    }

    /** Waits for the next page the viewer loads and returns its HTML. */
    private String nextPage() throws InterruptedException {
        // Unlike the quick-text wait, this accepts any new load, even one with empty data.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL last = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (last != null && last != shown) {
                shown = last;
                return last.data;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void articleFromTheDatabaseBySections() throws Exception {
        // Section 2 is Consequences. The fighting, at level 3, is shown inside Background, so the
        // article has pages 0 to 2 and next is hidden on the last one.
        controller.showText(marathon, 2);
        String html = nextPage();

        assertTrue(html, html.contains("<a href=\"chronica:Parthenon\">Parthenon</a>"));
        assertTrue(html, html.contains("<a href=\"wikipedia:Classical Greece\">classical</a> art."));
        // Lines starting with * become an unordered list.
        assertTrue(html, html.contains("<ul><li>first</li><li>second</li></ul>"));
        assertEquals("< Background", previous.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());

        previous.performClick();
        html = nextPage();
        // The level-3 section's text follows Background's on the same page, and the viewer reports
        // section 1.
        assertTrue(html, html.contains("A Persian fleet crossed the sea. The Athenians attacked on both wings."));
        assertEquals(1, controller.getTextViewerProps().getSection());

        previous.performClick();
        html = nextPage();
        assertTrue(html, html.contains("The <b>Battle of Marathon</b> was fought in 490 BC."));
        // The infobox template and the <ref> content are removed, and ''' becomes <b>.
        assertFalse(html, html.contains("Infobox") || html.contains("source"));

        // Acts like a tap on the link: the client's handler opens the Parthenon article and adds
        // Battle of Marathon to the access history.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "chronica:Parthenon");
        nextPage();
        assertEquals("Parthenon", controller.getTextViewerProps().getHistoryEntity().getWikiId());
        assertEquals("Battle of Marathon", accessHistoryService.getLast().getTitle());
    }

    @Test
    public void onlineArticleFromTheWikipediaStandIn() throws Exception {
        // Started for this test only, then stopped in finally with the property cleared.
        WikipediaServer server = WikipediaServer.start(new File(WikipediaServer.PAGES), 0);
        System.setProperty(WikiFunctions.API_URL_PROPERTY, server.getApiUrl());
        try {
            appProperties.setSourceType(SourceType.ONLINE);
            new OnlineChecker(webView.getContext());
            // With no section given, the lead opens, so next names the first section after it.
            controller.showText(marathon);
            String html = nextPage();
            assertTrue(html, html.contains("The <b>Battle of Marathon</b> took place in 490 BC"));
            assertTrue(html, html.contains("<a href=\"wikipedia:Classical Greece\">Classical Greece</a>"));
            assertEquals("Background >", next.getText().toString());

            // Three clicks from the lead reach Consequences, shown with an h3 heading.
            for (int i = 0; i < 3; i++) {
                next.performClick();
                html = nextPage();
            }
            assertTrue(html, html.contains("<h3>Consequences</h3>"));
            // an online source links the app's own articles to Wikipedia too
            assertTrue(html, html.contains("<a href=\"wikipedia:Parthenon\">Parthenon</a>"));
            assertTrue(html, html.contains("<a href=\"wikipedia:Battle of Thermopylae\">Thermopylae</a>"));
        } finally {
            System.clearProperty(WikiFunctions.API_URL_PROPERTY);
            server.stop();
        }
    }
}
