/*
 * Fills each row of the bookmark list with a type icon, the title, a date label, an extra info
 * line and a picture, plus a trash icon and a row click. Date labels come from
 * DateFormatterService; for map themes and phases it uses date ranges looked up in HistoryData.
 * Pictures come from ImageFetcher.getInstance, with the bookmark icon as fallback. The trash icon
 * hands the bookmark to BookmarksDialog.removeBookmark, which edits the list this adapter shows. A
 * row click clears the access history, asks the hosting InteractActivityNew to show the bookmarked
 * view and then dismisses the dialog.
 */
package ixmetec.chronicbrowser.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class BookmarkListAdapter extends ArrayAdapter<Bookmark> {
    private final ImageFetcher imageFetcher;
    private final int imageSize;
    private BookmarksDialog bookmarksDialog;
    private int resourceLayout;
    private Context context;
    private List<Bookmark> bookmarksList;
    private String imagePath;
    private DateFormatterService dateFormatterService;
    private AccessHistoryService accessHistoryService;

    public BookmarkListAdapter(Context context, BookmarksDialog bookmarksDialog, int resource, List<Bookmark> items, String imagePath, DateFormatterService dateFormatterService, AccessHistoryService accessHistoryService, AppProperties appProperties) {
        super(context, resource, items);
        this.bookmarksDialog = bookmarksDialog;
        this.resourceLayout = resource;
        this.context = context;
        this.bookmarksList = items;
        this.imagePath = imagePath;
        // getDimension returns pixels as a float and the cast truncates, e.g. 48.75 becomes 48.
        // This size is passed to every bitmap request.
        imageSize = (int) context.getResources().getDimension(R.dimen.bookmark_image_size);
        this.dateFormatterService = dateFormatterService;
        this.accessHistoryService = accessHistoryService;
        imageFetcher =  ImageFetcher.getInstance(appProperties);
    }

    /**
     * Wikipedia references get an empty label. Map themes and phases get a "from - to" range read
     * from the entity that HistoryData finds by wikiId. Every other bookmark gets the short label
     * of its own date.
     */
    private String getDateLabel(Bookmark bookmark) {
        if (bookmark instanceof TextBookmark) {
            TextBookmark textBookmark = (TextBookmark) bookmark;
            if (textBookmark.isWikipediaReference())
                return "";

            if (textBookmark.isMapTheme()) {
                Theme tpMapTheme = (Theme) HistoryData.getHistoryEntity(textBookmark.getWikiId(), HistoryEntityType.MAPTHEME);
                return dateFormatterService.getDateLabelShort(tpMapTheme.getDateFrom()) + " - " + dateFormatterService.getDateLabelShort(tpMapTheme.getDateTo());
            }

            if (textBookmark.isPhase()) {
                Phase tpPhase = (Phase) HistoryData.getHistoryEntity(textBookmark.getWikiId(), HistoryEntityType.PHASE);
                return dateFormatterService.getDateLabelShort(tpPhase.getDateFrom()) + " - " + dateFormatterService.getDateLabelShort(tpPhase.getDateTo());
            }
        }

        return dateFormatterService.getDateLabelShort(bookmark.getHistoryDate());
    }

    /**
     * Shows the event's picture only when wikiId is non-empty, HistoryData knows the event, the
     * event has an image name and ImageFetcher returns a bitmap. Every other case sets the
     * bookmark icon, which also overwrites a picture left in a recycled row.
     */
    private void setImage(View view, String wikiId) {
        ImageView image = (ImageView) view.findViewById(R.id.bookmark_row_icon);
        if ((wikiId != null) && (!wikiId.isEmpty())) {
            Event event = HistoryData.getEvent(wikiId);
            if ((event != null) && (!event.getImageName().isEmpty())) {
                Bitmap bitmap = imageFetcher.getBitmap(event.getWikiId(), imageSize, WebImageType.SMALL);
                if (bitmap == null) {
                    image.setImageResource(R.drawable.ic_bookmark);
                    return;
                }
                image.setImageBitmap(bitmap);
                return;
            }
            image.setImageResource(R.drawable.ic_bookmark);
            return;
        }
        image.setImageResource(R.drawable.ic_bookmark);
    }

    /**
     * The subclasses are siblings, so the order of these checks does not matter. A plain Bookmark
     * gets its icon cleared here.
     */
    private void setTypeIcon(ImageView view, Bookmark bookmark) {
        if (bookmark instanceof TimelineBookmark) {
            view.setImageResource(R.drawable.ic_timeline);
        } else if (bookmark instanceof WorldmapBookmark) {
            view.setImageResource(R.drawable.ic_world);
        } else if (bookmark instanceof TextBookmark) {
            view.setImageResource(R.drawable.ic_book);
        } else if (bookmark instanceof ChronologyBookmark) {
            view.setImageResource(R.drawable.ic_chronology);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * Counts the list given to the constructor. ArrayAdapter keeps that same list, so the clear
     * and addAll calls in BookmarksDialog change it and the count follows them.
     */
    public int getCount() {
        if (this.bookmarksList == null)
            return 0;

        return this.bookmarksList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused convertView still holds the previous bookmark's texts, icons
        // and listeners, so each branch below sets every field again.
        if (convertView == null)
            convertView = LayoutInflater.from(this.context).inflate(this.resourceLayout, null);

        Bookmark bookmark = getItem(position);
        if (bookmark != null) {
            TextView row1 = (TextView) convertView.findViewById(R.id.bookmark_row_title);
            TextView row2 = (TextView) convertView.findViewById(R.id.bookmark_row_date);
            ImageView trashcanIcon = (ImageView) convertView.findViewById(R.id.bookmark_trashcan);
            ImageView typeIcon = (ImageView) convertView.findViewById(R.id.bookmark_type_icon);
            TextView additionalInfo = (TextView) convertView.findViewById(R.id.bookmark_additional_info);

            setTypeIcon(typeIcon, bookmark);

            // The listener captures this row's bookmark, replacing the one set when the view
            // showed another position.
            trashcanIcon.setOnClickListener(view -> bookmarksDialog.removeBookmark(bookmark));
            row2.setText(getDateLabel(bookmark));

            String title = bookmark.getTitle();
            // Only world map and text bookmarks fill the extra info line, with the map info and
            // the bookmark title respectively. The other kinds clear it.
            if (bookmark instanceof TimelineBookmark) {
                TimelineBookmark timelineBookmark = (TimelineBookmark) bookmark;
                row1.setText(title);
                setImage(convertView, timelineBookmark.getWikiId());
                additionalInfo.setText("");
            } else if (bookmark instanceof WorldmapBookmark) {
                row1.setText(title);
                WorldmapBookmark worldmapBookmark = (WorldmapBookmark) bookmark;
                additionalInfo.setText(worldmapBookmark.getMapInfo());
                setImage(convertView, worldmapBookmark.getWikiId());
            } else if (bookmark instanceof TextBookmark) {
                row1.setText(title);
                TextBookmark textBookmark = (TextBookmark) bookmark;
                additionalInfo.setText(textBookmark.getTitle());
                setImage(convertView, textBookmark.getWikiId());
            } else if (bookmark instanceof ChronologyBookmark) {
                // Chronology titles are shown through SummaryEventTitleCreator.createTitle with
                // 10, not as stored.
                row1.setText(SummaryEventTitleCreator.createTitle(title, 10));
                additionalInfo.setText("");

                ChronologyBookmark chronologyBookmark = (ChronologyBookmark) bookmark;
                setImage(convertView, chronologyBookmark.getWikiId());
            } else {
                row1.setText(title);
                additionalInfo.setText("");
                // A plain bookmark has no wikiId, so passing null sets the fallback icon.
                setImage(convertView, null);
            }
        }

        convertView.setOnClickListener(view -> {
            // The access history is emptied before the jump, so steps remembered before the
            // bookmark was opened are no longer available afterwards.
            accessHistoryService.clearHistory();
            // The context must be an InteractActivityNew. A failed cast or any exception from
            // showViewFromBookmark is printed, and finally closes the dialog in every case.
            try {
                ((InteractActivityNew) context).showViewFromBookmark(bookmark);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bookmarksDialog.dismiss();
            }
        });

        return convertView;
    }
}
