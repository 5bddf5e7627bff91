/*
 * Backs the quick-search dropdown: every event, phase, theme and summary event is wrapped as an
 * unmarked entry and sorted by date once at construction, then each filter request scans that
 * sorted list and publishes the matches as the visible rows. Matching sets a mark on the shared
 * entries, so a search that extends the previous string only reconsiders entries the previous pass
 * marked. Summary events render in a link-aware text row whose text is cached. All other entries
 * render in a date/title/icon row, with icons taken from a bitmap cache or the image fetcher and a
 * drawable chosen by type as fallback. setInteractActivityNew must be called before rows are
 * clicked.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.caching.TextCacher;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.helpers.StringUtil;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.textviewer.FakeTextCreator;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextLink;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;

public class QuicksearchAdapter extends ArrayAdapter<HistoryEntityMarked> {

    /**
     * Character cap handed to StringUtil.limit when building summary-row text.
     */
    public static final int TEXT_LIMIT = 250;
    private final Context context;
    private static Integer QUICK_SEARCH_ROW_RESOURCE;
    private static Integer QUICK_SEARCH_SUMMARY_ROW_RESOURCE;
    /**
     * Layout id of the row most recently inflated; a convertView is reused only when this equals
     * the layout now needed, because the two row layouts hold different child views.
     */
    private Integer lastInflated;
    /**
     * Rows shown by getCount, getItem and getView; replaced wholesale by publishResults and null
     * after a constraint shorter than three characters.
     */
    private List<HistoryEntityMarked> filteredTimelineObjects;
    /**
     * Every entry in ascending date order; filtering walks this list in order, so results keep
     * that order.
     */
    private List<HistoryEntityMarked> entriesSorted;
    private ItemsFilter mFilter;
    /**
     * Upper bound on rows kept by the parallel filtering path before the limit notice row is
     * appended.
     */
    public static final int MAX_SIZE = 200;
    public static final String TAG = "QuicksearchAdapter";
    public static final String CACHEPREFIXTEXT = "QSTEXT";
    private DateFormatterService dateFormatterService;
    /**
     * Search string of the previous filtering pass; getFilteredEvents compares the new string
     * against it to decide whether to refine.
     */
    private String lastSearchString = "";
    private InteractActivityNew interactActivityNew;

    /**
     * summaryEvents may be null and is then skipped; events, phases and themes are iterated
     * directly.
     */
    public QuicksearchAdapter(Context context, List<Event> events, List<Phase> phases, List<Theme> themes, List<SummaryEvent> summaryEvents) {
        super(context, 0);
        this.context = context;
        dateFormatterService = new DateFormatterService(context, AppProperties.getInstance().getAppLanguage());
        filteredTimelineObjects = new ArrayList<>();
        List<HistoryEntity> entities = new ArrayList<>();
        Event event = new Event();
        entities.add(event);

        entriesSorted = new ArrayList<>();
        addMarks(events);
        addMarks(phases);
        addMarks(themes);
        if (summaryEvents != null) {
            addMarks(summaryEvents);
        }
        // Sorting once here lets every later filter pass inherit date order without sorting again.
        sortEvents(entriesSorted);

    }


    private void addMarks(List<? extends HistoryEntity> historyEntities) {
        for (HistoryEntity historyEntity : historyEntities) {
            entriesSorted.add(new HistoryEntityMarked(historyEntity, false));
        }
    }

    /**
     * Entries that are not clickable get placeholders: "???" for events and "??? - ???" for
     * anything else, so the non-clickable DUMMY limit row shows "??? - ???". Clickable phases show
     * the range dateFrom - dateTo; other types use getDate.
     */
    private String getDateLabelText(HistoryEntity historyEntity) {
        HistoryDate date = historyEntity.getDate();

        String dateLabelText;
        if (!historyEntity.isClickable()) {
            if (historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
                dateLabelText = "???";
            } else {
                dateLabelText = "??? - ???";
            }
        } else {
            if (historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
                dateLabelText = dateFormatterService.getDateLabelShort(date);
            } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.PHASE) {
                Phase phase = (Phase) historyEntity;
                dateLabelText = dateFormatterService.getDateLabelShort(phase.getDateFrom()) + " - " + dateFormatterService.getDateLabelShort(phase.getDateTo());
            } else {
                dateLabelText = dateFormatterService.getDateLabelShort(date);
            }
        }
        return dateLabelText;
    }


    /**
     * In the demo version, entries outside the demo range have every ASCII letter and digit turned
     * into "?" before HTML parsing (for example "Rome 753" becomes "???? ???"); otherwise
     * underscores become spaces, so "Battle_of_Hastings" reads "Battle of Hastings".
     */
    private Spanned getEventTitle(HistoryEntity historyEntity) {
        Spanned displaytext;
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(historyEntity)) {
            displaytext = Html.fromHtml(historyEntity.getTitle().replaceAll("[a-zA-Z0-9]", "?"));
        } else {
            displaytext = Html.fromHtml(historyEntity.getTitle().replace("_", " "));

        }
        return displaytext;
    }

    private View getEventView(@Nullable View convertView, HistoryEntity historyEntity, @NonNull ViewGroup parent) {
        QUICK_SEARCH_ROW_RESOURCE = R.layout.quick_search_row;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null || lastInflated != QUICK_SEARCH_ROW_RESOURCE) {
            convertView = LayoutInflater.from(getContext()).inflate(QUICK_SEARCH_ROW_RESOURCE, parent, false);
            lastInflated = QUICK_SEARCH_ROW_RESOURCE;
        }
        // Lookup view for data population
        TextView tvDate = (TextView) convertView.findViewById(R.id.quick_search_row_eventyear);
        TextView tvHome = (TextView) convertView.findViewById(R.id.quick_search_row_eventtext);
        ImageView icon = convertView.findViewById(R.id.quick_search_row_icon);
        // Populate the data into the template view using the data object)
        tvDate.setText(getDateLabelText(historyEntity));
        tvHome.setText(getEventTitle(historyEntity));
        // The icon is looked up by the entity's own wiki id; summary rows instead use the first
        // linked image.
        setIcon(historyEntity.getWikiId(), icon, historyEntity);

        return convertView;
    }


    /**
     * Refining applies only when the new string is not blank, a previous string exists, and the
     * new one starts with it: "rom" followed by "roma" refines, while "rom" followed by "ro"
     * rescans everything. toAdd runs on every entry in both branches, so marks are updated across
     * the whole list.
     */
    private List<HistoryEntityMarked> getFilteredEvents(String searchString) {
        long time = System.currentTimeMillis();
        List<HistoryEntityMarked> tmpEvents = new ArrayList<>();
        boolean refine = false;
        if (!searchString.trim().isEmpty()) {
            if (!lastSearchString.isEmpty()) {
                if (searchString.startsWith(lastSearchString)) {
                    refine = true;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean finalRefine = refine;
            Predicate<HistoryEntityMarked> historyEntityPredicate = historyEntity -> toAdd(searchString, historyEntity, finalRefine);
            // Collecting an ordered parallel stream into a list keeps encounter order, so matches
            // stay in date order.
            List<HistoryEntityMarked> matchedList = entriesSorted.parallelStream().filter(historyEntityPredicate).collect(Collectors.toList());
            List<HistoryEntityMarked> collectedList = matchedList.stream().limit(MAX_SIZE).collect(Collectors.toList());
            tmpEvents.addAll(collectedList);
            // When the cap is hit, a placeholder row is appended to tell the user to narrow the
            // search.
            if (collectedList.size() == MAX_SIZE) {
                // Placeholder entity of type DUMMY with no date and no image name; getView sends
                // it to the plain event layout, and if no bitmap is found for its wiki id,
                // setDefaultIcon gives it ic_chronology.
                HistoryEntityMarked historyEntityMarked = new HistoryEntityMarked(new HistoryEntity() {
                    @Override
                    public HistoryEntityType getHistoryEntityType() {
                        return HistoryEntityType.DUMMY;
                    }

                    @Override
                    public String getTitle() {
                        return "Filter limit reached. Please refine your filter ...";
                    }

                    @Override
                    public void setTitle(String title) {

                    }

                    @Override
                    public String getWikiId() {
                        return "Filter limit reached. Please refine your filter ...";
                    }

                    @Override
                    public void setWikiId(String wikiId) {

                    }

                    @Override
                    public HistoryDate getDate() {
                        return null;
                    }

                    @Override
                    public String getImageName() {
                        return null;
                    }

                    @Override
                    public String getGroupName() {
                        return "";
                    }

                    @Override
                    public boolean isClickable() {
                        return false;
                    }

                    @Override
                    public void copy(HistoryEntity newHistoryEntity) {

                    }
                }
                        , false);
                tmpEvents.add(historyEntityMarked);
            }
        } else {
            // Before Android N the loop keeps every match, with no cap and no placeholder row.
            for (HistoryEntityMarked historyEntity : entriesSorted) {
                if (toAdd(searchString, historyEntity, refine)) {
                    tmpEvents.add(historyEntity);
                }
            }
        }
        Log.v(TAG, "searchString : " + searchString + " -> " + (System.currentTimeMillis() - time));
        // Stored only after filtering completes, so the next call compares against this search.
        lastSearchString = searchString;
        Log.i(TAG, "getFilteredEvents: " + tmpEvents.size());
        return tmpEvents;
    }

    /**
     * Returns the image wiki id of the first link that the image fetcher reports it contains, or
     * null when no link qualifies or the list is empty.
     */
    private String getImageWikiId(List<TextLink> textLinks) {
        for (TextLink textLink : textLinks
        ) {
            if (ImageFetcher.getInstance().contains(textLink.getImageWikiId()))
                return textLink.getImageWikiId();
        }
        return null;
    }

    /**
     * Text comes from one of two sources. Entries without a row id get links generated from their
     * own text at once. Entries with a row id are looked up in the text cache under the QSTEXT
     * prefix. On a cache miss, the text is built later on the view's message queue from
     * getSummaryTitle, set on the view and stored in the cache, so the next bind of the same row
     * id hits the cache.
     */
    private View getSummaryEventView(@Nullable View convertView, SummaryEvent historyEntity, @NonNull ViewGroup parent) {
        QUICK_SEARCH_SUMMARY_ROW_RESOURCE = R.layout.quick_search_summary_row;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null || lastInflated != QUICK_SEARCH_SUMMARY_ROW_RESOURCE) {
            convertView = LayoutInflater.from(getContext()).inflate(QUICK_SEARCH_SUMMARY_ROW_RESOURCE, parent, false);
            lastInflated = QUICK_SEARCH_SUMMARY_ROW_RESOURCE;
        }

        // Lookup view for data population

        TextViewerWithLinks tvText = convertView.findViewById(R.id.search_summaryevent_text);
        // The text view needs the activity so its link spans can report clicks.
        tvText.setInteractActivityNew(interactActivityNew);
        TextView tvDate = (TextView) convertView.findViewById(R.id.quick_search_row_eventyear);
        ImageView icon = convertView.findViewById(R.id.quick_search_row_icon);
        setCorrectIcon(historyEntity, icon);

        // Populate the data into the template view using the data object)
        tvDate.setText(dateFormatterService.getDateLabelShort(historyEntity.getDate()));

        String text = null;
        Long rowId = historyEntity.getRowId();
        if (rowId == null)
            text = HtmlManipulator.generateLinks(StringUtil.limit(historyEntity.getText(), TEXT_LIMIT), SourceType.OFFLINE);
        else
            text = TextCacher.getInstance().get(CACHEPREFIXTEXT, rowId.toString());
        if (text == null && rowId != null) {
            tvText.post(() -> {
                String summaryText = HtmlManipulator.generateLinks(StringUtil.limit(getSummaryTitle(historyEntity), TEXT_LIMIT), SourceType.OFFLINE);
                tvText.setText(summaryText);
                // Tapping the text outside a link opens this summary event itself.
                tvText.setOnClickListener(item -> interactActivityNew.quickSearchItemClicked(historyEntity));
                TextCacher.getInstance().addText(CACHEPREFIXTEXT, rowId.toString(), summaryText);
                Log.v(TAG, "getSummaryEventView fetched text : " + historyEntity.getWikiId());
            });
        } else {
            tvText.setText(text);
            tvText.setOnClickListener(item -> interactActivityNew.quickSearchItemClicked(historyEntity));

        }

        return convertView;
    }

    /**
     * Demo builds outside the demo range show generated text derived from the entry's date;
     * otherwise the title is converted with links for offline sources.
     */
    private String getSummaryTitle(HistoryEntity historyEntity) {
        String summaryText;
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(historyEntity)) {
            summaryText = FakeTextCreator.getSummaryEventText(historyEntity.getDate());
        } else {
            summaryText = HtmlManipulator.generateLinks(historyEntity.getTitle(), SourceType.OFFLINE);
        }
        return summaryText;
    }

    /**
     * Resolves a dimension resource to pixels using the given context.
     */
    private float getTextSize(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Wraps each entity as unmarked and appends it to tmpEvents.
     */
    private void markerAdd(List<HistoryEntity> events, List<HistoryEntityMarked> tmpEvents) {
        for (HistoryEntity historyEntity : events
        ) {
            tmpEvents.add(new HistoryEntityMarked(historyEntity, false));
        }

    }

    /**
     * Prefers the image of the first link in the title that has a known image, falling back to the
     * type-based drawable.
     */
    private void setCorrectIcon(SummaryEvent historyEntity, ImageView icon) {

        String wikiId = getImageWikiId(HtmlManipulator.getTextLinks(historyEntity.getTitle()));
        if (wikiId != null) {
            setIcon(wikiId, icon, historyEntity);
        } else
            setDefaultIcon(historyEntity, icon);
    }

    /**
     * Checks run in order: DUMMY, then map theme, event, summary event, and anything else gets
     * ic_search. For an Event whose isRealEvent is true, no resource is set, so the ImageView
     * keeps its current image.
     */
    private void setDefaultIcon(HistoryEntity historyEntity, ImageView icon) {
        if (historyEntity.getHistoryEntityType() == HistoryEntityType.DUMMY) {
            icon.setImageResource(R.drawable.ic_chronology);
        } else if (HistoryEntityType.isMapthem(historyEntity)) {
            icon.setImageResource(R.drawable.ic_map);
        } else if (HistoryEntityType.isEvent(historyEntity)) {
            Event event = (Event) historyEntity;
            if (!event.isRealEvent())
                icon.setImageResource(R.drawable.ic_calendar);
        } else if (HistoryEntityType.isSummaryevent(historyEntity)) {
            icon.setImageResource(R.drawable.ic_chronology);
        } else {
            icon.setImageResource(R.drawable.ic_search);
        }
    }

    /**
     * Looks up the bitmap in the TIMELINEEVENTS cache by wiki id. On a miss, it fetches the small
     * variant at the quicksearch_image_size dimension and stores the result, so each id is fetched
     * from the fetcher at most once per cache lifetime. A null bitmap falls back to
     * setDefaultIcon.
     */
    private void setIcon(String imageWikiId, ImageView icon, HistoryEntity historyEntity) {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        BitmapCacher bitmapCacher = BitmapCacher.getInstance();
        int dimenId = R.dimen.quicksearch_image_size;
        int imageSize = (int) context.getResources().getDimension(dimenId);
        Bitmap bitmap = null;
        if (bitmapCacher.contains(CACHECONTENT.TIMELINEEVENTS, imageWikiId))
            bitmap = bitmapCacher.getBitmap(CACHECONTENT.TIMELINEEVENTS, imageWikiId);
        else {
            Log.v(TAG, "setIcon fetch : " + imageWikiId);
            bitmap = imageFetcher.getBitmap(imageWikiId, imageSize, WebImageType.SMALL);
            bitmapCacher.addBitmap(CACHECONTENT.TIMELINEEVENTS, imageWikiId, bitmap);
        }
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);

        } else
            setDefaultIcon(historyEntity, icon);
    }

    /**
     * Sorts ascending using equals and isLessThen, so every entry must return a non-null date.
     * Collections.sort is stable, so equal dates keep insertion order: events, phases, themes,
     * then summary events.
     */
    private void sortEvents(List<HistoryEntityMarked> events) {
        Collections.sort(events, (e1, e2) -> {
            HistoryDate dateE1 = e1.getHistoryEntity().getDate();
            HistoryDate dateE2 = e2.getHistoryEntity().getDate();

            if (dateE1.equals(dateE2))
                return 0;
            else if (dateE1.isLessThen(dateE2))
                return -1;
            else
                return 1;
        });
    }

    /**
     * The first step rejects, during a refine, any entry the previous pass did not mark. A numeric
     * string then overrides that for events: they match only on year and are never marked.
     * Non-numeric events match by case-insensitive title substring, and summary events match
     * through matchExactWord even when the string is numeric. Each match of either kind sets the
     * mark. Phases and themes never match, and every non-match clears the mark.
     */
    private boolean toAdd(String searchString, HistoryEntityMarked historyEntityMarked, boolean refine) {
        boolean add = false;
        boolean isNumeric = HBFunctions.isNumeric(searchString);
        HistoryEntity historyEntity = historyEntityMarked.getHistoryEntity();
        // when refining, only entries that matched the previous search are considered
        if (refine && refine && !historyEntityMarked.getMarked()) {
            add = false;
        } else {
            add = true;
        }


        if (isNumeric && HistoryEntityType.isEvent(historyEntity) ) {
            Event event = (Event) historyEntity;
            HistoryDate date = event.getEventDate();
            // Compares against the absolute year, so "1066" matches both year 1066 and year -1066.
            if (Math.abs(date.getYear()) == Integer.valueOf(searchString)) {
                add = true;
            } else {
                add = false;
            }
        }
        else if (add && HistoryEntityType.isEvent(historyEntity) && historyEntity.getTitle().toLowerCase().contains(searchString.toLowerCase())) {
            historyEntityMarked.setMarked(true);
            add = true;
        } else if (add && HistoryEntityType.isSummaryevent(historyEntity)) {
            if (matchExactWord(searchString, historyEntity.getTitle())) {
                historyEntityMarked.setMarked(true);
                add = true;
            } else {
                add = false;
                historyEntityMarked.setMarked(false);
            }
        } else
            add = false;
        if (!add)
            historyEntityMarked.setMarked(false);
     return add;
    }

    @Override
    public int
    getCount() {
        // Returns 0 while no filter has run or after a too-short constraint has published null.
        return filteredTimelineObjects == null ? 0 : filteredTimelineObjects.size();
    }

    @Nullable
    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for all requests.
        if (mFilter == null) {
            mFilter = new ItemsFilter();
        }
        return mFilter;
    }

    @Nullable
    @Override
    public HistoryEntityMarked getItem(int position) {
        // Reads the filtered rows, so position must be below getCount.
        return filteredTimelineObjects.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        HistoryEntityMarked historyEntityMarked = getItem(position);
        View view = null;
        // Summary events take the link-text layout; every other type, including the DUMMY row,
        // takes the plain row layout.
        if (historyEntityMarked.getHistoryEntity() instanceof SummaryEvent) {
            view = getSummaryEventView(convertView, (SummaryEvent) historyEntityMarked.getHistoryEntity(), parent);
        } else
            view = getEventView(convertView, historyEntityMarked.getHistoryEntity(), parent);
        return view;
    }

    /**
     * A case-insensitive substring test, so "rom" matches "Roman".
     */
    boolean matchExactWord(String word, String text) {
        return text.toLowerCase().contains(word.toLowerCase());
    }

    public void setInteractActivityNew(InteractActivityNew interactActivityNew) {
        this.interactActivityNew = interactActivityNew;
    }

    // Our Filter object, uses getFilteredEvents to perform filtering,
// then notifies the adapter whether the data has changed or been invalidated
    private class ItemsFilter extends Filter {

        /**
         * Returns a subList view of the first number entries, or the list itself when it is no
         * longer than number.
         */
        private List<HistoryEntityMarked> onlyTop(List<HistoryEntityMarked> entities, int number) {
            int size = entities.size();
            if (size > number)
                return entities.subList(0, number);
            else
                return entities;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            List<HistoryEntityMarked> events = null;
            if (constraint != null && constraint.length() >= 3) {
                events = getFilteredEvents(constraint.toString());
                results.values = events;
                results.count = events.size();
            }
            // events will be in sorted order
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the rows even when values is null; a count of 0
            // invalidates the list instead of reporting a change.
            filteredTimelineObjects = (List<HistoryEntityMarked>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
