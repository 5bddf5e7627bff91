package ixmetec.chronicbrowser.chronology;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;

/**
 * Controller, which coordinates the loading of events in the background and the showing of these objects in the
 * view.
 */

public class ChronologieBackgroundLoader {

    private WikiTextLoader wikiTextLoader;
    private ChronologyViewAdapter chronologyViewAdapter;

    public ChronologieBackgroundLoader(WikiTextLoader wikiTextLoader, ChronologyViewAdapter chronologyViewAdapter) {
        this.wikiTextLoader = wikiTextLoader;
        this.chronologyViewAdapter = chronologyViewAdapter;
    }

    /**
     * Checks if the entity (in the holder, calculated by the position) is beeing viewed.
     *
     * @param recyclerView the view, to be checked if the event is in the current shown fields.
     * @param entity       the entity, which should be loaded in the webviews
     * @param st           fieldstart index of the view
     * @param en           fieldend index of the vie
     * @return true if the entity is currently beeing shown by the view
     */
    private boolean holderIsVisible(RecyclerView recyclerView, HistoryEntity entity, int st, int en) {
        // Both bounds are inclusive. Positions without a laid-out holder give null, fail the
        // instanceof test and are skipped.
        for (int i = st; i <= en; i++) {
            RecyclerView.ViewHolder holderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(i);
            if (holderForAdapterPosition instanceof ChronologyViewAdapter.ChronologyEventHolder) {
                String holderWikiId = ((ChronologyViewAdapter.ChronologyEventHolder) holderForAdapterPosition).getHistoryEntity().getWikiId();
                Log.i("holderIsVisible", holderWikiId);
                // The match is made by wiki id rather than object identity, so entities sharing a
                // wiki id count as visible.
                if (holderWikiId.equals(entity.getWikiId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests, if the entity needs to be loaded. Currently always true.
     *
     * @param recyclerView  the view showing the entity.
     * @param historyEntity the entity to be loaded.
     * @return true if the entity should be loaded.
     */
    private boolean needsToBeLoaded(RecyclerView recyclerView, HistoryEntity historyEntity) {
        // Always true, so each call of loadInBackground starts a new load.
        return true;
    }

    /**
     * Loads the wiki text of the entity in the background and sets it when ready to the corresponding holder.
     *
     * @param holder         the holder for the entity.
     * @param historyEntity  the entity to be loaded.
     * @param chronologyView the view containing the holder.
     */
    public void loadInBackground(ChronologyViewAdapter.ChronologyEventHolder holder, HistoryEntity historyEntity, RecyclerView chronologyView) {
        Log.i("loadInBackground", historyEntity.getWikiId());
        if (needsToBeLoaded(chronologyView, historyEntity)) {

            // A new loader is built for every request. It carries the holder and the adapter so
            // the result can be delivered to that row.
            ChronologyWebviewBackgroundLoader chronologyWebviewBackgroundLoader =
                    new ChronologyWebviewBackgroundLoader(chronologyViewAdapter, wikiTextLoader, holder, historyEntity);
            // The input is a fresh WikiText built from the entity.
            chronologyWebviewBackgroundLoader.execute(new WikiText(historyEntity));
        }
    }
}
