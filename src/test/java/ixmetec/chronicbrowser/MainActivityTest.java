package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.stubs.ContentServer;
import ixmetec.chronicbrowser.stubs.WikipediaServer;
import ixmetec.chronicbrowser.toolbar.ArrayAdapterSearchView;
import ixmetec.chronicbrowser.toolbar.HistoryEntityMarked;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;

/** With content present, the searches of the started app take the user to the chosen event. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ContentServer server;
    private WikipediaServer wikipedia;
    private MainActivity mainActivity;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void startWithContent() throws IOException, InterruptedException {
        server = ContentServer.start(InstalledContent.sampleContent(), 0);
        System.setProperty(AppProperties.WEBFILES_URL_PROPERTY, "http://localhost:" + server.getPort() + "/");
        wikipedia = WikipediaServer.start(new File(WikipediaServer.PAGES), 0);
        System.setProperty(WikiFunctions.API_URL_PROPERTY, wikipedia.getApiUrl());
        InstalledContent.install(AppType.MAP);
        // the lists of a fresh process, which the data load empties and fills
        HistoryData.setEvents(new ArrayList<>());
        HistoryData.setEventsinTimeline(new ArrayList<>());
        HistoryData.setAlPhases(new ArrayList<>());
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> mainActivity.findViewById(R.id.history_view_flipper) != null);
    }

    @After
    public void tearDown() {
        server.stop();
        wikipedia.stop();
        System.clearProperty(AppProperties.WEBFILES_URL_PROPERTY);
        System.clearProperty(WikiFunctions.API_URL_PROPERTY);
    }

    @Test
    public void theQuickSearchMakesTheChosenEventCurrent() throws InterruptedException {
        Toolbar toolbar = mainActivity.findViewById(R.id.app_toolbar);
        ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        AutoCompleteTextView searchField = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        searchField.setText("marathon");
        waitFor(() -> searchField.getAdapter().getCount() > 0);
        HistoryEntity chosen = ((HistoryEntityMarked) searchField.getAdapter().getItem(0)).getHistoryEntity();
        searchField.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("Battle of Marathon", chosen.getWikiId());
        assertEquals(chosen, HistoryState.getCurrentObject());
        assertEquals(-490, HistoryState.getDate().getYear());
    }

    @Test
    public void aFullTextSearchResultForTheMapMakesItsEventCurrent() {
        mainActivity.search();
        Intent searchIntent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        shadowOf(mainActivity).receiveResult(searchIntent, ActivityResultType.SHOW_EVENT_ON_MAP.ordinal(),
                new Intent().putExtra("wikiid", "Battle of Marathon"));

        assertEquals("Battle of Marathon", HistoryState.getCurrentObject().getWikiId());
    }
}
