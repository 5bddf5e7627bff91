package ixmetec.chronicbrowser.textviewer;

import ixmetec.chronicbrowser.model.HistoryEntity;

/**
 * What the text viewer shows: the entity, the scroll position and the section.
 */
public class TextViewerProps {
    private final HistoryEntity historyEntity;
    private final int posY;
    private final int section;

    public TextViewerProps(HistoryEntity historyEntity, int posY, int section) {
        this.historyEntity = historyEntity;
        this.posY = posY;
        this.section = section;
    }

    public HistoryEntity getHistoryEntity() {
        return historyEntity;
    }

    public int getPosY() {
        return posY;
    }

    public int getSection() {
        return section;
    }
}
