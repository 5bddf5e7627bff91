package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import ixmetec.chronicbrowser.stubs.SampleContent;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/** The full-text search hands the chosen event back to MainActivity for the timeline or the map. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static File content;

    /** Written once for all tests; it needs Android's SQLite, so it runs inside a test. */
    private static void generateContent() throws IOException {
        if (content == null) {
            content = Files.createTempDirectory("content").toFile();
            SampleContent.generate(content);
        }
    }

    /** Puts the sample database where the app keeps its content and opens it, as after a download. */
    @Before
    public void setUp() throws IOException {
        generateContent();
        installContent(AppType.MAP);
    }

    private void installContent(AppType appType) throws IOException {
        AppProperties appprop = AppProperties.getInstance();
        appprop.resetProperties(appType, "en");
        File database = new File(appprop.getDatabasePath() + appprop.getDatabaseName());
        database.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(content, "en/" + SampleContent.DATABASE_ZIP).toPath()))) {
            zip.getNextEntry();
            Files.copy(zip, database.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        ChronicaApplication application = ChronicaApplication.getInstance();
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
        assertTrue(results.getCount() > 0);
        results.performItemClick(results.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aResultWithAPlaceGoesToTheMapWhenTheMapIsChosen() {
        SearchActivity activity = searchFor("marathon");
        chooseFirstResult(activity);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityResultType.SHOW_EVENT_ON_MAP.ordinal(), shadowOf(activity).getResultCode());
        assertEquals("Battle of Marathon", shadowOf(activity).getResultIntent().getStringExtra("wikiid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResultGoesToTheTimelineInABuildWithoutMap() throws IOException {
        installContent(AppType.TIMELINE);
        SearchActivity activity = searchFor("marathon");
        chooseFirstResult(activity);

        assertEquals(ActivityResultType.SHOW_EVENT_IN_TIMELINE.ordinal(), shadowOf(activity).getResultCode());
        assertEquals("Battle of Marathon", shadowOf(activity).getResultIntent().getStringExtra("wikiid"));
    }
}
