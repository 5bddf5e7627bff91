package ixmetec.chronicbrowser;

/**
 * Moves the history groups of the timeline (test option "arrange timeline") and reports the
 * changed order.
 */
public interface ArrangeActivity {
    void sendGroupsChangedReport();

    void rearrangeTimeline();

    void shiftHistoryGroupDown(String groupName);

    void shiftHistoryGroupUp(String groupName);

    void shiftHistoryGroupToVisualGroupDown(String visualGroup);

    void shiftHistoryGroupToVisualGroupUp(String visualGroup);
}
