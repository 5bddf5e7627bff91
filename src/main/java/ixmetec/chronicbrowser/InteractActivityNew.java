/*
 * Contract between the views and the activity that hosts them: the views only hold this interface
 * and call it to report taps, flings, scrolls and searches, to read shared state such as the map
 * position, the loading flag and the text viewer settings, and to ask for redraws. Because it
 * extends IViewSwitcher, every implementer must also switch the visible view.
 */
package ixmetec.chronicbrowser;

import android.view.MotionEvent;

import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;

/**
 * What the views (timeline, gallery, map, chronology, toolbar, bookmarks) ask of the activity
 * that hosts them.
 */
public interface InteractActivityNew extends IViewSwitcher {

    void chronologyLinkSelected(HistoryEntity historyEntity);

    void eventClickedOnMap();

    void galleryItemClicked(int position);

    void galleryLeft(int distance);

    void galleryRight(int distance);

    /**
     * Takes the two MotionEvents and both velocities in the shape of a fling gesture callback, so
     * a listener can pass its arguments straight through.
     */
    void galleryOnFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);

    Bookmark getCurrentViewAsBookmark();

    String getFocusedWikiIdOnMap();

    MapPosition getMapPosition();

    TextViewerProps getTextViewerProps();

    float getTimelinePositionY();

    void hideQuickTextViewer();

    void invalidate();

    boolean isLoading();

    void nextWorldMapEvent();

    void previousWorldMapEvent();

    void quickSearchClicked();

    void quickSearchItemClicked(HistoryEntity historyEntity);

    void refreshChronology();

    void refreshTextViewerText();

    void setCurrentHistoryEntity(HistoryEntity historyEntity);

    void setTimelineDate(HistoryDate date);

    void setTimelineEventFromGallery(Event event);

    void setToNearestYear(HistoryDate date);

    void showArticleActualGalleryIndex();

    void showCurrentSelectedEntityInTextviewer();

    void showPurchaseAlertBox();

    void showSearchDialog();

    /**
     * Takes the Bookmark type that getCurrentViewAsBookmark returns, and its throws clause makes
     * every caller catch or pass on a failure.
     */
    void showViewFromBookmark(Bookmark bookmark) throws Exception;

    void timelineScrollDown(float fPerc);

    void timelineScrollUp(float fPerc);

    void timelineTouchDown();

    void updateToolbar();
}
