/*
 * Binds the event list to gallery cards, giving each card one of three looks. Overview events get
 * large date labels, built from a SummaryLabel when the summary table exists and from the event's
 * own year and month otherwise. In the demo version, events outside the demo year range get a
 * question mark. All other events get their title, a short date and an image from the shared
 * BitmapCacher's GALLERY area. A cache miss starts a batch load of nearby uncached images; when
 * the BitmapLoader calls bitmapLoaded, the whole list is rebound so the newly cached images
 * appear. Taps are forwarded to the activity with the item position.
 */
package ixmetec.chronicbrowser.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoadedHandler;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoader;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.version.VersionService;

public class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.ViewHolder> implements BitmapLoadedHandler {
    private final String TAG = "RecyclerAdapter";
    private final DateFormatterService dateFormatterService;
    private final InteractActivityNew interactActivityNew;
    /**
     * The positions in every bind and in the click callbacks index straight into this list.
     */
    private List<Event> events;
    private AppProperties appProperties;
    private int imageSize;
    /**
     * Placeholder image, fetched once in the constructor and shown on overview and demo cards.
     */
    private Bitmap notAvailableBitmap;
    /**
     * Built with this adapter as its handler, so finished loads come back through bitmapLoaded.
     */
    private BitmapLoader bitmapLoader;
    /**
     * Chooses between setOverviewHolder and setOverviewHolderOld for overview events.
     */
    private boolean summaryEventsTableExists;
    private SummaryLabelCreater summaryLabelCreater;

    public GalleryViewAdapter(Context context, List<Event> events, AppProperties appProperties, int imageSize, SummaryLabelCreater summaryLabelCreater, boolean summaryEventsTableExists, ImageFetcher imageFetcher) {
        this.events = events;
        this.appProperties = appProperties;
        this.imageSize = imageSize;
        // The context must be an InteractActivityNew, since it receives all click callbacks.
        interactActivityNew = (InteractActivityNew) context;
        this.summaryLabelCreater = summaryLabelCreater;
        this.summaryEventsTableExists = summaryEventsTableExists;
        dateFormatterService = new DateFormatterService(context, appProperties.getAppLanguage());
        notAvailableBitmap = imageFetcher.getBitmap("na", imageSize, WebImageType.NORMAL);
        bitmapLoader = new BitmapLoader(this, BitmapCacher.getInstance(), CACHECONTENT.GALLERY, false);

    }

    /**
     * Indexes outside 0..size-1 are skipped, so fewer ids are collected near either end of the
     * list; only ids not yet in the GALLERY cache are added.
     */
    private void addMissingImageWikiId(int i, BitmapCacher cacher, List<String> missingImages) {
        if (i >= 0 && i <= events.size() - 1) {
            Event otherEvent = events.get(i);
            String wikiId = otherEvent.getWikiId();
            if (!cacher.contains(CACHECONTENT.GALLERY, wikiId)) {
                missingImages.add(wikiId);
            }
        }
    }

    private int getBackgroundColor(Event event) {
        int backgroundColor;

        if (event.isClickable()) {
            backgroundColor = 0xff000000; // black
        } else {
            backgroundColor = 0xffffff00; // yellow
        }
        return backgroundColor;
    }

    /**
     * Walks outward from position, adding uncached ids at position+i and then position-i (position
     * itself only once), until 13 are gathered or i reaches 13. Example: at position 20 with
     * nothing cached, i=0 adds 20, each later step adds two, and after i=6 (26 and 14) the list
     * holds 13. The size check runs after both sides are added, so the list can end with 14.
     * currentScrollX is only logged.
     */
    private List<String> getImagesToLoad(int position, BitmapCacher cacher, int currentScrollX) {
        Log.i(TAG, "getImagesToLoad: currentScrollX" + currentScrollX);

        List<String> missingImages = new ArrayList<>();
        final int max = 13;

        boolean upper = true;
        int i = 0;
        // collect uncached images alternately after and before the position
        while (upper) {

            addMissingImageWikiId(position + i, cacher, missingImages);
            if (i != 0) {
                addMissingImageWikiId(position - i, cacher, missingImages);
            }
            if (missingImages.size() >= max || i >= max) {
                upper = false;
            }
            i++;
        }
        return missingImages;
    }

