/*
 * Feeds a RecyclerView with the chronology list using two card kinds: EVENT entities get a card
 * with a ChronoWebView, and every other entity gets a one-line summary card with links.
 * onBindViewHolder picks the path by entity type. Event text is fetched in the background when
 * online with an online source, or loaded right away on the binding thread otherwise. Both routes
 * end in loaded, which trims the HTML to a few sentences, styles it and fills the web view.
 * Colors, font and text size come from TextViewerOptions, and taps on either card kind select the
 * entity and switch to the text viewer.
 */
package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.text.BreakIterator;
import java.util.List;
import java.util.Locale;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.ChronologyBookmark;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.FakeTextCreator;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerHelper;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.toolbar.TextViewerWithLinks;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class ChronologyViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EventLoaded {

    private final DateFormatterService dateFormatterService;
    private final WikiTextLoader wikiTextLoader;
    /**
     * Holds the chronology_image_size dimension in pixels; imageSize is derived from it.
     */
    private final float default_content_text_size;
    private final InteractActivityNew interactActivityNew;
    private final String TAG = "RecyclerAdapter";
    private Context context;
    private List<HistoryEntity> events;
    private AppProperties appProperties;
    private DatabaseFunctions databaseFunctions;
    private TextViewerOptions textViewerOptions;
    private FontManager fontManager;
    private AccessHistoryService accessHistoryService;
    private VersionService versionService;
    /**
     * Sentence iterator reused by every cutText call; its locale is chosen once in the constructor
     * from the app language.
     */
    private BreakIterator boundary;
    private WikiTextFunctions wikiTextFunctions;
    private final float defaultTextSize;
    /**
     * Pixel size for generated pictures, 80 percent of the image dimension: a 100 px dimension
     * gives 80.
     */
    private int imageSize;
    /**
     * Built with the shared WikiTextLoader and with this adapter as its EventLoaded target.
     */
    private ChronologieBackgroundLoader chronologieBackgroundLoader;
    /**
     * Set in onAttachedToRecyclerView and passed along with each online load in onBindViewHolder.
     */
    private RecyclerView recyclerView;
    /**
     * Link color as hex, computed once and passed into the styling of every loaded event's HTML.
     */
    private final String linkColorAsHex;

    public ChronologyViewAdapter(Context context, List<HistoryEntity> events, AppProperties appProperties,
                                 DatabaseFunctions databaseFunctions, TextViewerOptions textViewerOptions,
                                 FontManager fontManager, AccessHistoryService accessHistoryService,
                                 VersionService versionService, WikiTextFunctions wikiTextFunctions,
                                 Resources resources) {
        this.context = context;
        this.events = events;
        this.appProperties = appProperties;
        // The context must be an InteractActivityNew; any other context makes this cast throw a
        // ClassCastException.
        this.interactActivityNew = (InteractActivityNew) context;
        this.databaseFunctions = databaseFunctions;
        this.textViewerOptions = textViewerOptions;
        this.fontManager = fontManager;
        this.accessHistoryService = accessHistoryService;
        this.versionService = versionService;
        this.wikiTextFunctions = wikiTextFunctions;
        this.dateFormatterService = new DateFormatterService(context, appProperties.getAppLanguage());
        boundary = BreakIterator.getSentenceInstance(getLocal(appProperties));
        this.default_content_text_size = context.getResources().getDimension(R.dimen.chronology_image_size);
        imageSize = (int) (default_content_text_size * 0.8f);
        defaultTextSize = getTextSize(context);
        linkColorAsHex = TextViewerHelper.getHexTextColor(context.getResources().getColor(R.color.text_link_color));
        // One loader, set up as a quick text viewer, serves both the offline path in
        // onBindViewHolder and the background loader.
        wikiTextLoader = new WikiTextLoader(appProperties, databaseFunctions, WikiTextLoader.ViewerType.QUICKTEXTVIEWER, resources, textViewerOptions);
        chronologieBackgroundLoader = new ChronologieBackgroundLoader(wikiTextLoader, this);
    }

    /**
     * Opens the full text viewer only when the touch did not land on a link or image. For those,
     * the WebView hit test carries a URL in getExtra and the tap is left to the WebView. Before
     * switching, the entity is remembered in the access history and set as the selected object.
     */
    private void callTextviewer(ChronoWebView chronoWebView) {
        if (chronoWebView.getHitTestResult().getExtra() == null) {
            // The entity is resolved from the web view's index against HistoryData's chronology
            // list, not from this adapter's events list.
            ChronologyBookmark chronologyBookmark = new ChronologyBookmark(getCurrentHistoryEntity(chronoWebView));
            accessHistoryService.rememberView(chronologyBookmark);
            HistoryState.setSelectedObject(getCurrentHistoryEntity(chronoWebView));
            interactActivityNew.switchTo(ViewType.TEXTVIEWER);
        }
    }

    private WikiSection createSection(HistoryEntity historyEntity, String wikiText) {
        WikiSection section = new WikiSection();
        section.setWikitext(wikiText);
        section.setLevel(0);
        section.setSectionNumber(0);
        section.setSectionName(historyEntity.getTitle());
        return section;
    }

    /**
     * Fills a summary card with a bold formatted date, a colon and linked text. When replaceChars
     * is set (demo version, entity outside the demo range), the text comes from FakeTextCreator
     * for the entity's date instead of the real title.
     */
    private void createSummaryHolder(HistoryEntity historyEntity, SummaryEventsHolder holder, boolean replaceChars) {
        String textForSummaryEvent = "";
        SourceType sourceType = appProperties.getSourceType();
        if (replaceChars) {
            textForSummaryEvent = HtmlManipulator.generateLinks(FakeTextCreator.getSummaryEventText(historyEntity.getDate()), sourceType);
        } else {
            textForSummaryEvent = HtmlManipulator.generateLinks(historyEntity.getTitle(), sourceType);

        }
        TextViewerWithLinks textViewerWithLinks = holder.getTextViewerWithLinks();
        textViewerWithLinks.setInteractActivityNew(interactActivityNew);
        // The date prefix is added after link generation, so the bold date markup is never passed
        // through generateLinks.
        textForSummaryEvent = "<b>" + dateFormatterService.getDateString(historyEntity.getDate()) + ": </b>" + textForSummaryEvent;
        textViewerWithLinks.setText(textForSummaryEvent);
        textViewerWithLinks.setTextColor(getTextColor());
        textViewerWithLinks.setBackgroundColor(getBackgroundColor());
        textViewerWithLinks.setTypeface(getConfiguredTypeface());
        holder.getCardView().setCardBackgroundColor(getBackgroundColor());
        // The stroke uses the background color, so the card border blends into the card.
        holder.getCardView().setStrokeColor(getBackgroundColor());
        // The switch fires on ACTION_UP only. Returning false lets the view still process the
        // touch itself.
        textViewerWithLinks.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                HistoryState.setSelectedObject(historyEntity);
                interactActivityNew.switchTo(ViewType.TEXTVIEWER);
            }
            return false;
        });

    }

    // Keeps at most linesToBeShowed non-blank sentences of the text
    private String cutText(String text, int linesToBeShowed) {

        StringBuilder sb = new StringBuilder();
        boundary.setText(text);
        int start = boundary.first();
        int end = boundary.next();
        // offset is the number of kept sentences plus one. With linesToBeShowed 5, the loop runs
        // while offset is 1 to 5, so at most five pieces are appended.
        int offset = 1;
        while (end != BreakIterator.DONE && linesToBeShowed >= offset) {
            String sentence = text.substring(start, end);

            // For a piece made only of line breaks, start is left where it was. Those breaks are
            // then joined to the front of the next substring instead of being dropped.
            if (isEmpty(sentence)) {
                sb.append(sentence);
                offset++;
                start = end;
            }
            end = boundary.next();

        }
        return sb.toString();
    }

    private int getBackgroundColor() {
        return TextViewerHelper.getBackgroundColor(context, textViewerOptions.getTextColorType());
    }

    private Typeface getConfiguredTypeface() {
        return fontManager.getTypeface(textViewerOptions.getFontName());
    }

    /**
     * Configures the ChronoWebView of a freshly inflated event card and is called once per holder
     * from its constructor. Text zoom is the size factor as a percentage, so a factor of 1.2 gives
     * 120. File access is enabled so the local images under the file base URL used in loaded can
     * load. The touch listener returns false, so the WebView still handles scrolling and links,
     * and it calls callTextviewer on ACTION_UP.
     */
    public ChronoWebView getChronoWebView(View view) {
        ChronoWebView chronoWebView = view.findViewById(R.id.chronology_text);
        WebSettings webSettings = chronoWebView.getSettings();
        webSettings.setTextZoom((int) (textViewerOptions.getTextSize().getSizeFactor() * 100));
        webSettings.setAllowFileAccess(true);
        chronoWebView.setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                callTextviewer(chronoWebView);
            }
            return false;
        });
        return chronoWebView;
    }

    private HistoryEntity getCurrentHistoryEntity(ChronoWebView chronoWebView) {
        return HistoryData.getHistoryEntity(chronoWebView.getIndex(), HistoryData.getChronologyEvents());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * View type 0 marks an EVENT entity and selects the web view card in onCreateViewHolder; every
     * other entity gets 1 and the summary card. The casts in onBindViewHolder depend on these two
     * staying in step.
     */
    @Override
    public int getItemViewType(int position) {
        if (isNormalEvent(events.get(position)))
            return 0;
        return 1;
    }

    /**
     * This locale only drives sentence splitting in cutText. "ru" and "es" map to English rules,
     * and any unlisted language maps to US.
     */
    private Locale getLocal(AppProperties appProperties) {
        switch (appProperties.getAppLanguage()) {
            case "en":
                return Locale.US;
            case "de":
                return Locale.GERMAN;
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALY;
            case "ru":
                return Locale.ENGLISH;
            case "es":
                return Locale.ENGLISH;
            default:
                return Locale.US;
        }
    }

    private String getSummaryHtml(HistoryDate date) {
        String htmlText = databaseFunctions.getSummaryOld(String.valueOf(date.getYear()), String.valueOf(date.getMonth()));
        return "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />" + HtmlManipulator.generatePicturesAndLinks(wikiTextFunctions.correctMonthes(htmlText, appProperties.getAppLanguage()), appProperties, imageSize);
    }

    private int getTextColor() {
        return TextViewerHelper.getTextColor(context, textViewerOptions.getTextColorType());
    }

    /**
     * Chronology text size in pixels; getDimension already applies the display scaling.
     */
    private float getTextSize(Context context) {
        return getTextSize(context, R.dimen.chronology_text_size);
    }

    private float getTextSize(Context context, int p) {
        return context.getResources().getDimension(p);
    }

    // True if the sentence contains more than line breaks
    private boolean isEmpty(String sentence) {
        String result = sentence.replace("\r", "")
                .replace("\n", "");
        return !result.isEmpty();
    }

    private boolean isNormalEvent(HistoryEntity historyEntity) {
        return historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT;
    }

    /**
     * Called from onBindViewHolder for offline loads and from background loads when they finish.
     * The wiki id check drops a result whose holder has since been rebound to another entity, as
     * happens when RecyclerView recycles a card that scrolled off.
     */
    @Override
    public void loaded(ChronologyEventHolder chronologyEventHolder, WikiText wikiText) {
        if (chronologyEventHolder.getHistoryEntity().getWikiId().equals(wikiText.getHistoryEntity().getWikiId())) {
            String hexTextColor = TextViewerHelper.getHexTextColor(context, textViewerOptions.getTextColorType());

            String fileName = fontManager.getFilename(textViewerOptions.getFontName());

            if (!wikiText.isEmpty()) {
                wikiText.setSelectedSectionIndex(0);
                String html = wikiTextFunctions.getHtmlForChronology(wikiText);
                // The HTML is cut to at most five sentences before styling, so the styling from
                // addGlobalStyling is never cut off.
                String textCut = cutText(html, 5);
                String htmlText = HtmlManipulator.addGlobalStyling(textCut, fileName, hexTextColor, linkColorAsHex);

                setColors(chronologyEventHolder);
                // The base URL points at the local images folder, so relative image paths in the
                // generated HTML resolve to files there.
                chronologyEventHolder.webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), htmlText, "text/html", "utf-8", "");
            } else {
                // For empty text a plain message is shown, and setColors is not applied on this
                // branch.
                chronologyEventHolder.webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), "no text found.", "text/html", "utf-8", "");
            }
            // The options listener is rebuilt on every load, so it refers to the entity of the
            // text just loaded.
            View.OnClickListener optionMenuView = QuickTextViewerHelper.getOptionMenuView(context, versionService, chronologyEventHolder.viewOptions, wikiText.getHistoryEntity(), ViewType.CHRONOLOGY, appProperties);
            chronologyEventHolder.viewOptions.setOnClickListener(optionMenuView);
            chronologyEventHolder.getCardView().setCardBackgroundColor(getBackgroundColor());
            chronologyEventHolder.getCardView().setStrokeColor(getBackgroundColor());

        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored before any online load so it can be handed to the background loader from
        // onBindViewHolder.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's entity is recorded first, so loaded can later tell whether an arriving
        // result still belongs to this card.
        HistoryEntity historyEntity = events.get(i);
        if (viewHolder instanceof ChronologyEventHolder) {
            ((ChronologyEventHolder) viewHolder).setHistoryEntity(historyEntity);

        }

        boolean outOfDemoRange = false;
        // In the demo version, entities outside the demo range have their title or summary text
        // replaced with placeholder text.
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(historyEntity))
            outOfDemoRange = true;

        if (isNormalEvent(historyEntity)) {

            ChronologyEventHolder chronologyEventHolder = (ChronologyEventHolder) viewHolder;
            chronologyEventHolder.webView.setPosition(i);
            setTitle(chronologyEventHolder, historyEntity, outOfDemoRange);
            setDate(chronologyEventHolder, historyEntity);

            // The pixel dimension is divided by scaledDensity to turn it back into scaled units:
            // 32 px at a scaledDensity of 2.0 gives 16.
            chronologyEventHolder.webView.getSettings().setDefaultFontSize((int) (defaultTextSize / context.getResources().getDisplayMetrics().scaledDensity));
            chronologyEventHolder.webView.setWikiText(new WikiText(historyEntity));
            // Online with an online source, a "loading..." placeholder is shown until the text
            // arrives through loaded. Otherwise the text is loaded on this thread and loaded is
            // called straight away.
            if (OnlineChecker.isOnline() && appProperties.getSourceType() == SourceType.ONLINE) {
                chronologieBackgroundLoader.loadInBackground(chronologyEventHolder, historyEntity, recyclerView);
                chronologyEventHolder.webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), "loading...", "text/html", "utf-8", "");
            } else {
                WikiText wikiText = new WikiText(historyEntity);
                wikiTextLoader.loadWikiText(wikiText);
                loaded(chronologyEventHolder, wikiText);
            }
        } else {
            createSummaryHolder(historyEntity, (SummaryEventsHolder) viewHolder, outOfDemoRange);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType: 0 gets the event card layout, and anything else
        // gets the summary layout.
        if (i == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chronology_card, viewGroup, false);
            return new ChronologyEventHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chronology_summary_event, viewGroup, false);
            return new SummaryEventsHolder(view);
        }
    }

    /**
     * Applies the configured background and text colors to the web view, card, title and date;
     * called only when loaded has text to show.
     */
    private void setColors(ChronologyEventHolder chronologyEventHolder) {
        chronologyEventHolder.webView.setBackgroundColor(getBackgroundColor());
        chronologyEventHolder.cardView.setCardBackgroundColor(getBackgroundColor());
        chronologyEventHolder.title.setBackgroundColor(getBackgroundColor());
        chronologyEventHolder.title.setTextColor(getTextColor());
        chronologyEventHolder.date.setBackgroundColor(getBackgroundColor());
        chronologyEventHolder.date.setTextColor(getTextColor());

    }

    private void setDate(ChronologyEventHolder chronologyEventHolder, HistoryEntity historyEntity) {
        chronologyEventHolder.date.setText(dateFormatterService.getDateString(historyEntity.getDate()));
        chronologyEventHolder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        chronologyEventHolder.date.setTypeface(getConfiguredTypeface(), Typeface.BOLD);

    }

    /**
     * With replaceChars, the title goes through FakeTextCreator.replaceCharsWithQuestionmark so
     * the real title is not shown. Title and date share the same pixel size and bold configured
     * typeface.
     */
    private void setTitle(ChronologyEventHolder chronologyEventHolder, HistoryEntity historyEntity, boolean replaceChars) {
        String originalTitle = historyEntity.getTitle();
        String title;
        if (replaceChars) {
            title = FakeTextCreator.replaceCharsWithQuestionmark(originalTitle);
        } else
            title = originalTitle;
        chronologyEventHolder.title.setText(title);
        chronologyEventHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        chronologyEventHolder.title.setTypeface(getConfiguredTypeface(), Typeface.BOLD);
    }


    /**
     * Views of one event card. historyEntity is the entity last bound to it, and loaded compares
     * it with the arriving text's entity. The web view is set up through the adapter's
     * getChronoWebView, so this inner class needs its enclosing adapter.
     */
    public class ChronologyEventHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final ChronoWebView webView;
        private final TextView title;
        private final MaterialCardView cardView;
        private final TextView viewOptions;
        private HistoryEntity historyEntity;

        public ChronologyEventHolder(View itemView) {
            super(itemView);
            webView = getChronoWebView(itemView);
            date = itemView.findViewById(R.id.chrono_date);
            title = itemView.findViewById(R.id.chrono_title);
            cardView = itemView.findViewById(R.id.chronology_card);
            viewOptions = (TextView) itemView.findViewById(R.id.textViewOptions);
        }

        public MaterialCardView getCardView() {
            return cardView;
        }

        public HistoryEntity getHistoryEntity() {
            return historyEntity;
        }

        public void setHistoryEntity(HistoryEntity historyEntity) {
            this.historyEntity = historyEntity;
        }
    }

    /**
     * Linked text view and card of a summary entry; filled by createSummaryHolder on each bind.
     */
    public class SummaryEventsHolder extends RecyclerView.ViewHolder {
        private final TextViewerWithLinks textViewerWithLinks;
        private final MaterialCardView cardView;


        public SummaryEventsHolder(View itemView) {
            super(itemView);
            textViewerWithLinks = itemView.findViewById(R.id.summaryevent_title);
            cardView = itemView.findViewById(R.id.chronology_summary_card);
        }

        public MaterialCardView getCardView() {
            return cardView;
        }

        public TextViewerWithLinks getTextViewerWithLinks() {
            return textViewerWithLinks;
        }
    }


}
