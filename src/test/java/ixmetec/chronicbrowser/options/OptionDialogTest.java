/*
 * Opens each option dialog in a Robolectric activity, toggles controls found by their visible
 * text, and presses OK or Cancel. OK should write to the shared OptionHandler and its static
 * option holders and call the post-process callback once. Cancel should leave the option unchanged
 * and make no call. The map test also builds a new OptionHandler to see the choice read back from
 * storage. Each dialog is fetched as ShadowAlertDialog's latest dialog right after showDialog.
 */
package ixmetec.chronicbrowser.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.version.AppType;

/** The option dialogs change the options that the map, the timeline and the texts read. */
@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {

    private Activity activity;
    /**
     * Counts calls of the lambda given to MapOptionDialog; JUnit creates a new test instance per
     * test, so it starts at zero.
     */
    private int postProcessCalls;

    @Before
    public void setUp() {
        AppProperties.getInstance().resetProperties(AppType.MAP, "en");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Throws NullPointerException when no view shows the text, and ClassCastException when the
     * match is not a CompoundButton; either one fails the test.
     */
    static void click(View root, String text) {
        View view = find(root, text);
        ((CompoundButton) view).performClick();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null.
     */
    static View find(View view, String text) {
        // contentEquals compares against the CharSequence from getText, which need not be a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void okStoresTheMapLayersAndLabelSizeAndTellsTheMap() {
        OptionHandler optionHandler = ChronicaApplication.getOptionHandler();
        new MapOptionDialog(activity, () -> postProcessCalls++, optionHandler).showDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();

        // Afterwards Cities is expected off and Borders, which is not touched, still on.
        click(content, "Cities");
        click(content, "Large");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything that OK posted before the asserts read the options.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(optionHandler.getMapOptions().isShowCities());
        assertTrue(optionHandler.getMapOptions().isShowBorders());
        assertEquals(TextSizeType.LARGE, optionHandler.getMapOptions().getEventLabelTextSize());
        // OK calls the lambda exactly once.
        assertEquals(1, postProcessCalls);
        // stored: a new start reads them again
        assertFalse(new OptionHandler(activity).getMapOptions().isShowCities());
    }

    @Test
    public void cancelLeavesTheMapOptions() {
        // A fresh handler reads the stored map options; cities keeps the value to compare with
        // after Cancel.
        OptionHandler optionHandler = new OptionHandler(activity);
        boolean cities = optionHandler.getMapOptions().isShowCities();
        new MapOptionDialog(activity, () -> postProcessCalls++, optionHandler).showDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "Cities");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cities, optionHandler.getMapOptions().isShowCities());
        assertEquals(0, postProcessCalls);
    }

    @Test
    public void okStoresTheTimelineOptionsAndRebuildsTheTimeline() {
        // PostProcessActivity implements OptionDialogPostProcess, so OK shows up in its own
        // postProcessCalls counter.
        PostProcessActivity timelineActivity = Robolectric.buildActivity(PostProcessActivity.class).setup().get();
        new TimelineOptionDialog(timelineActivity, ChronicaApplication.getOptionHandler()).showDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();

        // The test expects the control labelled 5 to give a phase size of 4.
        click(content, "5");
        click(content, "High");
        // This toggle is expected to turn the quick text off.
        click(content, "Show the quick text");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The timeline choices are read from static holders, not from the handler instance.
        assertEquals(4, TimelineOptions.getPhaseSize());
        assertEquals(TIMELINEDENSITY.HIGH, TimelineOptions.getTimelineDensity());
        assertFalse(OptionHandler.isShowQuicktext());
        assertEquals(1, timelineActivity.postProcessCalls);
    }

    @Test
    public void okStoresTheTextOptions() {
        PostProcessActivity textActivity = Robolectric.buildActivity(PostProcessActivity.class).setup().get();
        ViewState viewState = new ViewState();
        // The dialog receives a view state whose view type is the text viewer.
        viewState.setViewType(ViewType.TEXTVIEWER);
        // textActivity is passed twice: as the activity and as the object told about OK, whose
        // count is checked below.
        new TextViewerOptionDialog(textActivity, ChronicaApplication.getOptionHandler(), new FontManager(textActivity),
                textActivity, textActivity.getResources()).showDialog(viewState);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();

        click(content, FontManager.SANS);
        click(content, "Night");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextViewerOptions textViewerOptions = OptionHandler.getTextviewerOptions();
        assertEquals(FontManager.SANS, textViewerOptions.getFontName());
        assertEquals(TextColorType.NIGHT, textViewerOptions.getTextColorType());
        assertEquals(1, textActivity.postProcessCalls);
    }

    /** An activity that, like MainActivity, takes the dialogs' OK. */
    public static class PostProcessActivity extends Activity implements OptionDialogPostProcess {
        /**
         * Incremented on each OK, read directly by the tests.
         */
        int postProcessCalls;

        @Override
        public void optionDialogPostProcess() {
            postProcessCalls++;
        }
    }
}
