/*
 * Runs SearchActivity over the installed sample database and checks the result code and the wikiid
 * extra it finishes with. installContent installs through StandIns and then opens the database
 * services that the search reads. searchFor types the text and presses the start button.
 * chooseFirstResult clicks the first row and idles the main looper so that the click's handlers
 * and any dialog run.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/** The full-text search hands the chosen event back to MainActivity for the timeline or the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StandIns standIns;

    @Before
    public void setUp() throws IOException {
        standIns = StandIns.start();
        installContent(AppType.MAP);
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** The sample database in place and opened, as after a download. */
    private void installContent(AppType appType) {
        AppProperties appprop = standIns.install(appType);
        ChronicaApplication application = ChronicaApplication.getInstance();
        // No MainActivity is started in these tests, so the database services are opened directly,
        // with a MapEventManager built from the app's map options.
        application.initDatabaseServices(application, appprop,
                new MapEventManager(application.getResources(), ChronicaApplication.getOptionHandler().getMapOptions()));
    }

    private SearchActivity searchFor(String text) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        ((Button) activity.findViewById(R.id.search_start)).performClick();
        return activity;
    }

    private void chooseFirstResult(SearchActivity activity) {
        ListView results = activity.findViewById(R.id.search_results);
        // Fails here on an empty result list, before the click on row 0.
        assertTrue(results.getCount() > 0);
        results.performItemClick(results.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aResultWithAPlaceGoesToTheMapWhenTheMapIsChosen() {
        SearchActivity activity = searchFor("marathon");
        chooseFirstResult(activity);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In the MAP build a result with a place brings up a chooser, and item 1 is the one that
        // sends the event to the map.
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityResultType.SHOW_EVENT_ON_MAP.ordinal(), shadowOf(activity).getResultCode());
        assertEquals("Battle of Marathon", shadowOf(activity).getResultIntent().getStringExtra("wikiid"));
        // Handing back the result also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResultGoesToTheTimelineInABuildWithoutMap() throws IOException {
        // Reinstalls for the TIMELINE type. No chooser is clicked here, so the first result's
        // click alone sends the timeline result.
        installContent(AppType.TIMELINE);
        SearchActivity activity = searchFor("marathon");
        chooseFirstResult(activity);

        assertEquals(ActivityResultType.SHOW_EVENT_IN_TIMELINE.ordinal(), shadowOf(activity).getResultCode());
        assertEquals("Battle of Marathon", shadowOf(activity).getResultIntent().getStringExtra("wikiid"));
    }
}
