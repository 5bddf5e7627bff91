/*
 * Works out which chronology position counts as the first visible one for scrolling and marking.
 */
package ixmetec.chronicbrowser.chronology;

import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;

/**
 * Helper class for chonology views and controller.
 */
public class ChronologyHelper {

    public static int getFirstVisibleItemIndex(CenteringRecyclerView recyclerView) {
        int firstVisibleItem = recyclerView.getFirstCompletelyVisiblePosition();
        // A result of zero or below, including a real position 0, falls back to the first partly
        // visible item.
        if (firstVisibleItem <= 0)
            firstVisibleItem = recyclerView.getFirstVisiblePosition();
        return firstVisibleItem;
    }
}
