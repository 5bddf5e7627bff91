/*
 * Each test starts the main activity through the StandIns helpers and finds the timeline and
 * gallery views; after each test the app properties are reset to the build's app type in English
 * and the helpers are stopped. The tests drive the app by clicks, long clicks, dispatched touch
 * events and menu items. They then read the results from HistoryState and HistoryData, which the
 * timeline, the gallery, the date picker and the arranging code all update. Every hit test on the
 * timeline follows an offscreen draw.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.datepicker.datepicker.DatePickerDialog;
import ixmetec.chronicbrowser.datepicker.datepicker.HistoryDatePickerElement;
import ixmetec.chronicbrowser.gallery.GalleryView;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.options.TimelineOptions;
import ixmetec.chronicbrowser.timeline.TimelineViewNew;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.languageDialog.TestVersionStartDialog;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The timeline jobs, from the app's start on the served sample content: its buttons, taps,
 * gallery, density, date picker and arranging.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {

    private StandIns standIns;
    private MainActivity activity;
    private TimelineViewNew timeline;
    private GalleryView gallery;

    /**
     * Down time and event time are both the current uptime, with no meta state; the tests use it
     * for taps on the timeline and for releasing held buttons.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Before
    public void start() throws IOException {
        standIns = StandIns.start();
        standIns.install();
        activity = StandIns.startMainActivity().get();
        StandIns.idleFor(200);
        timeline = activity.findViewById(R.id.timelineview);
        gallery = activity.findViewById(R.id.recyclerview);
    }

    @After
    public void stop() {
        AppProperties.getInstance().resetProperties(VersionService.getAppType(), "en");
        standIns.stop();
    }

    private void draw() {
        // The view must already be laid out, because Bitmap.createBitmap throws on a width or
        // height of zero.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Gives -1 when the entity is not in the event list; the step tests compare these positions
     * rather than the entities.
     */
    private static int index(HistoryEntity entity) {
        return HistoryData.getEvents().indexOf(entity);
    }

    /** The first point, scanning the drawn timeline, where an event or phase is hit. */
    private Point findDrawnObject() {
        draw();
        // Scans rows from an eighth of the height down, below the y of 5 that the year bar taps
        // use, on a 4 pixel grid; on a 400 by 200 view that is up to 100 columns in each of 44
        // rows.
        for (int y = timeline.getHeight() / 8; y < timeline.getHeight(); y += 4)
            for (int x = 0; x < timeline.getWidth(); x += 4)
                if (timeline.getActiveDisplayedObject(x, y) != null)
                    return new Point(x, y);
        return null;
    }

    @Test
    // the rows of the sample content exceed the timeline's height only in landscape
    @Config(qualifiers = "land")
    public void buttonsScrollTheTimelineAndStepThroughTheEvents() {
        assertTrue("timeline laid out", timeline.getWidth() > 0 && timeline.getHeight() > 0);
        assertNotNull("the timeline draws the served phases and events", findDrawnObject());

        // Down must lower the rows' y position and up must return it to 0, the top; the 0.01 delta
        // absorbs float rounding.
        float top = timeline.getTimelinePositionY();
        activity.findViewById(R.id.action_down).performClick();
        StandIns.idleFor(600);
        assertTrue("down scrolls the rows up", timeline.getTimelinePositionY() < top);
        activity.findViewById(R.id.action_up).performClick();
        StandIns.idleFor(600);
        assertEquals("up scrolls back to the top", 0, timeline.getTimelinePositionY(), 0.01);

        // Both steps are checked by position in the event list: next must give a higher index than
        // before, and previous a lower index than after next.
        HistoryEntity before = HistoryState.getCurrentObject();
        View next = activity.findViewById(R.id.action_next_timeline);
        next.performClick();
        StandIns.idleFor(1000);
        HistoryEntity afterNext = HistoryState.getCurrentObject();
        assertNotNull("next sets the gallery's event", afterNext);
        assertNotEquals("next moves on", before, afterNext);
        assertTrue("next goes later", index(afterNext)
                > index(before));

        View previous = activity.findViewById(R.id.action_previous_timeline);
        previous.performClick();
        StandIns.idleFor(1000);
        assertTrue("previous goes back", index(HistoryState.getCurrentObject())
                < index(afterNext));
    }

    @Test
    public void holdingNextScrollsThroughTheEventsUntilReleased() {
        View next = activity.findViewById(R.id.action_next_timeline);
        int before = index(HistoryState.getCurrentObject());
        // The long click starts the repeating steps, and only the dispatched up event ends them.
        next.performLongClick();
        StandIns.runFor(500);
        next.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        StandIns.runFor(300);
        int held = index(HistoryState.getCurrentObject());
        // The hold must make more than one step, so from index 3 it must reach at least 5.
        assertTrue("the hold jumps on from " + before + " to " + held, held > before + 1);
        StandIns.runFor(300);
        assertEquals("the release stops it", held, index(HistoryState.getCurrentObject()));

        // the gallery's ends can come to its middle, so the hold reaches the last and the first event
        holdUntil(next, HistoryData.getEvents().size() - 1);
        holdUntil(activity.findViewById(R.id.action_previous_timeline), 0);
    }

    /**
     * Checks every 100 ms, for at most 150 rounds (about 15 seconds), before releasing; the final
     * assertion then needs the exact index, so both an overshoot and a timeout fail.
     */
    private void holdUntil(View button, int index) {
        button.performLongClick();
        for (int i = 0; i < 150 && index(HistoryState.getCurrentObject()) != index; i++)
            StandIns.runFor(100);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        StandIns.runFor(300);
        assertEquals(index, index(HistoryState.getCurrentObject()));
    }

    private int displayedView() {
        // The flipper's child index is compared with ViewType ordinals, so its children stand in
        // the order of ViewType.
        return ((ViewFlipper) activity.findViewById(R.id.history_view_flipper)).getDisplayedChild();
    }

    @Test
    public void tapsOnTheTimelineAndTheGalleryShowTheQuickTextThenTheArticle() {
        // timeline: a tap on an event or phase shows its quick text, a second tap its article
        Point point = findDrawnObject();
        assertNotNull("something drawn to tap", point);
        HistoryEntity tapped = timeline.getActiveDisplayedObject(point.x, point.y).getTimelineEntity();
        timeline.onSingleTapUp(touch(MotionEvent.ACTION_UP, point.x, point.y));
        StandIns.idleFor(300);
        assertSame("the tap selects", tapped, HistoryState.getSelectedObject());
        assertTrue("the tap shows the quick text", activity.isVisible());
        assertEquals(ViewType.TIMELINE.ordinal(), displayedView());
        // Redraws before the second tap at the same point, so the hit test uses the drawing as it
        // is after the first tap's selection.
        draw();
        timeline.onSingleTapUp(touch(MotionEvent.ACTION_UP, point.x, point.y));
        StandIns.idleFor(300);
        assertEquals("the second tap opens the article", ViewType.TEXTVIEWER.ordinal(), displayedView());

        // year bar: a tap right of the middle jumps to a later date
        activity.switchTo(ViewType.TIMELINE);
        StandIns.idleFor(300);
        draw();
        int year = HistoryState.getDate().getYear();
        // Taps 5 pixels from the right edge in the year bar; the date is read with no wait, so the
        // jump must happen within onSingleTapUp itself.
        timeline.onSingleTapUp(touch(MotionEvent.ACTION_UP, timeline.getWidth() - 5, 5));
        assertTrue("the year bar tap jumps later", HistoryState.getDate().getYear() > year);

        // gallery: scrolling it sets the timeline's event to the one in its middle
        gallery.scrollBy(300, 0);
        StandIns.idleFor(300);
        LinearLayoutManager layout = (LinearLayoutManager) gallery.getLayoutManager();
        // The middle of the visible range: with items 3 to 7 visible it is 5.
        int middle = (layout.findFirstVisibleItemPosition() + layout.findLastVisibleItemPosition()) / 2;
        assertSame("the gallery sets the timeline event", HistoryData.getEvent(middle), HistoryState.getCurrentObject());

        // gallery: a tap on an item shows its quick text, a second tap its article
        View item = gallery.getChildAt(1);
        int position = gallery.getChildAdapterPosition(item);
        item.findViewById(R.id.gallery_item_image).performClick();
        StandIns.idleFor(300);
        assertSame("the gallery tap selects", HistoryData.getEvent(position), HistoryState.getSelectedObject());
        assertTrue("the gallery tap shows the quick text", activity.isVisible());
        // Looks the item up again by adapter position, since the RecyclerView can rebind the
        // earlier child view to another position.
        gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_item_image).performClick();
        StandIns.idleFor(300);
        assertEquals("the second gallery tap opens the article", ViewType.TEXTVIEWER.ordinal(), displayedView());
    }

    private void chooseMenuItem(int id) {
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // Calls the activity's menu handler directly with the toolbar menu's item rather than
        // clicking the toolbar; the idle lets the chosen dialog show.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
        StandIns.idleFor(100);
    }

    /** The years that the year bar's right edge lies ahead of the current date. */
    private int yearsToTheRightEdge() {
        // Copies the date before the tap so that the restore below gets the value from before it.
        HistoryDate date = new HistoryDate(HistoryState.getDate());
        draw();
        timeline.onSingleTapUp(touch(MotionEvent.ACTION_UP, timeline.getWidth() - 1, 5));
        int years = HistoryState.getDate().getYear() - date.getYear();
        // Restores the old date so that both calls, before and after the density change, measure
        // from the same start.
        activity.setTimelineDate(date);
        return years;
    }

    /**
     * Collects the groups depth first, each group before its children, so the list follows the
     * layout order of the dialog's views.
     */
    private static List<RadioGroup> radioGroups(View v, List<RadioGroup> found) {
        if (v instanceof RadioGroup)
            found.add((RadioGroup) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                radioGroups(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    @Test
    public void theTimelineOptionDialogChangesTheDensityAndTheTimelineFollows() {
        int normalYears = yearsToTheRightEdge();
        chooseMenuItem(R.id.app_bar_menuitem_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("the timeline options show", dialog != null && dialog.isShowing());
        // phase size, text size, density
        RadioGroup density = radioGroups(dialog.getWindow().getDecorView(), new ArrayList<>()).get(2);
        ((RadioButton) density.getChildAt(TIMELINEDENSITY.HIGH.ordinal())).setChecked(true);
        // The density buttons stand in TIMELINEDENSITY order, so the child at HIGH's ordinal is
        // the high one; the positive button applies the choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleFor(100);

        // Both the stored option and the drawn timeline are checked, so a stored choice that the
        // timeline ignores still fails.
        assertEquals(TIMELINEDENSITY.HIGH, TimelineOptions.getTimelineDensity());
        // fewer pixels per year: the screen spans more years
        assertTrue("the timeline follows the density", yearsToTheRightEdge() > normalYears);
    }

    @Test
    public void theDatePickerMovesTheTimelineToTheChosenDate() {
        chooseMenuItem(R.id.app_bar_calendar);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("the date picker shows", picker instanceof DatePickerDialog && picker.isShowing());
        int year = HistoryState.getDate().getYear();

        // one notch of the century wheel
        HistoryDatePickerElement century = picker.findViewById(R.id.date_century);
        // The value is set and the change listener is then fired by hand with the old and new
        // values, both of which a swipe on the wheel would do.
        int old = century.getValue();
        century.setValue(old + 1);
        century.getOnValueChangedListener().onValueChange(century, old, old + 1);
        // (the gallery then follows and sets the timeline to its nearest event)
        assertEquals("the timeline moves by a century", 100, Math.abs(HistoryState.getDate().getYear() - year));

        // the ones wheel turned from 9 to 0 carries into the tens: year 9 becomes 10
        picker.dismiss();
        // The first picker is dismissed and year 9 is set before reopening, so the latest dialog
        // is a fresh picker built on that date.
        HistoryState.setDate(new HistoryDate(9, 1, 1));
        chooseMenuItem(R.id.app_bar_calendar);
        picker = ShadowDialog.getLatestDialog();
        HistoryDatePickerElement ones = picker.findViewById(R.id.date_year);
        // The listener gets the new value plus one as the old value; the checks then read the int
        // values of the ones and decade wheels.
        ones.setValue(ones.getValue() - 1);
        ones.getOnValueChangedListener().onValueChange(ones, ones.getValue() + 1, ones.getValue());
        assertEquals(0, ones.getIntValue());
        assertEquals(1, ((HistoryDatePickerElement) picker.findViewById(R.id.date_decade)).getIntValue());
    }

    @Test
    public void inTheTestVariantGroupsAreArrangedAndReported() {
        // the start dialog that a build of the test variant shows first
        new TestVersionStartDialog(activity, activity, AppProperties.getInstance()).showDialog();
        Dialog start = ShadowDialog.getLatestDialog();
        Spinner version = start.findViewById(R.id.versionSpinner);
        // The entry is picked by its text, and the loop does not stop, so the last entry with that
        // text is the one selected.
        for (int i = 0; i < version.getCount(); i++)
            if ("Production Test".equals(version.getItemAtPosition(i).toString()))
                version.setSelection(i);
        start.findViewById(R.id.arrangetimeline).performClick();
        // The timeline's events are emptied before OK so that the wait below can see the reload
        // fill them again.
        HistoryData.setEventsinTimeline(new ArrayList<>());
        start.findViewById(R.id.languageOk).performClick();
        StandIns.waitFor("the data", () -> !HistoryData.getEventsIntimeline().isEmpty());
        assertTrue(VersionService.isTestVersion());
        assertTrue(AppProperties.getInstance().getTimelineArrangerConfig().isArrangeTimeline());

        // Takes the first group that has another group at the next display order under the same
        // visual group order, so a shift down has a place to go.
        HistoryGroup group = null;
        for (HistoryGroup g : HistoryData.getHistoryGroups())
            if (group == null && HistoryData.getHistoryGroupOrder(g.getDisplayOrder() + 1, g.getVisualGroupOrder()) != null)
                group = g;
        assertNotNull("a group with one below it", group);
        int order = group.getDisplayOrder();
        ((ArrangeActivity) activity).shiftHistoryGroupDown(group.getHistoryGroupName());
        // The same group object's display order changes, so the shifts update the loaded groups in
        // place.
        assertEquals("the group moves down", order + 1, group.getDisplayOrder());
        ((ArrangeActivity) activity).shiftHistoryGroupUp(group.getHistoryGroupName());
        assertEquals("and back up", order, group.getDisplayOrder());

        ((ArrangeActivity) activity).sendGroupsChangedReport();
        // After the shift down and back up, the ACTION_SEND text must carry the group's original
        // order.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Single quotes in the names are doubled in the expected line, so a name a'b appears as
        // a''b.
        assertTrue("the report holds the group's order", mail.getStringExtra(Intent.EXTRA_TEXT).contains(
                "set displayorder = " + order + ", visualgroup = '" + group.getVisualGroupName().replace("'", "''")
                        + "' where groupname = '" + group.getHistoryGroupName().replace("'", "''") + "';"));
    }
}