    /**
     * Demo card: the title is masked as "???" while the date stays visible, and the question-mark
     * overlay is shown.
     */
    private void setEventDemoHolder(ViewHolder holder, Event event) {
        holder.bigSubLabel.setVisibility(View.INVISIBLE);
        holder.bigLabel.setVisibility(View.INVISIBLE);
        holder.bigSubLabel2.setVisibility(View.INVISIBLE);
        holder.bigLabel2.setVisibility(View.INVISIBLE);

        holder.textView.setVisibility(View.VISIBLE);
        holder.textView.setText("???");
        holder.itemEventyear.setText(dateFormatterService.getDateLabelShortMonth(event.getEventDate(), appProperties.getAppLanguage()));
        holder.itemEventyear.setVisibility(View.VISIBLE);
        holder.itemEventyear.setText(dateFormatterService.getDateLabelShortMonth(event.getEventDate(), appProperties.getAppLanguage()));
        holder.bigQuestionMarkForDemo.setVisibility(View.VISIBLE);
    }

    /**
     * Normal event card; it hides both big-label pairs because a recycled holder may have shown an
     * overview card before.
     */
    private void setEventHolder(ViewHolder holder, Event event, String label) {
        holder.bigSubLabel.setVisibility(View.INVISIBLE);
        holder.bigLabel.setVisibility(View.INVISIBLE);
        holder.bigSubLabel2.setVisibility(View.INVISIBLE);
        holder.bigLabel2.setVisibility(View.INVISIBLE);

        holder.textView.setVisibility(View.VISIBLE);
        holder.textView.setText(label);
        holder.itemEventyear.setText(dateFormatterService.getDateLabelShortMonth(event.getEventDate(), appProperties.getAppLanguage()));
        holder.itemEventyear.setVisibility(View.VISIBLE);
        holder.bigQuestionMarkForDemo.setVisibility(View.INVISIBLE);
    }

    /**
     * On a cache hit the cached bitmap is shown, or no image if the cache returns null. On a miss
     * the image is cleared so a recycled holder does not keep another item's picture. A new batch
     * is queued only when the loader is idle; misses during a running load wait for the next
     * bitmapLoaded rebind.
     */
    private void setImageFromEvent(ViewHolder holder, int position) {
        BitmapCacher cacher = BitmapCacher.getInstance();

        Event event = events.get(position);
        String wikiId = event.getWikiId();
        if (cacher.contains(CACHECONTENT.GALLERY, wikiId)) {
            Bitmap bitmap = cacher.getBitmap(CACHECONTENT.GALLERY, wikiId);
            if (bitmap != null) {

                holder.imageView.setImageBitmap(bitmap);
            } else {
                holder.imageView.setImageBitmap(null);
            }
        } else {
            holder.imageView.setImageBitmap(null);
            if (bitmapLoader.finished()) {

                List<String> images = getImagesToLoad(position, cacher, GalleryScroller.getCurrentScrollX());
                bitmapLoader.loadBitmaps(images, 13, 0, WebImageType.NORMAL);
            }

        }
    }

    /**
     * Three outcomes: with no SummaryLabel every big label is hidden; a year-only label shows just
     * bigLabel; otherwise getFirstBig picks which pair, bigLabel/bigSubLabel or
     * bigLabel2/bigSubLabel2, is shown, and the other pair is hidden.
     */
    private void setOverviewHolder(ViewHolder holder, Event event) {
        holder.textView.setVisibility(View.INVISIBLE);
        holder.bigLabel.setVisibility(View.VISIBLE);
        holder.itemEventyear.setVisibility(View.INVISIBLE);
        holder.bigQuestionMarkForDemo.setVisibility(View.INVISIBLE);
        SummaryLabel summaryLabel = summaryLabelCreater.createLabel(event);
        if (summaryLabel == null) {
            holder.bigSubLabel.setVisibility(View.INVISIBLE);
            holder.bigSubLabel2.setVisibility(View.INVISIBLE);
            holder.bigLabel2.setVisibility(View.INVISIBLE);
            holder.bigLabel.setVisibility(View.INVISIBLE);
        } else {
            // bigLabel was already made visible at the top of the method, so only its text is set
            // here.
            if (summaryLabel.onlyYear()) {
                holder.bigSubLabel.setVisibility(View.INVISIBLE);
                holder.bigSubLabel2.setVisibility(View.INVISIBLE);
                holder.bigLabel2.setVisibility(View.INVISIBLE);
                holder.bigLabel.setText(summaryLabel.getMainLabel());
            } else {

                if (summaryLabel.getFirstBig()) {
                    holder.bigSubLabel2.setVisibility(View.INVISIBLE);
                    holder.bigLabel2.setVisibility(View.INVISIBLE);
                    holder.bigSubLabel.setVisibility(View.VISIBLE);
                    holder.bigLabel.setVisibility(View.VISIBLE);
                    holder.bigLabel.setText(summaryLabel.getMainLabel());
                    holder.bigSubLabel.setText(summaryLabel.getSubLabel());
                } else {
                    holder.bigSubLabel2.setVisibility(View.VISIBLE);
                    holder.bigLabel2.setVisibility(View.VISIBLE);
                    holder.bigSubLabel.setVisibility(View.INVISIBLE);
                    holder.bigLabel.setVisibility(View.INVISIBLE);
                    holder.bigLabel2.setText(summaryLabel.getMainLabel());
                    holder.bigSubLabel2.setText(summaryLabel.getSubLabel());
                }
            }
        }
    }

