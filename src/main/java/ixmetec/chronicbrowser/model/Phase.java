package ixmetec.chronicbrowser.model;

import java.io.Serializable;

import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;

/**
 * A dated span shown as a bar on the timeline. Two phases are the same phase when group name, wiki
 * id and title match; dates, row, color and row id play no part in that.
 */
public class Phase implements Serializable, HistoryEntity, TimelineEntity, HistoryEntityWithWikiUrl {

    /**
     * Fixed so that phases serialized earlier can still be read back; changing it makes them
     * unreadable.
     */
    final static long serialVersionUID = 1L;

    /**
     * Color of the phase in the timeline view
     */
    private int color = 0;

    /**
     * The Phase is clickable for the Wikipedia viewer
     */
    private boolean clickable = true;

    /**
     * Image name of the phase
     */
    private String image = "";

    /**
     * Category of the phase
     */
    private String sCategory = "";

    /**
     * Wikipedia reference (e.g. deDIE_ROTE_KAPELLE)
     */
    private String wikiId = "";

    /**
     * Phase group in the timeline
     */
    private String groupName = "";

    /**
     * Precision of the phase dates
     */
    private PhasePrecision phaseprecision = PhasePrecision.EXACT;

    /**
     * Historical phase short title
     */
    private String title = "";

    /**
     * Row position in the timeline
     */
    private int displayRow = 0;

    /**
     * Type of this Phase
     */
    private HistoryEntityType historyEntityType;

    private HistoryDateRange dateRange;

    /**
     * DisplayRanges with Offset and Width
     */
    TimelineLayout timelineLayout;

    /**
     * Row id
     */
    private long rowid;

    /**
     * Final reference
     */
    private String wikiUrl;

    /**
     * Constructor with default values
     */
    public Phase() {
        clickable = true;
        image = "";
        sCategory = "";
        wikiId = "";
        groupName = "";
        phaseprecision = PhasePrecision.EXACT;
        title = "";
        displayRow = 0; // Row in timeline
        color = 0;
        historyEntityType = HistoryEntityType.PHASE;
        // A zero-to-zero placeholder range lets getDate, getDateFrom and toString work on a fresh
        // phase before setDateRange is called.
        dateRange = new HistoryDateRange((new HistoryDate(0, 0, 0)), new HistoryDate(0, 0, 0));
        // A fresh phase already has a layout, so copy and toString can use it without a null
        // check.
        timelineLayout = new TimelineLayout();
    }

    /**
     * Creates a phase for arrangement tests
     *
     * @param stitle
     * @param sgroupname
     * @param dateFrom
     * @param dateTo
     */
    public static Phase forArrangeTest(String stitle, String sgroupname, HistoryDate dateFrom, HistoryDate dateTo) {
        Phase phase = new Phase();
        phase.setTitle(stitle);
        phase.setGroupName(sgroupname);
        phase.setDateRange(new HistoryDateRange((dateFrom), (dateTo)));
        return phase;
    }

    @Override
    public void copy(HistoryEntity historyEntity) {
        // Throws ClassCastException if the entity is not a Phase.
        copy((Phase) historyEntity);
    }

    /**
     * Copy fields from fromPhase
     *
     * @param fromPhase
     */
    public void copy(Phase fromPhase) {

        title = fromPhase.title;
        groupName = fromPhase.groupName;
        historyEntityType = fromPhase.historyEntityType;
        // The date range and layout are cloned, so rearranging the copy does not move the source.
        // The other fields are strings, enums or primitives and are assigned directly. The source
        // must have a non-null layout.
        dateRange = HistoryDateRange.cloneDateRange(fromPhase.getDateRange());
        timelineLayout = fromPhase.getTimelineLayout().clone();
        displayRow = fromPhase.displayRow;
        color = fromPhase.color;
        phaseprecision = fromPhase.phaseprecision;
        clickable = fromPhase.clickable;
        image = fromPhase.image;
        sCategory = fromPhase.sCategory;
        rowid = fromPhase.rowid;
        wikiId = fromPhase.wikiId;
        wikiUrl = fromPhase.wikiUrl;

    }

