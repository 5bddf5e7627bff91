/*
 * Draws a TimelineViewNew into an 800 by 300 bitmap inside a Robolectric activity and checks where
 * its events are hit, how dragging scrolls the rows, and what taps select or open. The set-up
 * fills the process-wide HistoryData with one group, ten phases and three events, and arranges
 * them into rows with TimelineArrangerService. It then caches a small bitmap for each event, sets
 * the current date to 1595, and builds, measures, lays out and draws the view. expectedPosition
 * recomputes an event's screen point from the view's helper, its scroll offset and the layout
 * sizes. The tests draw again after they rebuild the density or scroll and before they hit the
 * view.
 */
package ixmetec.chronicbrowser.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.EventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.PhaseSpaceCalculator;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerService;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.library.Layouts;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewNewTest {

    /**
     * The size used for measuring, layout and the drawing bitmap; expectedPosition also uses WIDTH
     * as the screen window around the current date.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 300;

    /**
     * The screen that hosts the timeline; it records the quick text and the article requests.
     */
    public static class HostActivity extends Activity implements InteractActivityNew, QuickTextViewerInterface {
        /**
         * The entity last given to showWikiQuickText; isVisible reports the viewer as shown while
         * this is not null.
         */
        HistoryEntity quickText;
        /**
         * Counts the calls to showCurrentSelectedEntityInTextviewer, which is the request to open
         * an article.
         */
        int articlesShown;

        @Override public void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event) { quickText = historyEntity; }
        @Override public boolean isVisible() { return quickText != null; }
        @Override public void hideQuickTextViewer() { quickText = null; }
        @Override public void showCurrentSelectedEntityInTextviewer() { articlesShown++; }
        /**
         * Passes the date on to HistoryState, the same place expectedPosition reads the current
         * date from.
         */
        @Override public void setTimelineDate(HistoryDate date) { HistoryState.setDate(date); }
        @Override public boolean isLoading() { return false; }
        @Override public Context getContext() { return this; }
        @Override public void showSummaryQuickText(HistoryEntity summaryEntity) { }
        @Override public void setQuickTextViewerLoading(boolean isActive) { }
        @Override public void receiveWikitextForQuickTextViewer(WikiText wikiText) { }
        @Override public void switchTo(ViewType viewType) { }
        @Override public void chronologyLinkSelected(HistoryEntity historyEntity) { }
        @Override public void eventClickedOnMap() { }
        @Override public void galleryItemClicked(int position) { }
        @Override public void galleryLeft(int distance) { }
        @Override public void galleryRight(int distance) { }
        @Override public void galleryOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { }
        @Override public Bookmark getCurrentViewAsBookmark() { return null; }
        @Override public String getFocusedWikiIdOnMap() { return null; }
        @Override public MapPosition getMapPosition() { return null; }
        @Override public TextViewerProps getTextViewerProps() { return null; }
        @Override public float getTimelinePositionY() { return 0; }
        @Override public void invalidate() { }
        @Override public void nextWorldMapEvent() { }
        @Override public void previousWorldMapEvent() { }
        @Override public void quickSearchClicked() { }
        @Override public void quickSearchItemClicked(HistoryEntity historyEntity) { }
        @Override public void refreshChronology() { }
        @Override public void refreshTextViewerText() { }
        @Override public void setCurrentHistoryEntity(HistoryEntity historyEntity) { }
        @Override public void setTimelineEventFromGallery(Event event) { }
        @Override public void setToNearestYear(HistoryDate date) { }
        @Override public void showArticleActualGalleryIndex() { }
        @Override public void showPurchaseAlertBox() { }
        @Override public void showSearchDialog() { }
        @Override public void showViewFromBookmark(Bookmark bookmark) { }
        @Override public void timelineScrollDown(float fPerc) { }
        @Override public void timelineScrollUp(float fPerc) { }
        @Override public void timelineTouchDown() { }
        @Override public void updateToolbar() { }
    }

    private HostActivity activity;
    private TimelinePositionHelper helper;
    private TimelineViewNew view;
    private Layouts layouts;

    /**
     * A phase of the group Spain running from January 1 of from to January 1 of to, with its id
     * also used as its wiki id.
     */
    private static Phase phase(String id, int from, int to) {
        Phase phase = Phase.forArrangeTest(id, "Spain", new HistoryDate(from, 1, 1), new HistoryDate(to, 1, 1));
        phase.setWikiId(id);
        return phase;
    }

    /**
     * An event of the group Spain dated June 1 of the year, with the id as both its wiki id and
     * its title, and an empty phase name.
     */
    private static Event event(String id, int year) {
        Event event = Event.setDateOnlyForTests(new HistoryDate(year, 6, 1));
        event.setWikiId(id);
        event.setTitle(id);
        event.setGroupName("Spain");
        event.setPhase("");
        return event;
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before its window manager
        // and resources are read.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        layouts = Layouts.getInstance(activity, activity.getWindowManager().getDefaultDisplay(), activity.getResources(),
                activity.getPackageName(), "en");
        AppProperties appprop = AppProperties.getInstance();

        // Ten overlapping phases fill rows 0 to 9, taller than the view; the events before them go to row 1.
        List<Phase> phases = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            phases.add(phase("Phase" + i, 1600 + i, 1650));
        HistoryData.setHistoryGroups(new ArrayList<>(Arrays.asList(new HistoryGroup("Spain", "europe", 1, 1))));
        HistoryData.setAlPhases(phases);
        // All three events fall between 1588 and 1598, before the first phase begins in 1600.
        List<Event> events = new ArrayList<>(Arrays.asList(event("Ivry", 1590), event("Armada", 1588), event("Nantes", 1598)));
        HistoryData.setEvents(events);
        // Both lists hold the same Event objects, so the rows the arranger assigns are the ones
        // HistoryData.getEvent later returns.
        HistoryData.setEventsinTimeline(new ArrayList<>(events));
        // This helper serves only the arrangement; the view gets its own helper, also at NORMAL
        // density.
        TimelinePositionHelper arranging = new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TIMELINEDENSITY.NORMAL);
        new TimelineArrangerService(new PhaseSpaceCalculator(arranging, appprop.getTimelineArrangerConfig()),
                new EventSpaceCalculator(arranging, appprop.getTimelineArrangerConfig()), arranging).arrangeTimeLine(null);
        ImageFetcher.getInstance(appprop);
        // Each event gets a 20 by 20 bitmap in the timeline events cache, keyed by its wiki id.
        for (Event event : events)
            BitmapCacher.getInstance().addBitmap(CACHECONTENT.TIMELINEEVENTS, event.getWikiId(),
                    Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

        // 1595 becomes the centre of the screen window, and with nothing selected the first tap on
        // an event selects it.
        HistoryState.setDate(new HistoryDate(1595, 1, 1));
        HistoryState.setSelectedObject(null);
        helper = new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TIMELINEDENSITY.NORMAL);
        view = new TimelineViewNew(activity, ChronicaApplication.getOptionHandler(), helper,
                ChronicaApplication.getInstance().getVersionService(), new DateFormatterService(activity, "en"), null);
        // EXACTLY specs fix the view at 800 by 300, and layout at the origin makes view
        // coordinates match bitmap coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
        draw();
    }

    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Where the event should be on screen: its date's pixel, relative to the window around the
     * current date, and the lower edge of its row.
     */
    private Point expectedPosition(Event event) {
        // A WIDTH-pixel window centred on the current date; subtracting its from turns a timeline
        // x into a view x, so for a date at x 10000 from is 9600 and an event at 9700 shows at
        // 100.
        FromToPixel screen = helper.getScreenBounds(HistoryState.getDate(), WIDTH);
        float yearBarHeight = activity.getResources().getDimension(R.dimen.year_bar_height);
        float phaseHeight = layouts.getPhaseHeight();
        int imageSize = (int) (phaseHeight * 1.4f);
        // Year bar height, then the scroll offset, then the lower edge of the event's row (row + 1
        // phase heights), then up by half the image, which is 1.4 phase heights. With a year bar
        // of 30, an offset of 0, a phase height of 20 and row 1, the image is 28 and y = 30 + 40 -
        // 14 = 56.
        float y = yearBarHeight + view.getTimelinePositionY() + phaseHeight * (event.getDisplayRow() + 1) - imageSize / 2f;
        return new Point(helper.getX(event.getEventDate()) - screen.getFrom(), (int) y);
    }

    /**
     * Asks the view which drawn object lies under the point.
     */
    private DisplayedObject hit(Point point) {
        return view.getActiveDisplayedObject(point.x, point.y);
    }

    /**
     * A single-pointer event with the same down and event time and no meta state.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void eventsStandAtTheirDatesAndFollowTheDensity() {
        Event armada = HistoryData.getEvent("Armada");
        Point normal = expectedPosition(armada);
        // At NORMAL density the computed point hits Armada itself.
        assertSame(armada, hit(normal).getTimelineEntity());

        // rebuild changes the density of the view's helper, which is the same helper
        // expectedPosition reads, so the expected point moves with it.
        view.rebuild(TIMELINEDENSITY.HIGH);
        draw();
        Point high = expectedPosition(armada);
        // Half the pixels per year: the event moves halfway towards the centre of the view.
        assertEquals(WIDTH / 2 + (normal.x - WIDTH / 2) / 2.0, high.x, 2);
        assertSame(armada, hit(high).getTimelineEntity());
    }

    @Test
    public void draggingScrollsTheRowsUpAndDownWithinTheirLimits() {
        Event nantes = HistoryData.getEvent("Nantes");
        float top = view.getTimelinePositionY();
        // Down at y 250 and a move to 210 drag the rows up by 40, and the offset follows to within
        // 1 pixel.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 250));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 210));
        assertEquals(top - 40, view.getTimelinePositionY(), 1);
        draw();
        // Once drawn, the new offset is part of expectedPosition, so Nantes is hit where it now
        // stands.
        assertSame(nantes, hit(expectedPosition(nantes)).getTimelineEntity());

        // Dragging down stops at the resting top position.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 290));
        // Moving from 210 to 290 would shift the rows 80 down, 40 past where they started, but the
        // offset stops at top.
        assertEquals(top, view.getTimelinePositionY(), 0.01);
    }

    @Test
    public void aTapSelectsTheEventAndASecondTapOpensItsArticle() {
        Event ivry = HistoryData.getEvent("Ivry");
        Point point = expectedPosition(ivry);
        // An up event at the event's point, used for both taps.
        MotionEvent tap = touch(MotionEvent.ACTION_UP, point.x, point.y);

        // The first tap on an unselected event makes it HistoryState's selection and hands it to
        // the host as quick text, but opens no article.
        view.onSingleTapUp(tap);
        assertSame(ivry, HistoryState.getSelectedObject());
        assertSame(ivry, activity.quickText);
        assertEquals(0, activity.articlesShown);

        draw();
        // The same point on the event that is now selected asks the host for its article, exactly
        // once.
        view.onSingleTapUp(tap);
        assertEquals(1, activity.articlesShown);

        // A tap on empty space clears the selection.
        view.onSingleTapUp(touch(MotionEvent.ACTION_UP, 5, HEIGHT - 5));
        assertNull(HistoryState.getSelectedObject());
    }
}
