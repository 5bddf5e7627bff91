/*
 * Exercises the chronology, the text viewer, the quick text, the text options and the summary
 * events through MainActivity, started on the installed sample content of the build's own app
 * type. Each test gets new servers, an install and a start. start() can run again after finish to
 * restart with changed settings. Most steps act through activity methods or simulated taps, then
 * idle the main looper for a fixed time before reading the HTML last loaded into a WebView.
 * tearDown puts the static text size and colour back to NORMAL and DAY so that later tests start
 * from them.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import ixmetec.chronicbrowser.chronology.ChronoWebView;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TextColorType;
import ixmetec.chronicbrowser.options.TextSizeType;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;
import ixmetec.chronicbrowser.toolbar.TextViewerWithLinks;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The chronology, the text viewer, the quick text, the text options and the summary events of the
 * current year, used from the app's start on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {

    private StandIns standIns;
    private MainActivity activity;
    /**
     * Looked up again after the rotation below, because the configuration change may replace the
     * views.
     */
    private ViewFlipper flipper;

    @Before
    public void startWithContent() throws Exception {
        standIns = StandIns.start();
        // No type is given, so the build's own app type from VersionService is installed.
        standIns.install();
        start();
    }

    private void start() {
        activity = StandIns.startMainActivity().get();
        flipper = activity.findViewById(R.id.history_view_flipper);
    }

    @After
    public void tearDown() {
        // These options live in static OptionHandler state, so a test that set LARGE or NIGHT
        // would otherwise pass them on to the next test.
        OptionHandler.getTextviewerOptions().setTextSize(TextSizeType.NORMAL);
        OptionHandler.getTextviewerOptions().setTextColorType(TextColorType.DAY);
        standIns.stop();
    }

    /**
     * A down event and then an up event ten milliseconds later, at point (1,1) of the view,
     * dispatched straight to it as a short tap.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String html(WebView webView) {
        // Fails with a NullPointerException if the view has not loaded any page yet.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private WebView textViewerWebView() {
        // The first WebView in the flipper child at the TEXTVIEWER ordinal.
        return StandIns.findAll(flipper.getChildAt(ViewType.TEXTVIEWER.ordinal()), WebView.class).get(0);
    }

    @Test
    public void theChronologyFillsItsCardsAndOpensTheTextOfATappedCard() {
        activity.switchTo(ViewType.CHRONOLOGY);
        StandIns.idleFor(300);
        RecyclerView chronology = activity.findViewById(R.id.chronologyview);
        // The first card that is laid out. Its index is a position in the chronology events, which
        // is how the card's entity is found.
        ChronoWebView card = StandIns.findAll(chronology, ChronoWebView.class).get(0);
        assertNotNull("no event card", card);
        HistoryEntity cardEntity = HistoryData.getChronologyEvents().get(card.getIndex());
        // A card with no text shows "no text found", the message that the online test expects for
        // a page missing from Wikipedia.
        assertFalse("card text", html(card).isEmpty() || html(card).contains("no text found"));

        tap(card);
        StandIns.idleFor(500);
        assertEquals("a tapped card opens the text viewer", ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
        assertEquals(cardEntity, HistoryState.getSelectedObject());
        String cardHtml = html(card);
        // The first sentence is the text after the first <p> up to the next period. For example,
        // "<p>Athenians win. More" gives "Athenians win". The opened text viewer must contain the
        // same sentence.
        String firstSentence = cardHtml.substring(cardHtml.indexOf("<p>") + 3, cardHtml.indexOf('.', cardHtml.indexOf("<p>")));
        assertTrue(firstSentence + " in " + html(textViewerWebView()), html(textViewerWebView()).contains(firstSentence));
    }

    private static SummaryEvent summaryEvent(String text) {
        // Returns the first summary event whose text contains the given text; no match fails the
        // test.
        for (SummaryEvent summaryEvent : HistoryData.getSummaryEvents())
            if (summaryEvent.getText().contains(text))
                return summaryEvent;
        throw new AssertionError("no summary event " + text);
    }

    /**
     * Searches depth-first for the first TextViewerWithLinks whose text contains the given text,
     * and returns null if there is none.
     */
    private static TextViewerWithLinks summaryCard(View v, String text) {
        if (v instanceof TextViewerWithLinks && ((TextViewerWithLinks) v).getText().toString().contains(text))
            return (TextViewerWithLinks) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextViewerWithLinks found = summaryCard(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aLinkInASummaryCardAndTheChronologyButtonsMoveTheChronology() {
        // Choosing a summary event from the quick search opens the chronology rather than the
        // timeline.
        activity.quickSearchItemClicked(summaryEvent("Storming of the Bastille"));
        StandIns.idleFor(300);
        assertEquals(ViewType.CHRONOLOGY.ordinal(), flipper.getDisplayedChild());
        RecyclerView chronology = activity.findViewById(R.id.chronologyview);
        TextViewerWithLinks card = summaryCard(chronology, "Storming of the Bastille");
        assertNotNull("the summary card is shown", card);
        ClickableSpan[] links = ((Spanned) card.getText()).getSpans(0, card.getText().length(), ClickableSpan.class);
        // The sample summary card holds exactly one link.
        assertEquals(1, links.length);
        // Calls the span directly, as a tap on the link would, with the card as the view.
        links[0].onClick(card);
        assertEquals("the link goes to its event", "Storming of the Bastille", HistoryState.getCurrentObject().getWikiId());
        assertEquals(1789, HistoryState.getDate().getYear());

        StandIns.idleFor(300);
        LinearLayoutManager layout = (LinearLayoutManager) chronology.getLayoutManager();
        // The first visible position before pressing down. Down must move it forward, and up must
        // move it back by exactly one.
        int first = layout.findFirstVisibleItemPosition();
        activity.findViewById(R.id.chronology_down).performClick();
        StandIns.idleFor(300);
        int down = layout.findFirstVisibleItemPosition();
        assertTrue("down: " + first + " -> " + down, down > first);
        activity.findViewById(R.id.chronology_up).performClick();
        StandIns.idleFor(300);
        assertEquals("up", down - 1, layout.findFirstVisibleItemPosition());

        // Chosen again so the chronology returns to the summary card after the buttons scrolled
        // it.
        activity.quickSearchItemClicked(summaryEvent("Storming of the Bastille"));
        StandIns.idleFor(300);
        // Tapping a card found by "in Paris", a phrase the opened text must then contain as well.
        tap(summaryCard(chronology, "in Paris"));
        StandIns.idleFor(500);
        assertEquals("a tapped summary card opens the text viewer", ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
        assertTrue(html(textViewerWebView()), html(textViewerWebView()).contains("in Paris"));
    }

    @Test
    public void theTextViewerShowsSectionsWithLinksAndRefreshes() {
        activity.setCurrentHistoryEntity(HistoryData.getEvent("Battle of Marathon"));
        activity.switchTo(ViewType.TEXTVIEWER);
        StandIns.idleFor(500);
        WebView text = textViewerWebView();
        assertTrue(html(text), html(text).contains("Athenian hoplites defeat"));
        ViewGroup page = (ViewGroup) text.getParent();
        // The page's second child holds the navigation. Its first Button is previous and its child
        // 1 is next; previous stays hidden on the first section.
        Button previous = StandIns.findAll((ViewGroup) page.getChildAt(1), Button.class).get(0);
        Button next = (Button) ((ViewGroup) page.getChildAt(1)).getChildAt(1);
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        StandIns.idleFor(500);
        // The second section contains a link, rendered as an anchor whose text ends in Classical
        // Greece.
        assertTrue("the next section with its link: " + html(text), html(text).contains("Classical Greece</a>"));
        assertEquals(View.VISIBLE, previous.getVisibility());

        // A refresh must keep the current section and not go back to the first one.
        activity.refreshTextViewerText();
        StandIns.idleFor(500);
        assertTrue("refresh keeps the section", html(text).contains("Classical Greece</a>"));
        assertEquals(ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly, as the system would call it on rotation; the flipper is looked up again
        // afterwards.
        activity.onConfigurationChanged(landscape);
        StandIns.idleFor(1000);
        flipper = activity.findViewById(R.id.history_view_flipper);
        assertEquals("rotation keeps the text viewer", ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
        assertTrue("rotation keeps the section", html(textViewerWebView()).contains("Classical Greece</a>"));

    }

    @Test
    public void theQuickTextShowsOnAFirstTapAndHidesOnOtherActions() {
        StandIns.idleFor(200);
        // Gallery positions follow the order of HistoryData.getEvents, so the event's index there
        // is its position.
        int position = HistoryData.getEvents().indexOf(HistoryData.getEvent("Battle of Marathon"));
        activity.galleryItemClicked(position);
        StandIns.idleFor(500);
        assertTrue("first tap shows the quick text", activity.isVisible());
        WebView quickText = null;
        // The quick text is the WebView under the coordinator layout whose last page holds the
        // event's first section. Views that have loaded nothing are skipped so that html() is not
        // called on them.
        for (WebView w : StandIns.findAll(activity.findViewById(R.id.coordinatorlayout), WebView.class))
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null && html(w).contains("Athenian hoplites"))
                quickText = w;
        assertNotNull("the quick text shows the first section", quickText);
        assertEquals(ViewType.TIMELINE.ordinal(), flipper.getDisplayedChild());

        activity.switchTo(ViewType.CHRONOLOGY);
        assertFalse("switching views hides it", activity.isVisible());
        activity.switchTo(ViewType.TIMELINE);
        // A tap on the next event shows the quick text again, so the menu item below has something
        // to hide.
        activity.galleryItemClicked(position + 1);
        assertTrue(activity.isVisible());
        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_settings);
        assertFalse("a menu item hides it", activity.isVisible());

        activity.galleryItemClicked(position);
        StandIns.idleFor(500);
        // The header is the first child of the quick text's container, and the header's first
        // child is the title.
        ViewGroup header = (ViewGroup) ((ViewGroup) quickText.getParent()).getChildAt(0);
        header.getChildAt(0).performClick();
        StandIns.idleFor(500);
        assertFalse("a tap on its title hides it", activity.isVisible());
        assertEquals("and opens the text viewer", ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
        assertTrue(html(textViewerWebView()).contains("Athenian hoplites"));
    }

    @Test
    public void theTextOptionsChangeTheTextViewerAndTheChronology() {
        activity.setCurrentHistoryEntity(HistoryData.getEvent("Battle of Marathon"));
        activity.switchTo(ViewType.TEXTVIEWER);
        StandIns.idleFor(500);
        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the text option dialog", dialog);
        List<RadioGroup> groups = StandIns.findAll(dialog.getWindow().getDecorView(), RadioGroup.class);
        RadioGroup size = groups.get(groups.size() - 1);
        // The size group is the dialog's last radio group, and it is checked by the enum ordinal
        // plus one, here for LARGE.
        size.check(TextSizeType.LARGE.ordinal() + 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleFor(500);
        assertEquals(TextSizeType.LARGE, OptionHandler.getTextviewerOptions().getTextSize());
        // LARGE gives the text viewer a text zoom of 125 percent.
        assertEquals("the text view follows", 125, textViewerWebView().getSettings().getTextZoom());

        activity.switchTo(ViewType.CHRONOLOGY);
        StandIns.idleFor(300);
        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_settings);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second radio group sets the colour, again checked by the enum ordinal plus one, here
        // for NIGHT.
        StandIns.findAll(dialog.getWindow().getDecorView(), RadioGroup.class).get(1).check(TextColorType.NIGHT.ordinal() + 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleFor(500);
        ChronoWebView card = StandIns.findAll(activity.findViewById(R.id.chronologyview), ChronoWebView.class).get(0);
        // The card's HTML carries the NIGHT colour as a CSS color rule and keeps the LARGE zoom
        // set earlier in the test.
        assertTrue("the chronology follows: " + html(card), html(card).contains("color: " + TextViewerHelper.getHexTextColor(activity, TextColorType.NIGHT)));
        assertEquals(125, card.getSettings().getTextZoom());
    }

    @Test
    public void theSummaryEventsOfTheCurrentYearComeFromWikipedia() {
        SummaryEvent harbour = summaryEvent("harbour of");
        assertEquals(HistoryDate.REAL_WORLD_CURRENT_YEAR, harbour.getDate().getYear());
        assertTrue("in the chronology", HistoryData.getChronologyEvents().contains(harbour));
        // Shows the quick text for a summary event directly, without a gallery tap.
        activity.showSummaryQuickText(harbour);
        StandIns.idleFor(500);
        assertTrue(activity.isVisible());
        assertTrue("the quick text shows it", StandIns.webViewShows(activity.findViewById(R.id.coordinatorlayout), "harbour of"));
    }

    @Test
    public void withTheOnlineSourceTheChronologyAndTheTextViewerReadWikipedia() {
        activity.finish();
        // Set on the singleton after finish and before the restart, so that the new start runs
        // with the online source.
        AppProperties.getInstance().setSourceType(SourceType.ONLINE);
        // as a finished online download leaves the preferences
        ChronicaApplication.getInstance().getPreferenceService().saveLastOnlineUpdateDate(new Date(System.currentTimeMillis() + 3_600_000));
        // Restarts on the same installed content; the assert below confirms the start kept the
        // online source.
        start();
        assertEquals(SourceType.ONLINE, AppProperties.getInstance().getSourceType());

        activity.switchTo(ViewType.CHRONOLOGY);
        activity.quickSearchItemClicked(HistoryData.getEvent("Battle of Marathon"));
        // Longer waits here, because the cards fetch their texts from the Wikipedia server whose
        // URL StandIns set.
        StandIns.idleFor(1500);
        RecyclerView chronology = activity.findViewById(R.id.chronologyview);
        ChronoWebView marathonCard = null;
        String parthenon = null;
        for (ChronoWebView card : StandIns.findAll(chronology, ChronoWebView.class)) {
            // Maps each laid-out card back to its event through its index.
            String wikiId = HistoryData.getChronologyEvents().get(card.getIndex()).getWikiId();
            if (wikiId.equals("Battle of Marathon"))
                marathonCard = card;
            if (wikiId.equals("Parthenon"))
                parthenon = html(card);
        }
        assertTrue("online card: " + html(marathonCard), html(marathonCard).contains("took place in 490 BC"));
        // The Parthenon card holds only the no-text message.
        assertEquals("a page that Wikipedia lacks", "no text found.", parthenon);

        tap(marathonCard);
        StandIns.idleFor(1500);
        // Tapping the card opens the text viewer, which reads the online text as well.
        assertTrue("online text: " + html(textViewerWebView()), html(textViewerWebView()).contains("took place in 490 BC"));

        // Choosing Parthenon while the text viewer is shown loads the no-text message into it.
        activity.quickSearchItemClicked(HistoryData.getEvent("Parthenon"));
        StandIns.idleFor(1500);
        assertTrue("no text: " + html(textViewerWebView()), html(textViewerWebView()).contains("no text found."));
    }
}
