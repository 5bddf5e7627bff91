/*
 * Represents one dated history entry that can appear both on the map and on the timeline, carrying
 * its wiki identity, text, grouping, type flags, map point and timeline layout. Ordering through
 * compareTo and the isLess/isGreater helpers looks only at the event date. equals and hashCode
 * combine wikiId, title and date, while isEqual combines date with wikiId alone. copy duplicates
 * another event field by field, giving the target its own MapPoint, HistoryDate and cloned
 * TimelineLayout rather than sharing them.
 */
package ixmetec.chronicbrowser.model;

import java.io.Serializable;
import java.util.Objects;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;
import ixmetec.chronicbrowser.worldmap.MapPoint;

public class Event implements Comparable<Event>, Serializable, MapEntity, TimelineEntity,
        EventBinarySearchable, HistoryEntityWithWikiUrl {


    /**
     * Builds an otherwise default event holding only the given date, which is all that compareTo
     * and the ordering helpers read.
     */
    public static Event setDateOnlyForTests(HistoryDate hd) {
        Event result = new Event();
        result.setEventDate(hd);
        return result;
    }

    private void setEventDate(HistoryDate hd) {
        this.eventDate = hd;
    }

    static final long serialVersionUID = 1L;

    /**
     * Orders by date only and returns just -1, 0 or 1. Two events on the same date compare as 0
     * even when their wikiId or title differ. Both dates must be non-null, since methods are
     * called on them.
     */
    @Override
    public int compareTo(Event entry) {
        if (this.eventDate.isEqual(entry.getEventDate()))
            return 0;
        return this.eventDate.isGreaterThen(entry.getEventDate()) ? 1 : -1;
    }

    String sLocationPrecision = "";
    boolean showPictureOnMap = false;
    private long rowid;
    private String wikiId = "";
    private String wikiUrl = "";
    private String category = "";
    private EventType eventType;
    private String image = "";
    private int displayed = 1;
    private int pointToRow = -1;
    private float flat;
    private float flong;
    private boolean clickable = true;
    private String phase = "";
    private String title = "";
    private String sEventText = "";
    private String groupName = "";
    private int precision = 1;
    /**
     * Defaults to year, month and day 0, so a freshly constructed event already has a date for
     * compareTo to read.
     */
    private HistoryDate eventDate = new HistoryDate(0, 0, 0);
    /**
     * Stays -1 until setDisplayRow assigns a row; HistoryData.sortEventsInTimelineToDisplayRow
     * orders timeline events by this value.
     */
    private int displayRow = -1;



    /**
     * Forwards to the typed overload; passing any entity that is not an Event throws
     * ClassCastException.
     */
    @Override
    public void copy(HistoryEntity event) {
        copy((Event) event);
    }

    /**
     * Copies every field from the given event, which must have non-null position, date and
     * timeline layout because each is read to build a fresh copy. Later changes to one event's
     * point, date or layout therefore do not reach the other, while eventType and the strings are
     * shared references.
     */
    public void copy(Event event) {
        this.title = event.title;
        this.sEventText = event.sEventText;
        this.groupName = event.groupName;
        this.precision = event.precision;
        this.historyEntityType =event.getHistoryEntityType();
        // A new MapPoint is needed because setMapPosition mutates the point in place and would
        // otherwise move the source event too.
        this.position = new MapPoint(event.getPosition().getX(), event.getPosition().getY());
        this.flat = event.flat;
        this.flong = event.flong;
        this.sLocationPrecision = event.sLocationPrecision;
        this.eventDate = new HistoryDate(event.getEventDate().getYear(), event.getEventDate().getMonth(), event.getEventDate().getDay());
        this.wikiId = event.wikiId;
        this.wikiUrl=event.wikiUrl;
        this.phase = event.phase;
        this.category = event.category;
        this.eventType = event.eventType;
        this.image = event.image;
        this.rowid = event.rowid;
        this.displayed = event.displayed;
        this.displayRow = event.displayRow;
        this.pointToRow = event.pointToRow;
        this.clickable = event.clickable;
        this.showPictureOnMap = event.showPictureOnMap;
        // Cloned so that layout changes made while arranging this event's timeline stay off the
        // source event.
        this.timelineLayout = event.getTimelineLayout().clone();
    }

    /**
     * Two events are equal when wikiId, title and date all match, with HistoryDate.equals deciding
     * the date. This is stricter than compareTo and isEqual, and it expects this event's wikiId
     * and title to be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Event other = (Event) obj;
        if (!this.wikiId.equals(other.wikiId) ||
                !this.title.equals((other.title)) ||
                !this.eventDate.equals(other.eventDate))
            return false;
        return true;
    }

    public Event() {

    }

    @Override
    public HistoryDate getDate() {
        return eventDate;
    }

    public int getDay() {
        return eventDate.getDay();
    }

    public int getDayId() {
        return eventDate.getDayId(); // YYYYMMDD
    }

    public int getDisplayed() {
        return displayed;
    }

    public HistoryDate getEventDate() {
        return eventDate;
    }

    public EventType getEventType() {
        return eventType;
    }

    public float getFlat() {
        return flat;
    }

    public float getFlong() {
        return flong;
    }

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


    /**
     * Casts the stored coordinates to int, so a coordinate of 12.7 becomes 12; the third
     * MapPosition argument is left null.
     */
    @Override
    public MapPosition getMapPosition() {
        return new MapPosition((int)position.getX(), (int)position.getY(), null);
    }
    public int getMonth() {
        return eventDate.getMonth();
    }

    @Override
    public int getDisplayRow() {
        return displayRow;
    }


    public String getPhase() {
        return phase;
    }

    public MapPoint getPosition() {
        return position;
    }

    public int getPrecision() {
        return precision;
    }

    public long getRowid() {
        return rowid;
    }

    @Override
    public TimelineLayout getTimelineLayout() {
        return timelineLayout;
    }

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

    public int getYear() {
        return eventDate.getYear();
    }

    public float getYearsinDecimal() {
        return eventDate.getYearsindecimal();
    }

    public String getsLocationPrecision() {
        return sLocationPrecision;
    }

    /**
     * A y coordinate of -1 marks an event without a location; any other value, including 0, counts
     * as placed.
     */
    public boolean hasLocation() {
        return (position.getY() != -1);
    }

    /**
     * Hashes the same three fields that equals compares, so equal events produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(wikiId, title, eventDate);
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    /**
     * Looser than equals: it requires the same date by compareTo and the same wikiId, and ignores
     * the title.
     */
    public boolean isEqual(Event entry) {
        return (compareTo(entry) == 0) ? (entry.getWikiId().equals(wikiId)) : false;
    }

    /**
     * Calls compareTo twice and amounts to compareTo(entry) >= 0; the three helpers below follow
     * the same date-only rule.
     */
    public boolean isGreaterEqualThen(Event entry) {
        return (compareTo(entry) > 0) || (compareTo(entry) == 0);
    }

    public boolean isGreaterThen(Event entry) {
        return (compareTo(entry) > 0);
    }

    public boolean isLessEqualThen(Event entry) {
        return (compareTo(entry) < 0) || (compareTo(entry) == 0);
    }

    public boolean isLessThen(Event entry) {
        return (compareTo(entry) < 0);
    }

    public boolean isOverview() {
        return (eventType == EventType.OVERVIEW);
    }

    public boolean isRealEvent() {
        return (eventType == EventType.REALEVENT);
    }

    public boolean isShowPictureOnMap() {
        return showPictureOnMap;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void setDisplayRow(int row) {
        this.displayRow = row;
    }

    public void setDisplayed(int displayed) {
        this.displayed = displayed;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setFlat(float flat) {
        this.flat = flat;
    }

    public void setFlong(float flong) {
        this.flong = flong;
    }

    public void setGroupName(String sHistoryGroup) {
        this.groupName = sHistoryGroup;
    }

    public void setImage(String sIllustration) {
        this.image = sIllustration;
    }

    /**
     * Writes the map position's centre into the existing MapPoint rather than replacing it. After
     * setPosition that point is the caller's object, so anyone else holding it sees the move as
     * well.
     */
    public void setMapPosition(MapPosition mapPosition) {
        this.position.set(mapPosition.getCenterX(), mapPosition.getCenterY());
    }


    public void setPhase(String sphase) {
        this.phase = sphase;
    }

    /**
     * Stores the given point without copying; hasLocation, getMapPosition and setMapPosition all
     * work on this exact object.
     */
    public void setPosition(MapPoint position) {
        this.position = position;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public void setShowPictureOnMap(boolean showPictureOnMap) {
        this.showPictureOnMap = showPictureOnMap;
    }

    public void setTimelineLayout(TimelineLayout timelineLayout) {
        this.timelineLayout = timelineLayout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWikiId(String sWikiId) {
        this.wikiId = sWikiId;
    }

    @Override
    public void setWikiUrl(String sWikiUrl) {
        this.wikiUrl = sWikiUrl;
    }

    public void setsLocationPrecision(String sLocationPrecision) {
        this.sLocationPrecision = sLocationPrecision;
    }

    /**
     * Lists most fields for debugging but leaves out wikiUrl, the entity type and the timeline
     * layout; some labels differ from the field names.
     */
    @Override
    public String toString() {
        return "Event [title=" + title + ", " +
                "phase=" + phase + ", historyGroup=" + groupName +
                ", precision=" + precision + ", position=" + position + ", "+
                "flat=" + flat + ", flong=" + flong + ", " +
                "sLocationPrecision=" + sLocationPrecision
                + ", bShowPictureonMap=" + showPictureOnMap
                + ", eventDate=" + eventDate + ", " +
                "sWikiid=" + wikiId  + ", sCategory=" + category +
                ", eventType=" + eventType + ", image=" + image +
                ", rowid=" + rowid + ", iDisplayed=" + displayed + ", displayRow=" + displayRow +
                ", iPointtoRow=" + pointToRow + ", clickable=" + clickable + "]";
    }




    /**
     * Starts as EVENT, and only copy can change it, by taking another event's type; no setter
     * exists.
     */
    private HistoryEntityType historyEntityType = HistoryEntityType.EVENT;
    /**
     * Layout and point start non-null, so copy, hasLocation and setMapPosition can dereference
     * them without checks.
     */
    private TimelineLayout timelineLayout = new TimelineLayout();
    private MapPoint position = new MapPoint();

}
