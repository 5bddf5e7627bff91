/*
 * Tracks scrolling of the chronology list: on each scroll it takes the first visible position,
 * highlights that item's card, resets the cards on either side and hands the matching entity to
 * the hosting activity as the current one. The entity list is fetched from HistoryData once, in
 * the constructor.
 */
package ixmetec.chronicbrowser.chronology;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;

/**
 * This Controller is responsible to set the current history entity and mark read items in the chronology.
 */
public class ChronologyScroller extends RecyclerView.OnScrollListener {
    private final ChronologyItemMarker chronologyMarker;
    private InteractActivityNew interactActivityNew;
    private List<HistoryEntity> chronologyEvents;
    private Context context;

    public ChronologyScroller(Context context) {
        this.context = context;
        // The context must be an InteractActivityNew; any other context makes this cast throw
        // ClassCastException.
        this.interactActivityNew = (InteractActivityNew) context;
        this.chronologyEvents = HistoryData.getChronologyEvents();
        this.chronologyMarker = new ChronologyItemMarker(context);
    }


    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        CenteringRecyclerView centeringView = (CenteringRecyclerView) recyclerView;
        int index = ChronologyHelper.getFirstVisibleItemIndex(centeringView);
        // Position 0 is skipped, so the first entry is never marked or reported. For index 5, card
        // 5 gets the text color and cards 4 and 6 get the background color.
        if (index > 0) {
            HistoryEntity entity = HistoryData.getHistoryEntity(index, chronologyEvents);
            chronologyMarker.markCard(centeringView, index, true);
            chronologyMarker.markCard(centeringView, index - 1, false);
            chronologyMarker.markCard(centeringView, index + 1, false);

            interactActivityNew.setCurrentHistoryEntity(entity);
        }
    }
}