    /**
     * Used when no summary table exists: the big label shows the year, and for years after 1888
     * the sub-label adds the short month name. E.g. year 1900 shows a month label with the year,
     * while 1850 shows only the year.
     */
    private void setOverviewHolderOld(ViewHolder holder, Event event) {
        holder.textView.setVisibility(View.INVISIBLE);
        holder.bigSubLabel.setVisibility(View.VISIBLE);
        HistoryDate historyDate = event.getEventDate();
        holder.bigSubLabel2.setVisibility(View.INVISIBLE);
        holder.bigLabel2.setVisibility(View.INVISIBLE);
        holder.bigSubLabel.setVisibility(View.VISIBLE);
        holder.bigLabel.setVisibility(View.VISIBLE);
        if (historyDate.getYear() > 1888) {
            holder.bigSubLabel.setVisibility(View.VISIBLE);
            holder.bigSubLabel.setText(dateFormatterService.getMonthShort(historyDate.getMonth()));
        } else {
            holder.bigSubLabel.setVisibility(View.INVISIBLE);
        }
        holder.bigLabel.setText("" + dateFormatterService.getYearStringWithBc(historyDate.getYear()));
        holder.itemEventyear.setVisibility(View.INVISIBLE);
        holder.bigQuestionMarkForDemo.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by the BitmapLoader when a batch is done; rebinding every item lets each visible card
     * read its image from the cache again.
     */
    @Override
    public void bitmapLoaded() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Event event = events.get(position);
        // Overview cards always get the placeholder image on a yellow background, whether or not
        // they are clickable.
        boolean isOverview = event.getEventType() == EventType.OVERVIEW;
        if (isOverview) {
            if (summaryEventsTableExists) {
                setOverviewHolder(holder, event);

            } else {
                setOverviewHolderOld(holder, event);
            }
            holder.imageView.setImageBitmap(notAvailableBitmap);
            holder.imageView.setBackgroundColor(0xffffff00);
        } else {
            // The demo restriction applies only to non-overview events whose year lies outside the
            // demo range.
            if (VersionService.isDemoVersion() && !VersionService.isYearInDemoRange(event.getYear())) {
                setEventDemoHolder(holder, event);
                holder.imageView.setImageBitmap(notAvailableBitmap);
                // A tap on the question mark is forwarded in the same way as a tap on the image.
                holder.bigQuestionMarkForDemo.setOnClickListener(v -> interactActivityNew.galleryItemClicked(position));
            } else {

                setEventHolder(holder, event, event.getTitle());

                setImageFromEvent(holder, position);
            }

            int backgroundColor = getBackgroundColor(event);
            holder.imageView.setBackgroundColor(backgroundColor);
        }

        // Set on every bind, so a recycled holder reports its current position and not the one
        // from an earlier bind.
        holder.imageView.setOnClickListener(v -> {
            interactActivityNew.galleryItemClicked(position);
        });
    }

    /**
     * Every item uses the same galleryitem layout; viewType is ignored.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.galleryitem, parent, false);

        GalleryViewAdapter.ViewHolder viewHolder = new GalleryViewAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * Caches one card's views; the two big-label pairs are alternatives used only by overview
     * cards.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private TextView bigQuestionMarkForDemo;
        private TextView bigSubLabel;
        private TextView bigLabel, bigLabel2;
        private TextView itemEventyear;
        private TextView bigSubLabel2;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.gallery_item_image);
            textView = view.findViewById(R.id.gallery_item_title);
            bigQuestionMarkForDemo = view.findViewById(R.id.gallery_item_questionmark);
            bigLabel = view.findViewById(R.id.gallery_item_label);
            bigSubLabel = view.findViewById(R.id.gallery_item_sublabel);
            bigLabel2 = view.findViewById(R.id.gallery_item_label2);
            bigSubLabel2 = view.findViewById(R.id.gallery_item_sublabel2);
            itemEventyear = view.findViewById(R.id.gallery_item_eventyear);
        }
    }
}
