package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * provides the date attribute for binary searching
 */
public interface EventBinarySearchable {

    /**
     * A binary search over this date needs the list sorted by it.
     */
    HistoryDate getEventDate();
}
