/*
 * A minimal Activity that hosts WorldMapNew under Robolectric by implementing both the map's host
 * interface and the quick text viewer interface. Only showWikiQuickText and
 * showCurrentSelectedEntityInTextviewer keep state, and the tests read that state directly. Every
 * other callback does nothing, or returns false, an empty string, null or 0. The map therefore
 * runs without navigation, bookmarks, a timeline or a text viewer behind it.
 */
package ixmetec.chronicbrowser.worldmap;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.viewstate.ViewType;

/** The host a WorldMapNew needs: it records the quick texts and article requests the map makes. */
public class MapTestActivity extends Activity implements InteractActivityNew, QuickTextViewerInterface {
    /**
     * The last entity the map asked to show a quick text for; null until the first call. The
     * motion event passed with it is ignored.
     */
    HistoryEntity quickTextShownFor;
    /**
     * How many times the map asked to open the selected entity's article. WorldMapNewTest expects
     * 1 after a second tap on the same country.
     */
    int articlesShown;

    /**
     * Builds the activity through Robolectric's full create, start and resume sequence and returns
     * the live instance.
     */
    static MapTestActivity start() {
        return Robolectric.buildActivity(MapTestActivity.class).setup().get();
    }

    public void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event) {
        quickTextShownFor = historyEntity;
    }

    public void showCurrentSelectedEntityInTextviewer() {
        articlesShown++;
    }

    /**
     * Both isVisible and isLoading answer false, so the map is always told that nothing is visible
     * or loading in this host.
     */
    public boolean isVisible() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * The activity itself serves as the map's context.
     */
    public Context getContext() {
        return this;
    }

    public void showSummaryQuickText(HistoryEntity summaryEntity) {
    }

    public void hideQuickTextViewer() {
    }

    public void setQuickTextViewerLoading(boolean isActive) {
    }

    public void receiveWikitextForQuickTextViewer(WikiText wikiText) {
    }

    public void switchTo(ViewType viewType) {
    }

    public void chronologyLinkSelected(HistoryEntity historyEntity) {
    }

    public void eventClickedOnMap() {
    }

    public void galleryItemClicked(int position) {
    }

    public void galleryLeft(int distance) {
    }

    public void galleryRight(int distance) {
    }

    public void galleryOnFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
    }

    /**
     * Returns null, as do getMapPosition and getTextViewerProps below. The tests read the map
     * position from WorldMapNew itself, not from the host.
     */
    public Bookmark getCurrentViewAsBookmark() {
        return null;
    }

    /**
     * An empty id, so no wiki entry is reported as focused.
     */
    public String getFocusedWikiIdOnMap() {
        return "";
    }

    public MapPosition getMapPosition() {
        return null;
    }

    public TextViewerProps getTextViewerProps() {
        return null;
    }

    /**
     * The timeline position is always reported as 0.
     */
    public float getTimelinePositionY() {
        return 0;
    }

    /**
     * Does nothing; the tests draw explicitly through WorldMapNew.draw on their own canvas.
     */
    public void invalidate() {
    }

    public void nextWorldMapEvent() {
    }

    public void previousWorldMapEvent() {
    }

    public void quickSearchClicked() {
    }

    public void quickSearchItemClicked(HistoryEntity historyEntity) {
    }

    public void refreshChronology() {
    }

    public void refreshTextViewerText() {
    }

    public void setCurrentHistoryEntity(HistoryEntity historyEntity) {
    }

    public void setTimelineDate(HistoryDate date) {
    }

    public void setTimelineEventFromGallery(Event event) {
    }

    public void setToNearestYear(HistoryDate date) {
    }

    public void showArticleActualGalleryIndex() {
    }

    public void showPurchaseAlertBox() {
    }

    public void showSearchDialog() {
    }

    public void showViewFromBookmark(Bookmark bookmark) {
    }

    public void timelineScrollDown(float fPerc) {
    }

    public void timelineScrollUp(float fPerc) {
    }

    public void timelineTouchDown() {
    }

    public void updateToolbar() {
    }
}