    /**
     * Treat two phases as equal if they have the same group name, wiki id and title
     *
     * @param o object to be checked
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Phase phase = (Phase) o;

        // These three fields must stay non-null, or equals throws NullPointerException. Phases
        // that differ only in their dates compare equal.
        return groupName.equals(phase.groupName) && wikiId.equals(phase.wikiId) && title.equals(phase.title);

    }

    /**
     * Gets phase color
     *
     * @return phase color
     */
    public int getColor() {
        return color;
    }

    @Override
    public HistoryDate getDate() {
        // The representative date is the middle of the range, not its start as in Theme.
        return dateRange.getCenterHistoryDate();
    }

    /**
     * Gets phase date from
     *
     * @return phase date from
     */
    public HistoryDate getDateFrom() {
        return dateRange.getDateFrom();
    }

    /**
     * Gets phase's HistoryDateRange
     *
     * @return HistoryDateRange
     */
    public HistoryDateRange getDateRange() {
        return dateRange;
    }

    /**
     * Gets phase date to
     *
     * @return phase date to
     */
    public HistoryDate getDateTo() {
        return dateRange.getDateTo();
    }

    /**
     * Gets day id of the phase start date
     *
     * @return day id of the start date
     */
    int getDayidFrom() {
        return dateRange.getDateFrom().getDayId();
    }

    /**
     * Gets day id of the phase end date
     *
     * @return day id of the end date
     */
    int getDayidTo() {
        return dateRange.getDateTo().getDayId();
    }

    /**
     * Gets phase display row
     *
     * @return phase display row
     */
    @Override
    public int getDisplayRow() {
        return displayRow;
    }

    /**
     * Gets phase group name
     *
     * @return phase group name
     */
    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    @Override
    public String getImageName() {
        return image;
    }

    public PhasePrecision getPhaseprecision() {
        return phaseprecision;
    }

    @Override
    public TimelineLayout getTimelineLayout() {
        return timelineLayout;
    }

    /**
     * Gets phase title
     *
     * @return phase title
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getWikiId() {
        return wikiId;
    }

    @Override
    public String getWikiUrl() {
        return wikiUrl;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal phases hash equal. Different splits
        // of the same text collide, e.g. "ab"+""+"c" and "a"+"b"+"c"; equals still tells them
        // apart.
        return (groupName + wikiId + title).hashCode();
    }

    /**
     * This and setBclickable are aliases of isClickable and setClickable and use the same field.
     */
    boolean isBclickable() {
        return clickable;
    }

    @Override
    public boolean isClickable() {
        return isBclickable();
    }

    public void setBclickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Sets phase color
     *
     * @param color phase color
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setDateRange(HistoryDateRange dateRange) {
        this.dateRange = dateRange;
    }

    @Override
    public void setDisplayRow(int displayRow) {
        this.displayRow = displayRow;
    }

    /**
     * Sets phase group name
     *
     * @param groupName phase group name
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPhaseprecision(PhasePrecision phaseprecision) {
        this.phaseprecision = phaseprecision;
    }

    @Override
    public void setTimelineLayout(TimelineLayout timelineLayout) {
        this.timelineLayout = timelineLayout;
    }

    /**
     * Sets phase title
     *
     * @param title phase title
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    @Override
    public void setWikiUrl(String wikiUrl) {
        this.wikiUrl = wikiUrl;
    }

    public void setsCategory(String sCategory) {
        this.sCategory = sCategory;
    }

    /**
     * Gets String description of phase
     *
     * @return String description of phase
     */
    @Override
    public String toString() {
        HistoryDate dateFrom = dateRange.getDateFrom();
        HistoryDate dateTo = dateRange.getDateTo();

        // Needs a non-null date range and layout.
        return "Phase [" +
                "sPhaseTitle=" + title +
                ", historyGroup=" + groupName +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                ", displayRow=" + displayRow +
                ", color=" + color +
                ", precision=" + phaseprecision +
                ", visualDateRange=" + timelineLayout.getVisualDateRangesAsList() +
                ", clickable=" + clickable +
                ", image=" + image +
                ", sCategory=" + sCategory +
                ", rowid=" + rowid +
                ", sWikiID=" + wikiId + "]";
    }

}
