/*
 * Shows the saved bookmarks in a dialog with add and close buttons. The constructor loads a
 * Bookmarks set once through BookmarkService and keeps it as the dialog's working copy. Adding the
 * current view or removing an entry changes that copy, saves the whole set immediately and
 * rebuilds the adapter from getAllBookmarks. The context must be an InteractActivityNew, since the
 * constructor casts it and the add button asks it for the current view.
 */
package ixmetec.chronicbrowser.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;

public class BookmarksDialog extends Dialog {

    private BookmarkService bookmarkService;
    private final InteractActivityNew interactivity;
    private final Button addBookmarkButton;
    private final BookmarkListAdapter bookmarkListAdapter;
    private final Button closeButton;
    private Bookmarks bookmarks;

    public BookmarksDialog(Context context, BookmarkService _bookmarkService, AppProperties appProperties, DateFormatterService dateFormatterService, AccessHistoryService accessHistoryService) {
        super(context);

        this.interactivity = (InteractActivityNew) context;
        this.bookmarkService = _bookmarkService;

        // The layout must be set before the findViewById calls below, which find nothing
        // otherwise.
        setContentView(R.layout.bookmarkdialog);

        this.bookmarks = getBookmarks();
        List<Bookmark> bookmarksList = this.bookmarks.getAllBookmarks();

        ListView bookmarkListView = (ListView) findViewById(R.id.bookmarks_list);
        bookmarkListAdapter = new BookmarkListAdapter(context, this, R.layout.bookmark_list_row, bookmarksList, appProperties.getImagesPath(), dateFormatterService, accessHistoryService, appProperties);
        bookmarkListView.setAdapter(bookmarkListAdapter);

        this.addBookmarkButton = (Button) findViewById(R.id.add_bookmark);
        this.closeButton = (Button) findViewById(R.id.bookmarks_close);
        setAddButtons(context, _bookmarkService, appProperties, bookmarkListAdapter);
        setCloseButtons(context, appProperties);
    }

    private Bookmarks getBookmarks() {
        return this.bookmarkService.loadBookmarks();
    }

    private void refreshBookmarkList(BookmarkListAdapter bookmarkListAdapter) {
        // Clearing and re-adding keeps the adapter's list in the same date order as
        // getAllBookmarks.
        bookmarkListAdapter.clear();
        bookmarkListAdapter.addAll(this.bookmarks.getAllBookmarks());
        bookmarkListAdapter.notifyDataSetChanged();
    }

    private void setAddButtons(Context context, BookmarkService bookmarkService, AppProperties appProperties, BookmarkListAdapter bookmarkListAdapter) {
        // Button labels are looked up by resource name plus the language, e.g.
        // lesezeichenerstellen_de.
        String buttonName = ResourceHelper.getStringResourceByName(context, "lesezeichenerstellen_" + appProperties.getAppLanguage());
        this.addBookmarkButton.setText(buttonName);
        this.addBookmarkButton.setOnClickListener(view -> {
            Bookmark bookmark = this.interactivity.getCurrentViewAsBookmark();
            // When the current view gives no bookmark, nothing is saved, yet the list is still
            // refreshed. The same bookmark can be added more than once, since nothing checks for
            // duplicates.
            if (bookmark != null) {
                this.bookmarks.add(bookmark);
                bookmarkService.saveBookmarks(this.bookmarks);
            }
            refreshBookmarkList(bookmarkListAdapter);
        });
    }

    private void setCloseButtons(Context context, AppProperties appProperties) {
        String buttonName = ResourceHelper.getStringResourceByName(context, "searchclose_" + appProperties.getAppLanguage());
        this.closeButton.setText(buttonName);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookmarksDialog.this.dismiss();
            }
        });
    }

    /**
     * Called by a row's trash icon in BookmarkListAdapter. It removes the entry by equality, saves
     * the set and redraws the list.
     */
    void removeBookmark(Bookmark bookmark) {
        this.bookmarks.remove(bookmark);
        this.bookmarkService.saveBookmarks(this.bookmarks);
        refreshBookmarkList(this.bookmarkListAdapter);
    }
}
