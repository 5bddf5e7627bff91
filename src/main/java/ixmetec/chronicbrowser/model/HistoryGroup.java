/*
 * Names a history group within a visual group and holds its two sort keys. HistoryData uses it to
 * look groups up by name or position and to order phases and timeline events.
 */
package ixmetec.chronicbrowser.model;

public class HistoryGroup implements Comparable<HistoryGroup> {

    /**
     * Sorts by visualGroupOrder first, then by displayOrder, returning 0 only when both match. For
     * example, visual 1 with display 3 comes after visual 1 with display 2 and before visual 2
     * with display 0.
     */
    @Override
    public int compareTo(HistoryGroup arg) {
        if (this.displayOrder == arg.displayOrder &&
                this.visualGroupOrder == arg.visualGroupOrder)
            return 0;
        if (this.visualGroupOrder < arg.visualGroupOrder)
            return -1;
        if (this.visualGroupOrder > arg.visualGroupOrder)
            return 1;
        return this.displayOrder >= arg.displayOrder ? 1 : -1;

    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getHistoryGroupName() {
        return historyGroupName;
    }

    /**
     * Returns the visual group name up to its first underscore, e.g. 'europe_north' gives
     * 'europe', or the whole name when it has none.
     */
    public String getMainVisualGroupName() {
        if (!getVisualGroupName().contains("_"))
            return getVisualGroupName();
        else
            return getVisualGroupName().substring(0,getVisualGroupName().indexOf("_") );

    }

    public String getVisualGroupName() {
        return visualGroupName;
    }

    public HistoryGroup(String historyGroupName, String visualGroupName, int displayOrder, int visualGroupOrder) {
        this.historyGroupName = historyGroupName;
        this.visualGroupName = visualGroupName;
        this.displayOrder = displayOrder;
        this.visualGroupOrder = visualGroupOrder;
    }

    public int getVisualGroupOrder() {
        return visualGroupOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setVisualGroupName(String visualGroupName) {
        this.visualGroupName = visualGroupName;
    }

    public void setVisualGroupOrder(int visualGroupOrder) {
        this.visualGroupOrder = visualGroupOrder;
    }

    private int visualGroupOrder;
    private String visualGroupName;
    private String historyGroupName;
    private int displayOrder;
}
