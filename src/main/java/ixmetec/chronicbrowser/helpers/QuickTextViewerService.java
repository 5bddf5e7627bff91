/*
 * Shows an entity's short text in a panel over the main view. initQuickTextViewer builds the panel
 * once; show fills the title and date, clears the web view, places the panel, turns on the spinner
 * and starts a background load. The load result goes to QuickTextViewerInterface only while the
 * entity is still the requested one, and updateQuickTextViewer then renders the section and turns
 * off the spinner. The field requested is the state shared by show, the load callback, the title
 * click and hideQuickTextViewer.
 */
package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextViewerController;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerHelper;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * The quick text: a panel over the current view with the title, the date and the first section of
 * an entity's text (or a summary event's text), near where it was touched. The text loads in the
 * background and comes back through QuickTextViewerInterface.receiveWikitextForQuickTextViewer.
 * A tap on the title, or a chronica: link, opens the article in the text viewer.
 */
public class QuickTextViewerService {

    private final Activity activity;
    private final VersionService versionService;
    private final QuickTextViewerInterface quickTextViewerInterface;
    private final AppProperties appProperties;
    private final DateFormatterService dateFormatterService;
    private final TextViewerOptions textViewerOptions;
    private final Resources resources;
    private final FontManager fontManager;
    /**
     * The panel and its views stay null until initQuickTextViewer runs; isVisible,
     * hideQuickTextViewer and setQuickTextViewerLoading check for that.
     */
    private LinearLayout panel;
    private TextView titleView;
    private TextView dateView;
    private TextView optionsView;
    private ProgressBar loadingView;
    private WebView webView;
    /**
     * The entity now shown, or null after hiding; a load that finishes for any other entity is
     * dropped by comparing against this.
     */
    private HistoryEntity requested;
    private WikiText wikiText;

    public QuickTextViewerService(Activity activity, VersionService versionService, QuickTextViewerInterface quickTextViewerInterface,
                                  AppProperties appProperties, DateFormatterService dateFormatterService,
                                  TextViewerOptions textViewerOptions, WikiTextFunctions wikiTextFunctions, Resources resources) {
        this.activity = activity;
        this.versionService = versionService;
        this.quickTextViewerInterface = quickTextViewerInterface;
        this.appProperties = appProperties;
        this.dateFormatterService = dateFormatterService;
        this.textViewerOptions = textViewerOptions;
        this.resources = resources;
        this.fontManager = new FontManager(activity);
    }

