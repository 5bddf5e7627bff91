/*
 * Plain mutable holder for the map's layer switches and event-label size, with no logic of its
 * own. OptionHandler owns one instance, fills it from the preferences at start and writes it back
 * on save, and MapOptionDialog edits that same instance when OK is pressed.
 */
package ixmetec.chronicbrowser.options;

/**
 * What the world map shows: the layers and the size of the event labels.
 */
public class MapOptions {

    /**
     * Every layer starts shown; these defaults match the fallbacks OptionHandler uses when a
     * preference key is missing.
     */
    private boolean showWorld = true;
    private boolean showBorders = true;
    private boolean showCountries = true;
    private boolean showGeo = true;
    private boolean showCities = true;
    private boolean showTexts = true;
    private boolean showEvents = true;
    /**
     * Must not be null: the map dialog calls ordinal on it to preselect a size, and saveOptions
     * stores it by name.
     */
    private TextSizeType eventLabelTextSize = TextSizeType.NORMAL;

    public boolean isShowWorld() {
        return showWorld;
    }

    public void setShowWorld(boolean showWorld) {
        this.showWorld = showWorld;
    }

    public boolean isShowBorders() {
        return showBorders;
    }

    public void setShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
    }

    public boolean isShowCountries() {
        return showCountries;
    }

    public void setShowCountries(boolean showCountries) {
        this.showCountries = showCountries;
    }

    public boolean isShowGeo() {
        return showGeo;
    }

    public void setShowGeo(boolean showGeo) {
        this.showGeo = showGeo;
    }

    public boolean isShowCities() {
        return showCities;
    }

    public void setShowCities(boolean showCities) {
        this.showCities = showCities;
    }

    public boolean isShowTexts() {
        return showTexts;
    }

    public void setShowTexts(boolean showTexts) {
        this.showTexts = showTexts;
    }

    public boolean isShowEvents() {
        return showEvents;
    }

    public void setShowEvents(boolean showEvents) {
        this.showEvents = showEvents;
    }

    public TextSizeType getEventLabelTextSize() {
        return eventLabelTextSize;
    }

    public void setEventLabelTextSize(TextSizeType eventLabelTextSize) {
        this.eventLabelTextSize = eventLabelTextSize;
    }
}
