package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * The view for the chronology events.
 */
public class ChronogyView extends CenteringRecyclerView {
    private final ChronologyScroller scroller;

    public ChronogyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new ChronologyScroller(context);
        addOnScrollListener(scroller);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    /**
     * Returns the index which is the middle index between first completely and last completely visible item.
     *
     * @return the middle index.
     */
    private int getCurrentIndex() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report positions per span; take the lowest first and highest last position.
            int lastVisible = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
            return (getFirstCompletelyVisiblePosition() + lastVisible) / 2;
        }
        // Otherwise the layout manager is a LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        int start = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // With items 4 to 8 completely visible this gives 6. When no item is completely visible,
        // both are -1 and the result is -1.
        return (last + start) / 2;
    }

    /**
     * Returns the entities of type EVENT from the chronology events of HistoryData.
     *
     * @return list of events
     */
    private List<Event> getEventsOnly() {
        List<Event> eventList = new ArrayList<>();
        List<HistoryEntity> chronologyEvents = HistoryData.getChronologyEvents();
        for (HistoryEntity historyEntity : chronologyEvents) {
            // Only EVENT entities are kept, which is what makes the cast to Event on the next line
            // valid.
            if (historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT)
                eventList.add((Event) historyEntity);
        }
        return eventList;
    }


    /**
     * Determines the entity to center the chronology on. Real events and summary events are returned as they are,
     * otherwise the event closest to the current history date is returned.
     *
     * @param historyEntity entity which should be in the middle of the view.
     * @return the entity to center on
     */
    private HistoryEntity getHistoryEntityForCenteringChronology(HistoryEntity historyEntity) {
        boolean isRealEvent = false;
        boolean isSummaryEvent = false;
        if (historyEntity != null && historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
            Event event = (Event) historyEntity;
            if (event.isRealEvent()) {
                isRealEvent = true;
            }
        }
        if (historyEntity != null && historyEntity.getHistoryEntityType() == HistoryEntityType.SUMMARYEVENT) {
            isSummaryEvent = true;
        }
        // A null entity, an event that is not real, or any other entity type falls back to the
        // event closest to the current history date.
        if (!isRealEvent && !isSummaryEvent) {
            return HistoryDataService.getClosestEvent(getEventsOnly(), HistoryState.getHistoryDate());
        }
        return historyEntity;
    }


    /**
     * Moves the view in the staggered mode for a number of lines.
     *
     * @param numberOfLines the lines beeing scrolled for.
     */
    private void moveStaggered(int numberOfLines) {
        int firstItem = this.getFirstVisiblePosition();
        int firstCompleteItem = getFirstCompletelyVisiblePosition();
        final RecyclerView.LayoutManager mLayoutManager = this.getLayoutManager();
        // In both branches the target is counted from the first visible item and aligned to the
        // top with zero offset.
        if (firstItem == firstCompleteItem) {
            ((StaggeredGridLayoutManager) mLayoutManager).scrollToPositionWithOffset(firstCompleteItem + numberOfLines, 0);
        } else
            ((StaggeredGridLayoutManager) mLayoutManager).scrollToPositionWithOffset(firstItem + numberOfLines, 0);
    }

    /**
     * Go to next event in non staggered mode.
     */
    private void nextNormal() {
        Resources resources = getResources();
        int lineCount = resources.getInteger(R.integer.chronology_horizontal_view_count);
        // Advances a whole page. With the first visible item at 10 and a count of 3, item 13 is
        // aligned to the top.
        int positionInList = ChronologyHelper.getFirstVisibleItemIndex(this) + lineCount;

        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(positionInList, 0);
    }

    /**
     * Go to the previous event in non staggered mode.
     */
    private void previousNormal() {
        // Steps back a single item, while nextNormal advances a whole page.
        int positionInList = ChronologyHelper.getFirstVisibleItemIndex(this) - 1;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(positionInList, 0);
    }


    public void addOnScrollListener(OnScrollListener onScrollListener) {
        super.addOnScrollListener(onScrollListener);
    }


    /**
     * Centers an entity in the center of the view.
     *
     * @param historyEntity the entity, which should be centered.
     */
    public void centerHistoryEntity(HistoryEntity historyEntity) {
        // The entity that is centered can differ from the argument (see
        // getHistoryEntityForCenteringChronology).
        HistoryEntity banked = getHistoryEntityForCenteringChronology(historyEntity);
        List<HistoryEntity> chronologyEvents = HistoryData.getChronologyEvents();
        // The position is looked up in the full chronology list, including non-event entities, not
        // in the events-only list.
        int index = HistoryData.getHistoryEntityIndex(banked, chronologyEvents);
        center(index);
    }

    public void flingFast(int distance) {
        // The target is the current middle index plus distance, so a negative distance scrolls
        // backwards.
        smoothScrollToPosition(getCurrentIndex() + distance);
    }

    /**
     * Central point for moving the view to the next event.
     */
    public void nextEvent() {
        // Staggered layouts step by whole lines of lineCount items. The linear layout uses its own
        // paging in nextNormal and previousNormal.
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            Resources resources = getResources();
            int lineCount = resources.getInteger(R.integer.chronology_horizontal_view_count);
            moveStaggered(lineCount);
        } else {
            nextNormal();
        }
    }

    /**
     * Central point for moving the view to the previous event.
     */
    public void previousEvent() {
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            Resources resources = getResources();
            int lineCount = resources.getInteger(R.integer.chronology_horizontal_view_count);
            moveStaggered(-lineCount);
        } else {
            previousNormal();
        }
    }

    /**
     * Refreshes the view and centers the current object.
     */
    public void refresh() {
        // Existing children are dropped without a layout request before recentering on the current
        // object.
        removeAllViewsInLayout();
        centerHistoryEntity(HistoryState.getCurrentObject());
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
