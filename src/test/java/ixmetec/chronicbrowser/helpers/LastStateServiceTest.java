/*
 * Drives the exit dialog of DialogService with a timeline bookmark and checks what
 * LastStateService keeps. The positive button saves the bookmark and finishes the activity, and a
 * fresh LastStateService reads back a TimelineBookmark with the same wiki id, vertical position
 * and year. The negative button keeps no state and leaves the activity running. A stored value
 * that is not valid JSON loads as null.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.bookmark.TimelineBookmark;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/** Ending the app keeps the view that was shown, and the next start reads it back. */
@RunWith(RobolectricTestRunner.class)
public class LastStateServiceTest {

    private final LastStateService lastStateService = new LastStateService();
    private Activity activity;
    private DialogService dialogService;

    @Before
    public void setUp() {
        AppProperties appProperties = AppProperties.getInstance();
        appProperties.resetProperties(AppType.MAP, "en");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialogService = new DialogService(activity, appProperties, new PreferenceService(appProperties), new VersionService(),
                ChronicaApplication.getInstance().getGoogleanalyticstracker(), lastStateService);
        // Saving null first clears any state left by earlier tests, so the negative case can
        // expect null.
        lastStateService.saveLastState(null);
    }

    private TimelineBookmark marathonBookmark() {
        // The negative year checks that a date before year 1 comes back unchanged.
        Event event = Event.setDateOnlyForTests(HistoryDate.from(-490, 9, 12));
        event.setWikiId("Battle_of_Marathon");
        event.setTitle("Battle of Marathon");
        // 120f is the vertical timeline position that the restore test reads back.
        return new TimelineBookmark(event, 120f);
    }

    private void answerExit(int button) {
        dialogService.exitChronica(marathonBookmark());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitKeepsTheShownViewAndTheNextStartRestoresItAsItWas() {
        answerExit(DialogInterface.BUTTON_POSITIVE);

        // The state is read by a new instance, not by the one the dialog used.
        Bookmark restored = new LastStateService().loadLastState();
        assertTrue(restored instanceof TimelineBookmark);
        TimelineBookmark timelineBookmark = (TimelineBookmark) restored;
        assertEquals("Battle_of_Marathon", timelineBookmark.getWikiId());
        assertEquals(120f, timelineBookmark.getTimelinePositionY(), 0f);
        assertEquals(-490, timelineBookmark.getHistoryDate().getYear());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notExitingKeepsNoState() {
        answerExit(DialogInterface.BUTTON_NEGATIVE);

        assertNull(lastStateService.loadLastState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnreadableStoredStateGivesNone() {
        // The key is LAST_STATE_KEY, then the app type, then the language, joined by underscores;
        // this matches MAP and "en" from setUp.
        PreferenceService.setPreferenceValue(LastStateService.LAST_STATE_KEY + "_" + AppType.MAP + "_en", "{not json");

        assertNull(lastStateService.loadLastState());
    }
}
