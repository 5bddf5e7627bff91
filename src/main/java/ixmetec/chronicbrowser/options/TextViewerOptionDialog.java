/*
 * Shows the text-options dialog with three choices (font, colour scheme, text size) built with
 * MapOptionDialog's static helpers. On OK it writes them into the shared static TextViewerOptions,
 * saves all options, calls the post-process callback and then shows what the activity has open
 * again. The view state passed to showDialog decides which refresh runs; the OK callback captures
 * it, so it is asked when OK is pressed, not when the dialog opens.
 */
package ixmetec.chronicbrowser.options;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.Arrays;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.viewstate.ViewState;

import static ixmetec.chronicbrowser.options.MapOptionDialog.addChoice;
import static ixmetec.chronicbrowser.options.MapOptionDialog.getChoice;
import static ixmetec.chronicbrowser.options.MapOptionDialog.newContent;
import static ixmetec.chronicbrowser.options.MapOptionDialog.newDialog;
import static ixmetec.chronicbrowser.options.MapOptionDialog.sizeLabels;
import static ixmetec.chronicbrowser.options.MapOptionDialog.translate;

/**
 * The options of the texts: font, colours and size. OK stores them, tells the caller, and shows
 * the text or the chronology that was open again with them.
 */
public class TextViewerOptionDialog {

    private final Activity activity;
    private final OptionHandler optionHandler;
    private final FontManager fontManager;
    private final OptionDialogPostProcess postProcess;

    public TextViewerOptionDialog(Activity activity, OptionHandler optionHandler, FontManager fontManager,
                                  OptionDialogPostProcess postProcess, Resources resources) {
        this.activity = activity;
        this.optionHandler = optionHandler;
        this.fontManager = fontManager;
        this.postProcess = postProcess;
    }

    public void showDialog(ViewState viewState) {
        TextViewerOptions textViewerOptions = OptionHandler.getTextviewerOptions();
        LinearLayout content = newContent(activity);
        String[] fontNames = fontManager.getFontNames();
        // A stored font name missing from the font manager's names gives indexOf -1, which becomes
        // 0, so the first font is preselected instead.
        int selectedFont = Math.max(0, Arrays.asList(fontNames).indexOf(textViewerOptions.getFontName()));
        RadioGroup font = addChoice(activity, content, "option_font_", fontNames, selectedFont);
        TextColorType[] colorTypes = TextColorType.values();
        String[] colorLabels = new String[colorTypes.length];
        for (int i = 0; i < colorTypes.length; i++) {
            // Labels come from the enum names, e.g. NIGHT gives option_color_night_; the
            // colorTypes array maps the chosen index back to the constant.
            colorLabels[i] = translate(activity, "option_color_" + colorTypes[i].name().toLowerCase() + "_");
        }
        RadioGroup colors = addChoice(activity, content, "option_colors_", colorLabels, textViewerOptions.getTextColorType().ordinal());
        RadioGroup textSize = addChoice(activity, content, "option_textsize_", sizeLabels(activity), textViewerOptions.getTextSize().ordinal());

        newDialog(activity, "option_text_title_", content, () -> {
            // fontNames is the same array the buttons were made from, so the chosen index maps to
            // the font named on that button.
            textViewerOptions.setFontName(fontNames[getChoice(font)]);
            textViewerOptions.setTextColorType(colorTypes[getChoice(colors)]);
            textViewerOptions.setTextSize(TextSizeType.values()[getChoice(textSize)]);
            // Saving comes after all three setters so that the stored values are the new ones.
            optionHandler.saveOptions();
            postProcess.optionDialogPostProcess();
            // Only InteractActivityNew has the refresh methods; with any other activity only the
            // save and the callback happen.
            if (activity instanceof InteractActivityNew) {
                if (viewState.isTextviewer())
                    ((InteractActivityNew) activity).refreshTextViewerText();
                else if (viewState.isChronology())
                    ((InteractActivityNew) activity).refreshChronology();
            }
        }).show();
    }
}
