package ixmetec.chronicbrowser.textviewerwindows;

import android.content.Context;
import android.view.MotionEvent;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * The quick text pop-up as the timeline, the map and the quick text service use it: show, hide,
 * loading state, and the text that arrives from the background load.
 */
public interface QuickTextViewerInterface {

    void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event);

    void showSummaryQuickText(HistoryEntity summaryEntity);

    void hideQuickTextViewer();

    boolean isVisible();

    void setQuickTextViewerLoading(boolean isActive);

    Context getContext();

    void receiveWikitextForQuickTextViewer(WikiText wikiText);
}
