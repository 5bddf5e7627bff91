/*
 * Scroll listener that keeps the timeline in step with the gallery. While the user drags or the
 * list settles, it hides the quick text viewer. On each scroll step it takes the item midway
 * between the first and last visible positions, looks up that event in HistoryData and passes it
 * to the activity. It also keeps the latest horizontal scroll delta in a static field that the
 * gallery adapter reads.
 */
package ixmetec.chronicbrowser.gallery;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;

public class GalleryScroller extends RecyclerView.OnScrollListener {

    /**
     * Static, so every instance shares it; it holds only the dx of the latest scroll step, not an
     * absolute offset.
     */
    private static int currentScrollX = 0;
    private InteractActivityNew interactActivityNew;

    public GalleryScroller(InteractActivityNew interactActivityNew) {

        this.interactActivityNew = interactActivityNew;
    }

    public static int getCurrentScrollX() {
        return currentScrollX;
    }

    private int getMiddlePosition(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        final int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItemPos = linearLayoutManager.findLastVisibleItemPosition();
        // Integer average of the visible range, e.g. visible positions 4 to 7 give 5.
        int middlePosition = (firstVisibleItemPosition + lastVisibleItemPos) / 2;
        return middlePosition;

    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            // 1 and 2 are RecyclerView.SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING; the idle
            // state 0 leaves the viewer alone.
            case 1:
            case 2:
                interactActivityNew.hideQuickTextViewer();
                break;
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);
        currentScrollX = dx;
        int middlePosition = getMiddlePosition(recyclerView);
        Event event = HistoryData.getEvent(middlePosition);
        interactActivityNew.setTimelineEventFromGallery(event);
    }
}
