/*
 * Checks, under Robolectric, how a TimelinePositionHelper built from the configured zoom markers
 * maps dates to pixels, and how a change of density rescales that mapping, the grid lines of
 * TimelineGridCalculator and the labels of TimelineYearBarNew. Each test builds its own helpers,
 * but Layouts and the ZoomHandler singleton are process-wide. The set-up therefore measures the
 * screen and fixes the base width at 60 before each test, and the tear-down puts 60 back because
 * one test raises it to 120.
 */
package ixmetec.chronicbrowser.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridCalculator;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridLine;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.library.Layouts;

/**
 * The date to pixel mapping, the grid and the year bar labels under a change of density.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineDensityTest {

    /**
     * Process-wide properties singleton whose zoom markers seed every helper built here.
     */
    private final AppProperties appprop = AppProperties.getInstance();

    /**
     * Builds a new helper at the given density from the zoom markers loaded out of the properties.
     */
    private TimelinePositionHelper helper(TIMELINEDENSITY density) {
        return new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), density);
    }

    /**
     * Layouts is set up from the application's default display with no activity, before any test
     * builds a helper.
     */
    @Before
    public void measureScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Layouts.getInstance(null, ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(),
                app.getResources(), app.getPackageName(), "en");
        // the base width of a fresh start; a started MainActivity sets its own
        ZoomHandler.getInstance().setFbalkenbasisbreite(60);
    }

    /**
     * Undoes the 120 that the first test sets, so a later test in the same process starts from 60
     * again.
     */
    @After
    public void resetBaseWidth() {
        ZoomHandler.getInstance().setFbalkenbasisbreite(60);
    }

    @Test
    public void datesMapToPixelsAndBackAndTheDensityScalesTheDistances() {
        TimelinePositionHelper normal = helper(TIMELINEDENSITY.NORMAL);
        HistoryDate d1800 = new HistoryDate(1800, 1, 1);
        HistoryDate d1850 = new HistoryDate(1850, 1, 1);
        HistoryDate d1950 = new HistoryDate(1950, 1, 1);
        // The helper's first time sits at pixel 0, the origin that every x below is measured from.
        assertEquals(0, normal.getX(normal.getFirstTime().getHistoryDate()));
        // Recent history is wider than the same span earlier.
        assertTrue(normal.getX(d1950) - normal.getX(new HistoryDate(1900, 1, 1)) > normal.getX(d1850) - normal.getX(d1800));
        // Date to pixel to date keeps the year, both for an AD year and for -2000, a BC year.
        assertEquals(1850, normal.getHistoryDate(normal.getX(d1850)).getYear());
        assertEquals(-2000, normal.getHistoryDate(normal.getX(new HistoryDate(-2000, 1, 1))).getYear());

        // The window is centred on the date: from is its x minus half of 800, and to is 800
        // further on.
        FromToPixel screen = normal.getScreenBounds(d1850, 800);
        assertEquals(normal.getX(d1850) - 400, screen.getFrom());
        assertEquals(800, screen.getTo() - screen.getFrom());

        int normalSpan = normal.getX(d1950) - normal.getX(d1800);
        // Rebuilding the same helper at HIGH halves the pixels per year, so a span of 1000 pixels
        // becomes about 500, with 2 pixels of rounding slack.
        normal.rebuildTimelineZoommarkers(TIMELINEDENSITY.HIGH);
        int highSpan = normal.getX(d1950) - normal.getX(d1800);
        assertEquals(normalSpan / 2.0, highSpan, 2);

        // Doubling the base width from 60 to 120 cancels the halving of HIGH, so the 1800 to 1950
        // span is back at its NORMAL width.
        ZoomHandler.getInstance().setFbalkenbasisbreite(120);
        normal.rebuildTimelineZoommarkers(TIMELINEDENSITY.HIGH);
        assertEquals(normalSpan, normal.getX(d1950) - normal.getX(d1800), 2);
    }

    @Test
    public void gridLinesAndYearBarLabelsFollowTheDensity() {
        TimelinePositionHelper helper = helper(TIMELINEDENSITY.NORMAL);
        List<TimelineGridLine> lines = new TimelineGridCalculator(helper, appprop).generate();
        assertTrue(lines.size() > 10);
        for (int i = 1; i < lines.size(); i++) {
            int distance = helper.getX(lines.get(i).getHistoryDate()) - helper.getX(lines.get(i - 1).getHistoryDate());
            // At NORMAL density, neighbouring grid lines are never closer than 100 pixels.
            assertTrue(distance >= 100);
        }
        // A line from the middle of the list; because every x counts from the first time at 0, LOW
        // doubles it, for example 5000 becomes about 10000.
        TimelineGridLine line = lines.get(lines.size() / 2);
        int x = helper.getX(line.getHistoryDate());
        helper.rebuildTimelineZoommarkers(TIMELINEDENSITY.LOW);
        assertEquals(2 * x, helper.getX(line.getHistoryDate()), 2);

        DateFormatterService formatter = new DateFormatterService(RuntimeEnvironment.getApplication(), "en");
        // The bar starts on a NORMAL helper in an 800 by 600 view; recalculateLabels then swaps in
        // a HIGH helper, which yields fewer labels that still run strictly left to right.
        TimelineYearBarNew yearBar = new TimelineYearBarNew(helper(TIMELINEDENSITY.NORMAL), formatter,
                RuntimeEnvironment.getApplication().getResources(), new ViewSize(800, 600));
        List<YearBarLabel> normalLabels = yearBar.getYearBarLabels();
        yearBar.recalculateLabels(helper(TIMELINEDENSITY.HIGH));
        List<YearBarLabel> highLabels = yearBar.getYearBarLabels();
        assertTrue(highLabels.size() < normalLabels.size());
        for (int i = 1; i < highLabels.size(); i++)
            assertTrue(highLabels.get(i).getPosX() > highLabels.get(i - 1).getPosX());
    }
}