    /** Builds the hidden panel on the main view once. */
    public void initQuickTextViewer() {
        // show calls this on every display, so it must build and attach the panel only the first
        // time.
        if (panel != null)
            return;
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setVisibility(View.GONE);
        LinearLayout header = new LinearLayout(activity);
        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The listener reads requested when tapped, so it opens whatever entity is shown then;
        // after hiding it is null and openArticle does nothing.
        titleView.setOnClickListener(view -> openArticle(requested));
        optionsView = new TextView(activity);
        optionsView.setText(R.string.options_mark);
        // Width 0 with weight 1 lets the title take the remaining width while the options mark
        // keeps its own width at the right.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(optionsView);
        dateView = new TextView(activity);
        loadingView = new ProgressBar(activity);
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The rest of the link after the prefix is URL-decoded and looked up as an event,
                // e.g. "chronica:A%20B" looks up "A B". Returning true for every URL keeps the web
                // view from following any link itself.
                if (url.startsWith("chronica:"))
                    openArticle(HistoryData.getEvent(URLDecoder.decode(url.substring("chronica:".length()))));
                return true;
            }
        });
        panel.addView(header);
        panel.addView(dateView);
        panel.addView(loadingView);
        // The text area is fixed at a third of the screen height, e.g. 640 px on a 1920 px screen.
        panel.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDisplayMetrics().heightPixels / 3));
        // 8 dp in pixels: at density 2.0 this is 16 px.
        int padding = (int) (8 * resources.getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        // The activity's layout must contain this view for the panel to be attached.
        ViewGroup root = activity.findViewById(R.id.coordinatorlayout);
        root.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event) {
        // Without a motion event the panel opens at the top.
        show(historyEntity, event == null ? 0 : (int) event.getY());
    }

    public void showWikiQuickText(Event event, int offset) {
        show(event, offset);
    }

    public void showSummaryText(HistoryEntity summaryEntity) {
        show(summaryEntity, 0);
    }

    /** Opens the panel at the height given, in the loading state, and loads the text. */
    private void show(HistoryEntity historyEntity, int y) {
        if (historyEntity == null)
            return;
        initQuickTextViewer();
        requested = historyEntity;
        titleView.setText(historyEntity.getTitle());
        // An entity without a date gets an empty date line.
        dateView.setText(historyEntity.getDate() == null ? "" : dateFormatterService.getDateLabelShort(historyEntity.getDate()));
        int color = TextViewerHelper.getTextColor(activity, textViewerOptions.getTextColorType());
        titleView.setTextColor(color);
        dateView.setTextColor(color);
        optionsView.setTextColor(color);
        panel.setBackgroundColor(TextViewerHelper.getBackgroundColor(activity, textViewerOptions.getTextColorType()));
        // Loading an empty page clears the previous entity's text while the new one loads; the
        // images folder as base URL lets relative image paths in the text resolve there.
        webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), "", "text/html", "utf-8", "");
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) params).topMargin = Math.max(0, Math.min(y, resources.getDisplayMetrics().heightPixels / 2));
        if (params instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        panel.setLayoutParams(params);
        panel.setVisibility(View.VISIBLE);
        // Brought to the front so views added to the parent later do not cover it.
        panel.bringToFront();
        setQuickTextViewerLoading(true);
        WikiTextLoader wikiTextLoader = new WikiTextLoader(appProperties, ChronicaApplication.getInstance().getDatabaseFunctions(),
                WikiTextLoader.ViewerType.QUICKTEXTVIEWER, resources, textViewerOptions);
        new TextViewerController.LoadTextTask(wikiTextLoader, new WikiText(historyEntity), loaded -> {
            // Identity check: a result for an earlier tap, or one arriving after
            // hideQuickTextViewer, is ignored; a failed load (null) still yields an empty text for
            // the entity, so the receiver always gets an object.
            if (historyEntity == requested)
                quickTextViewerInterface.receiveWikitextForQuickTextViewer(loaded == null ? new WikiText(historyEntity) : loaded);
        }).execute();
    }

    public void setWikiTextForViewerState(WikiText wikiText) {
        this.wikiText = wikiText;
    }

    /** Shows the loaded text's selected section, with the option menu for its entity. */
    public void updateQuickTextViewer(WikiText wikiText) {
        // Only the selected section is shown, wrapped with the chosen font file, the text colour
        // and the link colour as hex values.
        String html = HtmlManipulator.addGlobalStyling(wikiText.getSection(wikiText.getSelectedSectionIndex()).getFormattedText(),
                fontManager.getFilename(textViewerOptions.getFontName()),
                TextViewerHelper.getHexTextColor(activity, textViewerOptions.getTextColorType()),
                TextViewerHelper.getHexTextColor(resources.getColor(R.color.text_link_color)));
        webView.setBackgroundColor(TextViewerHelper.getBackgroundColor(activity, textViewerOptions.getTextColorType()));
        // The size factor becomes a percentage zoom, e.g. 1.2 gives 120.
        webView.getSettings().setTextZoom((int) (textViewerOptions.getTextSize().getSizeFactor() * 100));
        webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), html, "text/html", "utf-8", "");
        // The options menu is rebuilt for each loaded text, so it acts on that text's entity.
        optionsView.setOnClickListener(QuickTextViewerHelper.getOptionMenuView(activity, versionService, optionsView,
                wikiText.getHistoryEntity(), null, appProperties));
        setQuickTextViewerLoading(false);
    }

    public void hideQuickTextViewer() {
        // Clearing this makes any load still running be dropped when it finishes.
        requested = null;
        if (panel != null)
            panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public void setQuickTextViewerLoading(boolean isActive) {
        if (loadingView != null)
            loadingView.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    private void openArticle(HistoryEntity historyEntity) {
        // Null or not clickable entities, such as a link to an unknown event, leave the panel
        // open.
        if (historyEntity == null || !historyEntity.isClickable())
            return;
        hideQuickTextViewer();
        // The selection must be set before the activity is asked to show it; the activity has to
        // be an InteractActivityNew.
        HistoryState.setSelectedObject(historyEntity);
        ((InteractActivityNew) activity).showCurrentSelectedEntityInTextviewer();
    }
}
