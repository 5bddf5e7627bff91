/*
 * Horizontal event gallery built on CenteringRecyclerView. The constructor attaches a
 * GalleryScroller, so the host context must be an InteractActivityNew or the cast throws. The
 * navigation methods compute a target from the layout manager's visible range and either
 * smooth-scroll to it or pass it to the inherited setSelection. centerHistoryEntity maps an event
 * to its index in HistoryData.getEvents() and centers that index. The selected item is only stored
 * and returned here.
 */
package ixmetec.chronicbrowser.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class GalleryView extends CenteringRecyclerView {

    private final GalleryScroller scroller;
    /**
     * Null until set from outside; nothing in this class reads it.
     */
    private Integer selectedItem = null;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new GalleryScroller((InteractActivityNew) context);
        this.addOnScrollListener(scroller);
        this.setOnClickListener(v -> {
        });

    }

    /**
     * Midpoint of the fully visible items, e.g. positions 3 to 7 give 5; callers add or subtract
     * an offset from this value.
     */
    private int getCurrentIndex() {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) getLayoutManager();
        return (mLayoutManager.findLastCompletelyVisibleItemPosition() + mLayoutManager.findFirstCompletelyVisibleItemPosition()) / 2;
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    public void centerHistoryEntity(HistoryEntity historyEntity) {
        // Entities of any type other than EVENT are ignored.
        if (historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
            Event event = (Event) historyEntity;
            int eventIndex = HistoryData.getEventIndex(event, HistoryData.getEvents());
            center(eventIndex);
        }
    }

    public void flingFast(int delta) {
        int newPosition = getCurrentIndex() + delta;
        // Catches Error rather than Exception and only logs it, so an Error raised while starting
        // the scroll is not rethrown.
        try {
            smoothScrollToPosition(newPosition);
        } catch(Error error) {
            Log.e("GalleryView: ", "error: " + error.getMessage());
        }
    }

    public GalleryScroller getScroller() {
        return scroller;
    }

    public Integer getSelectedItem() {
        return selectedItem;
    }

    public void jumpNextEvent (int i) {
        int position = getCurrentIndex() + i;
        setSelection(position, 2);
    }

    public void jumpPreviousEvent (int i) {
        int position = getCurrentIndex() - i;
        setSelection(position, 2);
    }

    public void nextEvent() {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) getLayoutManager();
        // Targets one past the last item that is at least partly visible, e.g. visible 10 to 12
        // scrolls to 13.
        int scrollToPosition = mLayoutManager.findLastVisibleItemPosition();
        smoothScrollToPosition(scrollToPosition + 1);
    }

    public void previousEvent() {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) getLayoutManager();
        int scrollToPosition = mLayoutManager.findFirstVisibleItemPosition();
        // At position 0 there is nothing before it, so no scroll is started.
        if (scrollToPosition > 0) {
            scrollToPosition -= 1;
            smoothScrollToPosition(scrollToPosition);
        }
    }

    @Override
    public void scrollToPosition(int position) {

        super.scrollToPosition(position);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setSelectedItem(Integer selectedItem) {
        this.selectedItem = selectedItem;
    }
}
