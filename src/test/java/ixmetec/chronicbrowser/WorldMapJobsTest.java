/*
 * Each test starts the main activity through the StandIns helpers, selects the tab whose custom
 * view reports the world map, and keeps an offscreen bitmap the size of the map view. A test sets
 * a date and a map centre, and drawLoaded draws until the background loading settles. The test
 * then checks either the bitmap's pixels or what HistoryState holds after button presses and taps.
 * Native graphics mode makes Robolectric render real pixels, which the colour checks rely on. Two
 * tests change a map option and restore it themselves.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import org.robolectric.shadows.ShadowDialog;
import ixmetec.chronicbrowser.model.Theme;
import android.widget.ViewFlipper;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.stream.Collectors;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.toolbar.CustomTabLayoutView;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.ScaleHelper;
import ixmetec.chronicbrowser.worldmap.Site;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEvent;
import ixmetec.chronicbrowser.worldmap.WorldMapNew;

/** The world map jobs of the full build, from the app's start on the served sample content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapJobsTest {

    private StandIns standIns;
    private MainActivity activity;
    private WorldMapNew worldMap;
    private Canvas canvas;
    private Bitmap bitmap;

    @Before
    public void startOnTheMap() throws IOException {
        standIns = StandIns.start();
        standIns.install();
        activity = StandIns.startMainActivity().get();
        TabLayout tabs = activity.findViewById(R.id.myTabLayout);
        // The loop does not stop at the first match; it selects each tab whose custom view reports
        // the world map.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (((CustomTabLayoutView) tabs.getTabAt(i).getCustomView()).getViewType() == ViewType.WORLDMAP)
                tabs.getTabAt(i).select();
        StandIns.idleFor(300);
        worldMap = activity.findViewById(R.id.worldmapview);
        // Made after the idle, once the map view is laid out, because a zero size would make
        // createBitmap throw.
        bitmap = Bitmap.createBitmap(worldMap.getWidth(), worldMap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** Draws, and lets the background loading load what the drawing missed. */
    private void drawLoaded() {
        // Each round waits up to 5 seconds of wall time while MapData's loading task runs, so the
        // whole call ends within about 20 seconds, and a task still running at the bound is not
        // reported.
        for (int i = 0; i < 4; i++) {
            worldMap.draw(canvas);
            long end = System.currentTimeMillis() + 5000;
            while (MapData.getInstance().isbLoadMapObjectsTaskrunning() && System.currentTimeMillis() < end)
                StandIns.idleFor(20);
        }
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down and the up come at the same point, 50 ms apart by event time, and are followed
        // by a 200 ms idle.
        worldMap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        worldMap.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        StandIns.idleFor(200);
    }

    private void press(int button, int action) {
        long now = SystemClock.uptimeMillis();
        // Sends a single event at (5, 5) in the button's own coordinates, so a test can send a
        // down without an up.
        activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private static boolean isRed(int rgb) {
        // The red channel must exceed the blue channel (the low byte) by more than 40: 0xC03020
        // has red 192 and blue 32, and 192 > 72, so it counts.
        return ((rgb >> 16) & 0xFF) > (rgb & 0xFF) + 40;
    }

    private int[] pixels() {
        // The copy is row-major, so the pixel at (x, y) sits at index y times width plus x.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private int centrePixel() {
        // Alpha is masked off, leaving the RGB value that isRed reads.
        return bitmap.getPixel(worldMap.getWidth() / 2, worldMap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void theMapTabDrawsCountriesSitesAndEventsOfTheChosenDate() {
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        assertEquals(ViewType.WORLDMAP.ordinal(), flipper.getDisplayedChild());
        activity.setDate(new HistoryDate(100, 1, 1));
        worldMap.setLatLong(40f, 0f);
        drawLoaded();
        assertEquals("roman_empire_area", worldMap.getFocusedMapDef().getsID());
        assertTrue("the Roman Empire's red fill", isRed(centrePixel()));
        activity.setDate(new HistoryDate(1900, 1, 1));
        drawLoaded();
        assertEquals("no country in Spain in 1900", null, worldMap.getFocusedMapDef());

        // Alexandria and the events of the time
        activity.setDate(new HistoryDate(100, 1, 1));
        worldMap.setLatLong(26f, 32.5f);
        drawLoaded();
        assertTrue("events of the sample content", MapData.getInstance().getMapEvents().size() > 0);
        assertTrue("sites of the sample content", MapData.getInstance().getMapSites().size() == 5);

        // the Nile, drawn with the geo option only
        int[] withRivers = pixels();
        ChronicaApplication.getOptionHandler().getMapOptions().setShowGeo(false);
        drawLoaded();
        int[] without = pixels();
        ChronicaApplication.getOptionHandler().getMapOptions().setShowGeo(true);
        int river = 0;
        // Counts pixels that differ and whose blue byte is higher with geo on.
        for (int i = 0; i < without.length; i++)
            if (withRivers[i] != without[i] && (withRivers[i] & 0xFF) > (without[i] & 0xFF))
                river++;
        assertTrue("blue river pixels: " + river, river > 100);
    }

    @Test
    public void zoomButtonsStepAndStopAtTheirLimits() {
        float scale = worldMap.getMapPosition().getScale();
        press(R.id.action_zoom_in, MotionEvent.ACTION_DOWN);
        press(R.id.action_zoom_in, MotionEvent.ACTION_UP);
        // One press multiplies the scale by 1.1, for example from 2 to 2.2.
        assertEquals(scale * 1.1f, worldMap.getMapPosition().getScale(), 0.001f);
        // Once the scale is capped at 12 the condition keeps holding, so the loop runs all 40
        // downs; the extra down after it must still leave exactly 12.
        for (int i = 0; i < 40 && worldMap.getMapPosition().getScale() <= 12f; i++)
            press(R.id.action_zoom_in, MotionEvent.ACTION_DOWN);
        press(R.id.action_zoom_in, MotionEvent.ACTION_DOWN);
        assertEquals(12f, worldMap.getMapPosition().getScale(), 0f);
        // Zoom out goes through performClick; once the scale sits at 1 this loop also runs all 40
        // clicks, and the extra click must leave the scale at 1.
        for (int i = 0; i < 40 && worldMap.getMapPosition().getScale() >= 1f; i++)
            activity.findViewById(R.id.action_zoom_out).performClick();
        activity.findViewById(R.id.action_zoom_out).performClick();
        assertEquals(1f, worldMap.getMapPosition().getScale(), 0f);
    }

    @Test
    public void previousAndNextButtonsGoToTheNeighbouringMapChanges() {
        // the Frankish Empire, from 800, on screen
        activity.setDate(new HistoryDate(800, 6, 1));
        worldMap.setLatLong(48f, 5f);
        // Drawing at 800 loads that area's map objects before the date is set back to 799 for
        // next.
        drawLoaded();
        activity.setDate(new HistoryDate(799, 3, 1));
        activity.findViewById(R.id.action_next_worldmap).performClick();
        // Next from 799 must land on the map change at 800 and make the Frankish Empire's map
        // definition the current object.
        assertEquals(800, HistoryState.getDate().getYear());
        assertEquals("frankish_empire_area", ((MapDef) HistoryState.getCurrentObject()).getsID());
        // far from any map change, the round decade comes first
        activity.setDate(new HistoryDate(803, 3, 1));
        activity.findViewById(R.id.action_previous_worldmap).performClick();
        assertEquals(800, HistoryState.getDate().getYear());
    }

    @Test
    public void inTheTestVariantTheLabelsCarryTheirEditMarkers() {
        // the Roman Empire's label in the middle
        activity.setDate(new HistoryDate(100, 1, 1));
        worldMap.setLatLong(41f, 15.5f);
        drawLoaded();
        int[] plain = pixels();
        AppProperties.getInstance().resetProperties(AppType.MAP_TEST, "en");
        drawLoaded();
        int[] edit = pixels();
        int marker = 0;
        // Counts pixels whose red minus green grew by more than 40 after the switch to MAP_TEST:
        // plain red 200 and green 180 give 20, edit red 220 and green 60 give 160, which is above
        // 60, so that pixel counts.
        for (int i = 0; i < plain.length; i++)
            if (Color.red(edit[i]) - Color.green(edit[i]) > Color.red(plain[i]) - Color.green(plain[i]) + 40)
                marker++;
        assertTrue("red marker pixels: " + marker, marker > 20);
    }

    @Test
    public void holdingNextStepsThroughTheMapEventsUntilReleased() {
        activity.setDate(new HistoryDate(100, 1, 1));
        View next = activity.findViewById(R.id.action_next_worldmap);
        next.performLongClick();
        StandIns.runFor(500);
        long now = SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        StandIns.runFor(300);
        HistoryDate held = HistoryState.getDate();
        assertTrue("the hold moves on from 100 to " + held.getYear(), held.getYear() > 100);
        // A further 300 ms that leaves the date equal to the held one shows that the stepping
        // stopped.
        StandIns.runFor(300);
        assertEquals("the release stops it", held, HistoryState.getDate());
    }

    @Test
    public void aTapOnACountryShowsItsQuickTextAndASecondTapItsArticle() {
        activity.setDate(new HistoryDate(100, 1, 1));
        worldMap.setLatLong(40f, 0f);
        drawLoaded();
        tap(worldMap.getWidth() / 2f, worldMap.getHeight() / 2f);
        assertEquals("roman_empire", ((Theme) HistoryState.getSelectedObject()).getThemeName());
        // Joins the text of each shown TextView with newlines; the joined text is also the failure
        // message, so a failure shows what was on screen.
        String shown = StandIns.findAll(activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(View::isShown).map(t -> t.getText().toString()).collect(Collectors.joining("\n"));
        assertTrue(shown, shown.contains("Roman Empire"));
        tap(worldMap.getWidth() / 2f, worldMap.getHeight() / 2f);
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        assertEquals(ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
    }

    @Test
    public void aTapOnAnEventLabelOrASiteSelectsIt() {
        // the current event, in the middle
        activity.setDate(new HistoryDate(100, 1, 1));
        drawLoaded();
        // Finds the map event for the current event through MapData's index, then centres the map
        // on its latitude and longitude.
        MapEvent shown = MapData.getInstance().getMapEvents().get(MapData.getEventIndex((Event) HistoryState.getCurrentObject()));
        worldMap.setLatLong(shown.getEvent().getFlat(), shown.getEvent().getFlong());
        // The redraw after the move updates the label's screen rectangle before its centre is
        // tapped.
        drawLoaded();
        Rect label = shown.getEventLabel().getScreenLabelRect();
        tap(label.centerX(), label.centerY());
        assertSame(shown.getEvent(), HistoryState.getSelectedObject());
        StandIns.waitFor("its quick text", activity::isVisible);
        // Hides the quick text so that the site tap starts without it.
        activity.hideQuickTextViewer();

        // sites take taps from scale 8 on; Alexandria's label stands above it
        worldMap.setScale(9f);
        worldMap.setLatLong(31.2f, 29.92f);
        drawLoaded();
        Site alexandria = MapData.getFirstSiteByWikiId("Alexandria");
        // The tap goes one pixel above a line two thirds of the scaled text height above the
        // centre: a view 800 high, text 30 high and a factor of 1.5 give 400 - 30, so the line is
        // at y 370 and the tap at 369.
        float baseline = worldMap.getHeight() / 2f - alexandria.getTextSizePixel().getHeight() * ScaleHelper.getNewScaledSiteFactor(9f) * 2 / 3;
        tap(worldMap.getWidth() / 2f, baseline - 1);
        assertEquals("Alexandria", ((Site) HistoryState.getSelectedObject()).getSiteName());
        StandIns.waitFor("the site's quick text",
                () -> StandIns.webViewShows(activity.findViewById(R.id.coordinatorlayout), "founded by Alexander"));
        // a second tap on the chosen site opens its article
        tap(worldMap.getWidth() / 2f, baseline - 1);
        assertEquals(ViewType.TEXTVIEWER.ordinal(), ((ViewFlipper) activity.findViewById(R.id.history_view_flipper)).getDisplayedChild());
    }

    @Test
    public void theMapOptionDialogHidesTheCountries() {
        activity.setDate(new HistoryDate(100, 1, 1));
        worldMap.setLatLong(40f, 0f);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.app_bar_menuitem_settings));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third CheckBox that StandIns.findAll returns from the dialog is the countries
        // option, and it must start checked.
        CheckBox countries = StandIns.findAll(dialog.getWindow().getDecorView(), CheckBox.class).get(2);
        assertTrue(countries.isChecked());
        countries.setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleFor(100);
        drawLoaded();
        assertTrue("no country fill", !isRed(centrePixel()));
        // Restores the countries option and saves the options, so the stored state shows countries
        // again.
        ChronicaApplication.getOptionHandler().getMapOptions().setShowCountries(true);
        ChronicaApplication.getOptionHandler().saveOptions();
    }
}
