package ixmetec.chronicbrowser.timeline;

import ixmetec.chronicbrowser.model.TimelineEntity;

/**
 * An entity drawn in the last frame with its screen position, for hit testing. Phases are
 * rectangles (x1,y1)-(x2,y2); events are their centre (x1,y1) with x2 = y2 = -1.
 */
public class DisplayedObject {
    private final HistoryEntityType historyEntityType;
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;
    private final TimelineEntity timelineEntity;

    public DisplayedObject(HistoryEntityType historyEntityType, int x1, int y1, int x2, int y2, TimelineEntity timelineEntity) {
        this.historyEntityType = historyEntityType;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.timelineEntity = timelineEntity;
    }

    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public TimelineEntity getTimelineEntity() {
        return timelineEntity;
    }

    public String getsWikiID() {
        return timelineEntity.getWikiId();
    }
}
