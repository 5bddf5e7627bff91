/*
 * Starts MainActivity on the installed MAP sample content and drives its quick search, its
 * handling of a full-text search result, its gallery images and its view switching. The Before
 * method starts fresh servers and installs content for each test. Outcomes are read from the
 * shared HistoryState and HistoryData statics and from views found by id. Waits run the main
 * looper until background loaders report back. The server's request log shows whether images came
 * from the installed pack or over HTTP.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.toolbar.ArrayAdapterSearchView;
import ixmetec.chronicbrowser.toolbar.HistoryEntityMarked;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The app started with the served content present: every view is filled from it, and its
 * searches take the user to the chosen event.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandIns standIns;
    private MainActivity mainActivity;

    @Before
    public void startWithContent() throws IOException, InterruptedException {
        standIns = StandIns.start();
        standIns.install(AppType.MAP);
        mainActivity = StandIns.startMainActivity().get();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void theQuickSearchMakesTheChosenEventCurrent() throws InterruptedException {
        Toolbar toolbar = mainActivity.findViewById(R.id.app_toolbar);
        ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        AutoCompleteTextView searchField = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        View yearField = mainActivity.findViewById(R.id.appbar_yearonly);

        // Opening the search action hides the year field in the toolbar; the field shows again
        // once an item is chosen.
        toolbar.getMenu().performIdentifierAction(R.id.app_bar_search, 0);
        assertEquals(View.INVISIBLE, yearField.getVisibility());
        searchField.setText("marathon");
        // Suggestions fill the adapter after the text is set, so the test waits for a non-empty
        // count before reading item 0.
        StandIns.waitFor("search suggestions", () -> searchField.getAdapter().getCount() > 0);
        HistoryEntity chosen = ((HistoryEntityMarked) searchField.getAdapter().getItem(0)).getHistoryEntity();
        // Calls the listener directly with position 0, the item read just above, in the same way
        // as a tap on the first suggestion.
        searchField.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("Battle of Marathon", chosen.getWikiId());
        assertEquals(chosen, HistoryState.getCurrentObject());
        // Choosing the event also moves the current date to its year: 490 BC is held as -490.
        assertEquals(-490, HistoryState.getDate().getYear());
        assertEquals(View.VISIBLE, yearField.getVisibility());
    }

    @Test
    public void aFullTextSearchResultForTheMapShowsItsEventOnTheMap() {
        // search() starts SearchActivity instead of searching in place. The test takes the started
        // intent and answers it as the search screen would.
        mainActivity.search();
        Intent searchIntent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        // The result code is an ActivityResultType ordinal, and the wikiid extra names the event,
        // in the same form that SearchActivity returns.
        shadowOf(mainActivity).receiveResult(searchIntent, ActivityResultType.SHOW_EVENT_ON_MAP.ordinal(),
                new Intent().putExtra("wikiid", "Battle of Marathon"));

        assertEquals("Battle of Marathon", HistoryState.getCurrentObject().getWikiId());
        ViewFlipper flipper = mainActivity.findViewById(R.id.history_view_flipper);
        // Flipper child indexes match the ViewType ordinals, so the world map must now be the
        // displayed child.
        assertEquals(ViewType.WORLDMAP.ordinal(), flipper.getDisplayedChild());
    }

    /** The current event's card in the gallery shows its coloured image, not a grey placeholder. */
    private static boolean currentEventsImageShows(RecyclerView gallery) {
        // Only cards that are laid out as children are checked, so the current event's card has to
        // be on screen.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View card = gallery.getChildAt(i);
            if (StandIns.texts(card).contains(HistoryState.getCurrentObject().getTitle())) {
                Drawable image = ((ImageView) card.findViewById(R.id.gallery_item_image)).getDrawable();
                // A drawable that is not a BitmapDrawable, or one with no bitmap, counts as not
                // shown.
                Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
                if (bitmap == null)
                    return false;
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                // Grey has equal channels, so the centre pixel counts as coloured when its
                // strongest and weakest channels differ by more than 30. For example, (200,120,80)
                // spreads 120 and passes, while (128,128,128) spreads 0 and fails.
                return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 30;
            }
        }
        return false;
    }

    @Test
    public void afterAnOnlineDownloadTheGalleryFetchesTheImagesFromTheServer() throws InterruptedException {
        // The Before method installed offline content. Finishing, then installing again with
        // online set to true, replaces it before a new start.
        mainActivity.finish();
        standIns.install(AppType.MAP, true);
        mainActivity = StandIns.startMainActivity().get();
        RecyclerView gallery = mainActivity.findViewById(R.id.recyclerview);
        StandIns.waitFor("the current event's image", () -> currentEventsImageShows(gallery));
        // With online content the gallery requests the images, so the server must have logged a
        // GET under /historyimages/.
        assertTrue(standIns.getServer().getRequests().stream().anyMatch(r -> r.startsWith("GET /historyimages/")));
    }

    @Test
    public void opensOnTheTimelineAndFillsGalleryChronologyAndTextFromTheContent() throws InterruptedException {
        MainActivity activity = mainActivity;
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        assertEquals(ViewType.TIMELINE.ordinal(), flipper.getDisplayedChild());
        // The sample timeline is expected to hold more than 20 events.
        assertTrue(HistoryData.getEventsIntimeline().size() > 20);

        RecyclerView gallery = activity.findViewById(R.id.recyclerview);
        // the timeline's events, with the summary labels between them
        assertTrue(gallery.getAdapter().getItemCount() >= HistoryData.getEventsIntimeline().size());
        // the strip shows the current event's card
        StandIns.waitFor("the current event's card", () -> StandIns.texts(gallery).contains(HistoryState.getCurrentObject().getTitle()));
        // with its image from the pack
        StandIns.waitFor("the current event's image", () -> currentEventsImageShows(gallery));
        // With offline content the images come from the installed pack, so no request for
        // historyimages may reach the server.
        assertTrue(standIns.getServer().getRequests().stream().noneMatch(r -> r.contains("historyimages")));

        activity.switchTo(ViewType.CHRONOLOGY);
        // Gives the switch's posted work time to run before the flipper and the adapter are read.
        StandIns.idleFor(300);
        assertEquals(ViewType.CHRONOLOGY.ordinal(), flipper.getDisplayedChild());
        RecyclerView chronology = activity.findViewById(R.id.chronologyview);
        assertEquals(HistoryData.getChronologyEvents().size(), chronology.getAdapter().getItemCount());
        assertTrue(chronology.getChildCount() > 0);

        // The entity is set before the switch so that the text viewer loads this event's text.
        activity.setCurrentHistoryEntity(HistoryData.getEvent("First Moon landing"));
        activity.switchTo(ViewType.TEXTVIEWER);
        StandIns.idleFor(1000);
        assertEquals(ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
        WebView text = StandIns.findAll(flipper.getChildAt(ViewType.TEXTVIEWER.ordinal()), WebView.class).get(0);
        // The HTML last passed to loadDataWithBaseURL, read through Robolectric's shadow.
        String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Moon"));
    }
}
