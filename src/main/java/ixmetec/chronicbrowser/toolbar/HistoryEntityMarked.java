package ixmetec.chronicbrowser.toolbar;

import ixmetec.chronicbrowser.model.HistoryEntity;

/**
 * An entry of the quick search. The mark tells that it matched the previous search string, so a
 * longer search string only looks at marked entries.
 */
public class HistoryEntityMarked {

    private final HistoryEntity historyEntity;
    private boolean marked;

    public HistoryEntityMarked(HistoryEntity historyEntity, boolean marked) {
        this.historyEntity = historyEntity;
        this.marked = marked;
    }

    public HistoryEntity getHistoryEntity() {
        return historyEntity;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * The search field shows this text when the entry is chosen.
     */
    @Override
    public String toString() {
        return historyEntity.getTitle();
    }
}
