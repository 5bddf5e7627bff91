/*
 * Keeps a stack of visited bookmarks: rememberView pushes a step, getLast reads the newest one and
 * removeLast pops it. The bookmark list empties it whenever a bookmark is opened.
 */
package ixmetec.chronicbrowser.bookmark;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccessHistoryService {

    private List<Bookmark> accessHistory;

    public AccessHistoryService() {
        this.accessHistory = new ArrayList<>();
    }

    public void clearHistory() {
        accessHistory.clear();
    }

    /**
     * Call hasHistory first. On an empty list the index is -1 and get throws
     * IndexOutOfBoundsException, and removeLast has the same precondition.
     */
    public Bookmark getLast() {
        Log.d("AccessHistoryService hasHistory", ""+accessHistory);
        return accessHistory.get(accessHistory.size() - 1);
    }

    public boolean hasHistory() {
        Log.d("AccessHistoryService hasHistory", ""+accessHistory);
        return !accessHistory.isEmpty();
    }

    public void rememberView(Bookmark viewStep) {
        Log.d("AccessHistoryService rememberView", ""+accessHistory);
        accessHistory.add(viewStep);
    }

    public void removeLast() {
        Log.d("AccessHistoryService removeLast", ""+accessHistory);
        accessHistory.remove(accessHistory.size() - 1);
    }
}
