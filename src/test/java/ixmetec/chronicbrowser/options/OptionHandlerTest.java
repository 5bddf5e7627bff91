/*
 * Saves a mix of static and per-instance options through one OptionHandler, then puts the static
 * ones back to their defaults in memory. A second OptionHandler is then built to show that
 * construction reloads all of them from storage. The static holders are overwritten by that
 * construction, so the asserts read the TimelineOptions and OptionHandler statics after it.
 */
package ixmetec.chronicbrowser.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;

/** Options chosen in the option dialogs come back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class OptionHandlerTest {

    @Test
    public void savedOptionsAreLoadedAgainByTheNextStart() {
        // Built on the Robolectric application context, whose storage the second handler below
        // reads.
        OptionHandler optionHandler = new OptionHandler(RuntimeEnvironment.getApplication());
        TimelineOptions.setPhaseSize(4);
        TimelineOptions.setTimelineDensity(TIMELINEDENSITY.HIGH);
        optionHandler.getMapOptions().setShowBorders(false);
        optionHandler.getMapOptions().setEventLabelTextSize(TextSizeType.LARGE);
        OptionHandler.getTextviewerOptions().setTextColorType(TextColorType.NIGHT);
        OptionHandler.setShowQuicktext(false);
        // Writes the current values, including the statics just set, to storage.
        optionHandler.saveOptions();

        // Only the static values are reset; the map options belong to the first handler, so the
        // second handler can only get them from storage.
        TimelineOptions.setPhaseSize(TimelineOptions.NORMAL_PHASE_SIZE);
        TimelineOptions.setTimelineDensity(TIMELINEDENSITY.NORMAL);
        OptionHandler.getTextviewerOptions().setTextColorType(TextColorType.DAY);
        OptionHandler.setShowQuicktext(true);

        // Constructing the handler reloads the stored values, including the static ones reset
        // above.
        OptionHandler restarted = new OptionHandler(RuntimeEnvironment.getApplication());
        assertEquals(4, TimelineOptions.getPhaseSize());
        assertEquals(TIMELINEDENSITY.HIGH, TimelineOptions.getTimelineDensity());
        assertFalse(restarted.getMapOptions().isShowBorders());
        assertEquals(TextSizeType.LARGE, restarted.getMapOptions().getEventLabelTextSize());
        assertEquals(TextColorType.NIGHT, OptionHandler.getTextviewerOptions().getTextColorType());
        assertFalse(OptionHandler.isShowQuicktext());
    }
}
