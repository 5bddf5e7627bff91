/*
 * Builds and shows the world-map options dialog, and holds the package-private static helpers that
 * the text and timeline option dialogs import to build theirs. showDialog reads the current
 * MapOptions and builds one check box per layer plus a label-size choice. Only the OK callback
 * writes the widgets back into that same MapOptions object, then saves all options through
 * OptionHandler and calls the post-process callback. Cancel only dismisses, so the options stay as
 * they were.
 */
package ixmetec.chronicbrowser.options;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

/**
 * The options of the world map: which layers it shows and the size of the event labels. OK
 * stores them and tells the caller, which redraws the map.
 */
public class MapOptionDialog {

    private final Activity activity;
    private final OptionDialogPostProcess postProcess;
    private final OptionHandler optionHandler;

    public MapOptionDialog(Activity activity, OptionDialogPostProcess postProcess, OptionHandler optionHandler) {
        this.activity = activity;
        this.postProcess = postProcess;
        this.optionHandler = optionHandler;
    }

    public void showDialog() {
        // The dialog edits this object in place: OptionHandler hands out its own instance, so the
        // values set in the OK callback are the ones saveOptions writes.
        MapOptions mapOptions = optionHandler.getMapOptions();
        LinearLayout content = newContent(activity);
        CheckBox world = addCheckBox(activity, content, "option_map_world_", mapOptions.isShowWorld());
        CheckBox borders = addCheckBox(activity, content, "option_map_borders_", mapOptions.isShowBorders());
        CheckBox countries = addCheckBox(activity, content, "option_map_countries_", mapOptions.isShowCountries());
        CheckBox geo = addCheckBox(activity, content, "option_map_geo_", mapOptions.isShowGeo());
        CheckBox cities = addCheckBox(activity, content, "option_map_cities_", mapOptions.isShowCities());
        CheckBox texts = addCheckBox(activity, content, "option_map_texts_", mapOptions.isShowTexts());
        CheckBox events = addCheckBox(activity, content, "option_map_events_", mapOptions.isShowEvents());
        // The choices are built from TextSizeType.values() in declaration order, so the ordinal
        // picks the preselected button and values()[index] maps the chosen button back; both sides
        // follow the enum's order.
        RadioGroup labelSize = addChoice(activity, content, "option_eventlabelsize_",
                sizeLabels(activity), mapOptions.getEventLabelTextSize().ordinal());

        // Nothing changes before OK is pressed. The order inside matters: saveOptions reads the
        // MapOptions fields, which must already hold the new values, and the caller is told only
        // after they are stored.
        newDialog(activity, "option_map_title_", content, () -> {
            mapOptions.setShowWorld(world.isChecked());
            mapOptions.setShowBorders(borders.isChecked());
            mapOptions.setShowCountries(countries.isChecked());
            mapOptions.setShowGeo(geo.isChecked());
            mapOptions.setShowCities(cities.isChecked());
            mapOptions.setShowTexts(texts.isChecked());
            mapOptions.setShowEvents(events.isChecked());
            mapOptions.setEventLabelTextSize(TextSizeType.values()[getChoice(labelSize)]);
            optionHandler.saveOptions();
            postProcess.optionDialogPostProcess();
        }).show();
    }

    // The option dialogs build their few views in code: a column of check boxes and choices.

    static String translate(Activity activity, String prefix) {
        // String resources are looked up by name, as the prefix followed by the app language, so
        // every prefix needs one resource per language.
        return ResourceHelper.getStringResourceByName(activity, prefix + AppProperties.getInstance().getAppLanguage());
    }

    static LinearLayout newContent(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels turned into pixels, e.g. a density of 2.0 gives 32 px; the
        // bottom padding stays 0.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        return content;
    }

    static CheckBox addCheckBox(Activity activity, LinearLayout content, String labelPrefix, boolean checked) {
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(translate(activity, labelPrefix));
        checkBox.setChecked(checked);
        content.addView(checkBox);
        return checkBox;
    }

    /**
     * A labelled row of radio buttons; the button ids are the choices' indexes.
     */
    static RadioGroup addChoice(Activity activity, LinearLayout content, String labelPrefix, String[] choices, int selected) {
        TextView label = new TextView(activity);
        label.setText(translate(activity, labelPrefix));
        content.addView(label);
        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(activity);
            // Ids start at 1, not 0; check adds that 1 and getChoice takes it off again, e.g. the
            // third choice (index 2) gets id 3 and reads back as 2.
            button.setId(i + 1);
            button.setText(choices[i]);
            group.addView(button);
        }
        // One button is checked from the start, so the group opens with the stored choice shown.
        group.check(selected + 1);
        content.addView(group);
        return group;
    }

    static int getChoice(RadioGroup group) {
        return group.getCheckedRadioButtonId() - 1;
    }

    static String[] sizeLabels(Activity activity) {
        TextSizeType[] sizes = TextSizeType.values();
        String[] labels = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            // Keys are built from the enum names, e.g. SMALL gives the prefix option_size_small_,
            // so each size needs such a resource.
            labels[i] = translate(activity, "option_size_" + sizes[i].name().toLowerCase() + "_");
        }
        return labels;
    }

    static AlertDialog newDialog(Activity activity, String titlePrefix, LinearLayout content, Runnable onOk) {
        // The content sits in a ScrollView so that a long column still fits on a small screen.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // OK runs the caller's callback; Cancel only dismisses, so the caller sees no change. The
        // OK label is fixed text, while the title and Cancel are translated.
        return new AlertDialog.Builder(activity)
                .setTitle(translate(activity, titlePrefix))
                .setView(scrollView)
                .setPositiveButton("Ok", (dialog, which) -> onOk.run())
                .setNegativeButton(translate(activity, "cancel_"), (dialog, which) -> dialog.dismiss())
                .create();
    }
}
