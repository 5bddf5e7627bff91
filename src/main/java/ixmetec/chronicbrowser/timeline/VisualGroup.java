package ixmetec.chronicbrowser.timeline;

/**
 * A band of history groups on the timeline (a row of table visualgroups), ordered by sortorder.
 */
public class VisualGroup {
    private final String visualGroupName;
    private final int sortorder;

    public VisualGroup(String visualGroupName, int sortorder) {
        this.visualGroupName = visualGroupName;
        this.sortorder = sortorder;
    }

    public String getVisualGroupName() {
        return visualGroupName;
    }

    public int getSortorder() {
        return sortorder;
    }
}
