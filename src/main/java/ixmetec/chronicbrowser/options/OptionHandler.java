/*
 * Loads the options of the timeline, the map and the text viewer from one private
 * SharedPreferences file when constructed, and writes all of them back together in saveOptions.
 * The storage is split: the map options live in this instance, the text-viewer options and the
 * quick-text and watermark switches in static fields of this class, and the timeline values in
 * static fields of TimelineOptions. The static values are shared by every OptionHandler and every
 * reader in the process. The dialogs change the values first and then call saveOptions.
 */
package ixmetec.chronicbrowser.options;

import android.content.Context;
import android.content.SharedPreferences;

import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;

/**
 * Holds the options of the timeline, the map and the text viewer, loads them from the app's
 * preferences at start and saves them when an option dialog is closed with OK.
 */
public class OptionHandler {

    /**
     * Name of the preferences file; with another name the stored values are not found and the
     * defaults apply.
     */
    private static final String PREFERENCES_NAME = "options";

    /**
     * Static, so the text viewer and the dialogs reach it without an OptionHandler instance; a
     * second OptionHandler loads into this same object.
     */
    private static TextViewerOptions textViewerOptions = new TextViewerOptions();
    private static boolean showQuicktext = true;
    private static boolean showWaterMark = true;

    private final SharedPreferences preferences;
    /**
     * TimelineOptions has only static fields, so this instance carries no state of its own;
     * loading and saving go through the class.
     */
    private final TimelineOptions timelineOptions = new TimelineOptions();
    private final MapOptions mapOptions = new MapOptions();

    public OptionHandler(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        loadOptions();
    }

    /**
     * Each key falls back to the value the option objects start with, so a first start without
     * stored options yields the defaults. Enums are stored by name and read with valueOf, so
     * renaming a constant changes which stored names it accepts.
     */
    private void loadOptions() {
        TimelineOptions.setPhaseSize(preferences.getInt("phaseSize", TimelineOptions.NORMAL_PHASE_SIZE));
        TimelineOptions.setTextSizeTimeline(preferences.getInt("textSizeTimeline", TimelineOptions.NORMAL_TEXT_SIZE));
        TimelineOptions.setTimelineDensity(TIMELINEDENSITY.valueOf(
                preferences.getString("timelineDensity", TIMELINEDENSITY.NORMAL.name())));
        showQuicktext = preferences.getBoolean("showQuicktext", true);
        showWaterMark = preferences.getBoolean("showWaterMark", true);

        mapOptions.setShowWorld(preferences.getBoolean("showWorld", true));
        mapOptions.setShowBorders(preferences.getBoolean("showBorders", true));
        mapOptions.setShowCountries(preferences.getBoolean("showCountries", true));
        mapOptions.setShowGeo(preferences.getBoolean("showGeo", true));
        mapOptions.setShowCities(preferences.getBoolean("showCities", true));
        mapOptions.setShowTexts(preferences.getBoolean("showTexts", true));
        mapOptions.setShowEvents(preferences.getBoolean("showEvents", true));
        mapOptions.setEventLabelTextSize(TextSizeType.valueOf(
                preferences.getString("eventLabelTextSize", TextSizeType.NORMAL.name())));

        // The font name already held is the fallback, so a missing key keeps it.
        textViewerOptions.setFontName(preferences.getString("fontName", textViewerOptions.getFontName()));
        textViewerOptions.setTextColorType(TextColorType.valueOf(
                preferences.getString("textColorType", TextColorType.DAY.name())));
        textViewerOptions.setTextSize(TextSizeType.valueOf(
                preferences.getString("textSize", TextSizeType.NORMAL.name())));
    }

    /**
     * Stores the current options, so the next start shows them again.
     */
    public void saveOptions() {
        // Writes every option, not only those of the dialog that was closed, under the same keys
        // loadOptions reads; a key renamed in one method must be renamed in the other. apply takes
        // the values into memory at once and writes the file in the background.
        preferences.edit()
                .putInt("phaseSize", TimelineOptions.getPhaseSize())
                .putInt("textSizeTimeline", TimelineOptions.getTextSizeTimeline())
                .putString("timelineDensity", TimelineOptions.getTimelineDensity().name())
                .putBoolean("showQuicktext", showQuicktext)
                .putBoolean("showWaterMark", showWaterMark)
                .putBoolean("showWorld", mapOptions.isShowWorld())
                .putBoolean("showBorders", mapOptions.isShowBorders())
                .putBoolean("showCountries", mapOptions.isShowCountries())
                .putBoolean("showGeo", mapOptions.isShowGeo())
                .putBoolean("showCities", mapOptions.isShowCities())
                .putBoolean("showTexts", mapOptions.isShowTexts())
                .putBoolean("showEvents", mapOptions.isShowEvents())
                .putString("eventLabelTextSize", mapOptions.getEventLabelTextSize().name())
                .putString("fontName", textViewerOptions.getFontName())
                .putString("textColorType", textViewerOptions.getTextColorType().name())
                .putString("textSize", textViewerOptions.getTextSize().name())
                .apply();
    }

    public TimelineOptions getTimelineOptions() {
        return timelineOptions;
    }

    public MapOptions getMapOptions() {
        return mapOptions;
    }

    public static TextViewerOptions getTextviewerOptions() {
        return textViewerOptions;
    }

    public static boolean isShowQuicktext() {
        return showQuicktext;
    }

    public static void setShowQuicktext(boolean showQuicktext) {
        OptionHandler.showQuicktext = showQuicktext;
    }

    public static boolean isShowWaterMark() {
        return showWaterMark;
    }

    public static void setShowWaterMark(boolean showWaterMark) {
        OptionHandler.showWaterMark = showWaterMark;
    }
}
