/*
 * Shows the timeline-options dialog: three choices (phase size, title text size, density) and two
 * check boxes (quick text, watermark), all built with MapOptionDialog's static helpers and preset
 * from the static values in TimelineOptions and OptionHandler. OK writes the widgets back into
 * those static fields, saves all options and, when the activity implements
 * OptionDialogPostProcess, calls it. Cancel changes nothing.
 */
package ixmetec.chronicbrowser.options;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;

import static ixmetec.chronicbrowser.options.MapOptionDialog.addCheckBox;
import static ixmetec.chronicbrowser.options.MapOptionDialog.addChoice;
import static ixmetec.chronicbrowser.options.MapOptionDialog.getChoice;
import static ixmetec.chronicbrowser.options.MapOptionDialog.newContent;
import static ixmetec.chronicbrowser.options.MapOptionDialog.newDialog;
import static ixmetec.chronicbrowser.options.MapOptionDialog.sizeLabels;
import static ixmetec.chronicbrowser.options.MapOptionDialog.translate;

/**
 * The options of the timeline: phase size, title size, density, quick text and watermark. OK
 * stores them and, when the activity takes it, has the timeline rebuilt with them.
 */
public class TimelineOptionDialog {

    /**
     * Five phase sizes, stored as 0 to 4 and labelled 1 to 5.
     */
    private static final int PHASE_SIZES = 5;

    private final Activity activity;
    private final OptionHandler optionHandler;

    public TimelineOptionDialog(Activity activity, OptionHandler optionHandler) {
        this.activity = activity;
        this.optionHandler = optionHandler;
    }

    public void showDialog() {
        LinearLayout content = newContent(activity);
        String[] phaseSizes = new String[PHASE_SIZES];
        for (int i = 0; i < PHASE_SIZES; i++) {
            // The label is the index plus one, e.g. the stored normal size 2 shows as 3.
            phaseSizes[i] = String.valueOf(i + 1);
        }
        RadioGroup phaseSize = addChoice(activity, content, "option_phasesize_", phaseSizes, TimelineOptions.getPhaseSize());
        // The stored int is used directly as the index into the three TextSizeType labels, so 0, 1
        // and 2 show as small, normal and large.
        RadioGroup textSize = addChoice(activity, content, "option_textsize_", sizeLabels(activity), TimelineOptions.getTextSizeTimeline());
        TIMELINEDENSITY[] densities = TIMELINEDENSITY.values();
        String[] densityLabels = new String[densities.length];
        for (int i = 0; i < densities.length; i++) {
            densityLabels[i] = translate(activity, "option_density_" + densities[i].name().toLowerCase() + "_");
        }
        RadioGroup density = addChoice(activity, content, "option_density_", densityLabels, TimelineOptions.getTimelineDensity().ordinal());
        CheckBox quickText = addCheckBox(activity, content, "option_quicktext_", OptionHandler.isShowQuicktext());
        CheckBox waterMark = addCheckBox(activity, content, "option_watermark_", OptionHandler.isShowWaterMark());

        newDialog(activity, "option_timeline_title_", content, () -> {
            // The chosen indexes are stored as they are: phase size 0 to 4, text size 0 to 2, and
            // the density as the enum constant at that index.
            TimelineOptions.setPhaseSize(getChoice(phaseSize));
            TimelineOptions.setTextSizeTimeline(getChoice(textSize));
            TimelineOptions.setTimelineDensity(densities[getChoice(density)]);
            OptionHandler.setShowQuicktext(quickText.isChecked());
            OptionHandler.setShowWaterMark(waterMark.isChecked());
            optionHandler.saveOptions();
            // The activity itself serves as the callback here, not one passed in, so the rebuild
            // only happens when the activity implements the interface.
            if (activity instanceof OptionDialogPostProcess)
                ((OptionDialogPostProcess) activity).optionDialogPostProcess();
        }).show();
    }
}
