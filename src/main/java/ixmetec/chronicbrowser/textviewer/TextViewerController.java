/*
 * Builds the text viewer's own views in code, a WebView above a row of previous and next buttons,
 * and adds them to the flipper page for TEXTVIEWER. The text shown is held in wikiText: showText
 * picks or creates it, load hands it to a background LoadTextTask, and update receives the result
 * on the main thread, renders the selected section as HTML and relabels the buttons. Link taps in
 * the WebView reach openLink, which bookmarks the current position before showing the linked
 * entity. textPosY carries a scroll position across a load and is applied and reset when the page
 * finishes.
 */
package ixmetec.chronicbrowser.textviewer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.TextBookmark;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The text view on MainActivity's flipper page TEXTVIEWER: it shows an entity's text one section
 * at a time, with buttons to the previous and the next section. Texts load in the background
 * (database, or Wikipedia for online sources and wikipedia: links). chronica: links open the
 * linked article; the article left is remembered for Back. A scroll position set before a text is
 * shown is restored once the page is loaded.
 */
public class TextViewerController implements LoadTextBackgroundHandler {

    /**
     * Prefixes of the link URLs this viewer handles itself; the WebView is left to load any other
     * URL.
     */
    private static final String CHRONICA_LINK = "chronica:";
    private static final String WIKIPEDIA_LINK = "wikipedia:";

    private final Activity activity;
    private final Resources resources;
    private final TextViewerOptions textViewerOptions;
    private final FontManager fontManager;
    private final AccessHistoryService accessHistoryService;
    private final AppProperties appProperties = AppProperties.getInstance();
    private final WebView webView;
    private final Button previousButton;
    private final Button nextButton;
    /**
     * The text shown now, null until the first showText; update replaces it with the loaded copy,
     * and its entity is compared by identity.
     */
    private WikiText wikiText;
    /**
     * Scroll position to apply when the next page finishes loading; reset to 0 once applied.
     */
    private int textPosY;

    public TextViewerController(Activity activity, Resources resources, TextViewerOptions textViewerOptions,
                                FontManager fontManager, AccessHistoryService accessHistoryService,
                                WikiTextFunctions wikiTextFunctions) {
        this.activity = activity;
        this.resources = resources;
        this.textViewerOptions = textViewerOptions;
        this.fontManager = fontManager;
        this.accessHistoryService = accessHistoryService;

        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        // The flipper's children must stand in ViewType order, since the page is found by the
        // ordinal.
        ViewGroup page = (ViewGroup) flipper.getChildAt(ViewType.TEXTVIEWER.ordinal());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(activity);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself; openLink returns
                // false only for links it does not handle.
                return openLink(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Scrolling here, after the page is laid out, is what lets a restored or kept
                // position take effect; the reset makes later pages start at the top.
                view.scrollTo(0, textPosY);
                textPosY = 0;
            }
        });
        // Height 0 with weight 1 gives the WebView all the height the button row leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(activity);
        previousButton = new Button(activity);
        nextButton = new Button(activity);
        buttons.addView(previousButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        page.addView(layout);
        previousButton.setOnClickListener(view -> showSection(-1));
        nextButton.setOnClickListener(view -> showSection(1));
        // wikiText is still null here, so both buttons start hidden.
        setButtons();
    }

    /** Shows the entity's first section, or the section shown now when it is the shown entity. */
    public void showText(HistoryEntity historyEntity) {
        // Same entity means the same object, not an equal one; then the section shown now is kept,
        // otherwise the first section is shown.
        showText(historyEntity, wikiText != null && wikiText.getHistoryEntity() == historyEntity ? wikiText.getSelectedSectionIndex() : 0);
    }

    /** Shows a section of the entity's text; the same entity keeps its loaded sections. */
    public void showText(HistoryEntity historyEntity, int section) {
        if (historyEntity == null)
            return;
        // A new WikiText only for another entity; for the same entity the sections already loaded
        // are reused and only the selected index changes.
        if (wikiText == null || wikiText.getHistoryEntity() != historyEntity)
            wikiText = new WikiText(historyEntity);
        wikiText.setSelectedSectionIndex(section);
        load(wikiText);
    }

    /** Shows the text again after the options changed: size, colours and font. */
    public void refreshText() {
        if (wikiText == null)
            return;
        // The scroll position is kept so that the text shown again opens where the reader was.
        textPosY = webView.getScrollY();
        // Emptying each section's formatted text keeps nothing that was formatted with the old
        // size, colours or font.
        for (WikiSection section : wikiText.getWikisections())
            section.setFormattedText("");
        load(wikiText);
    }

    public void setTextPosY(int textPosY) {
        this.textPosY = textPosY;
    }

    public TextViewerProps getTextViewerProps() {
        // With no text shown, the snapshot holds a null entity and section 0.
        return new TextViewerProps(wikiText == null ? null : wikiText.getHistoryEntity(), webView.getScrollY(),
                wikiText == null ? 0 : wikiText.getSelectedSectionIndex());
    }

    private void showSection(int step) {
        if (wikiText == null || wikiText.isEmpty())
            return;
        // step is -1 or +1 from the buttons; a target outside the sections is ignored, e.g. step
        // -1 on section 0 gives -1 and nothing happens.
        int section = wikiText.getSelectedSectionIndex() + step;
        if (section >= 0 && section < wikiText.sectionSize())
            showText(wikiText.getHistoryEntity(), section);
    }

    private void load(WikiText toLoad) {
        // summaries are built anew on each load
        if (toLoad.getTextType() == TextType.SUMMARY || toLoad.getTextType() == TextType.SUMMARYEVENT)
            toLoad.getWikisections().clear();
        // A loader is made for each load, with the options as they are at that moment.
        WikiTextLoader wikiTextLoader = new WikiTextLoader(appProperties, ChronicaApplication.getInstance().getDatabaseFunctions(),
                WikiTextLoader.ViewerType.TEXTVIEWER, resources, textViewerOptions);
        // The task is the path to update: its result comes back through this handler on the main
        // thread.
        new LoadTextTask(wikiTextLoader, toLoad, this).execute();
    }

    /** Receives a loaded text; a text of another entity than the one now chosen is dropped. */
    @Override
    public void update(WikiText loaded) {
        // A load still running when another entity is chosen returns here late; its result is
        // dropped so it cannot overwrite the newer text. A null result skips this check and shows
        // the fallback message.
        if (loaded != null && loaded.getHistoryEntity() != wikiText.getHistoryEntity())
            return;
        String body;
        if (loaded == null || loaded.isEmpty()) {
            body = "no text found.";
        } else {
            // The loaded copy becomes the current text, so its sections are kept for later section
            // switches.
            wikiText = loaded;
            body = loaded.getSection(loaded.getSelectedSectionIndex()).getFormattedText();
        }
        // Wraps the section in page-wide styling: the font file of the chosen font, the text
        // colour of the day or night scheme, and the link colour from the resources.
        String html = HtmlManipulator.addGlobalStyling(body, fontManager.getFilename(textViewerOptions.getFontName()),
                TextViewerHelper.getHexTextColor(activity, textViewerOptions.getTextColorType()),
                TextViewerHelper.getHexTextColor(resources.getColor(R.color.text_link_color)));
        // The size factor as a percentage, e.g. LARGE 1.25 gives 125 and SMALL 0.8 gives 80.
        webView.getSettings().setTextZoom((int) (textViewerOptions.getTextSize().getSizeFactor() * 100));
        webView.setBackgroundColor(TextViewerHelper.getBackgroundColor(activity, textViewerOptions.getTextColorType()));
        // The base URL points into the images folder, so relative image paths in the HTML resolve
        // to files there.
        webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), html, "text/html", "utf-8", "");
        setButtons();
    }

    /** The buttons name the sections before and after the shown one, the first by the title. */
    private void setButtons() {
        int section = wikiText == null ? 0 : wikiText.getSelectedSectionIndex();
        // The upper bound also hides the previous button when the selected index is at or beyond
        // the section count.
        boolean hasPrevious = wikiText != null && section > 0 && section < wikiText.sectionSize();
        boolean hasNext = wikiText != null && section + 1 < wikiText.sectionSize();
        // INVISIBLE rather than GONE keeps each button's half of the row, so the other button does
        // not move.
        previousButton.setVisibility(hasPrevious ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
        // With 3 sections and the last (index 2) shown, previous names section 1 and next is
        // hidden, because 3 is not less than 3.
        if (hasPrevious)
            previousButton.setText("< " + sectionLabel(section - 1));
        if (hasNext)
            nextButton.setText(sectionLabel(section + 1) + " >");
    }

    private String sectionLabel(int index) {
        String name = wikiText.getSection(index).getSectionName();
        // An empty section name stands for the text's title; underscores become spaces in either
        // case.
        return (name.isEmpty() ? wikiText.getTitle() : name).replace("_", " ");
    }

    /** chronica: opens the app's article (if its event can be clicked), wikipedia: the online article. */
    private boolean openLink(String url) {
        HistoryEntity target = null;
        if (url.startsWith(CHRONICA_LINK)) {
            // The part after the prefix is URL-decoded and used as the event's key in HistoryData.
            Event event = HistoryData.getEvent(URLDecoder.decode(url.substring(CHRONICA_LINK.length())));
            if (event == null || !event.isClickable()) {
                Toast.makeText(activity, ResourceHelper.getStringResourceByName(activity,
                        "onlydemocontent_" + appProperties.getAppLanguage()), Toast.LENGTH_LONG).show();
                // Returns true so the WebView does not try to load the chronica: URL; the text
                // shown stays.
                return true;
            }
            target = event;
        } else if (url.startsWith(WIKIPEDIA_LINK)) {
            String wikiId = URLDecoder.decode(url.substring(WIKIPEDIA_LINK.length()));
            // The Wikipedia entity takes the current entity's date, and its title is the id with
            // underscores turned into spaces.
            target = new WikipediaEntity(wikiId, wikiId.replace('_', ' '), wikiText.getHistoryEntity().getDate());
        }
        // Any other URL is left to the WebView.
        if (target == null)
            return false;
        // The current entity, scroll position and section are remembered before the switch,
        // because showText replaces wikiText.
        accessHistoryService.rememberView(new TextBookmark(wikiText.getHistoryEntity(), webView.getScrollY(), wikiText.getSelectedSectionIndex()));
        // Only app events become the activity's current entity and update the toolbar; Wikipedia
        // pages are shown without that.
        if (target instanceof Event && activity instanceof InteractActivityNew) {
            ((InteractActivityNew) activity).setCurrentHistoryEntity(target);
            ((InteractActivityNew) activity).updateToolbar();
        }
        showText(target, 0);
        return true;
    }

    /** Loads a text on a worker thread and hands it to the handler on the main thread. */
    public static class LoadTextTask extends AsyncTask<Void, Void, WikiText> {
        private final WikiTextLoader wikiTextLoader;
        private final WikiText wikiText;
        private final LoadTextBackgroundHandler handler;

        public LoadTextTask(WikiTextLoader wikiTextLoader, WikiText wikiText, LoadTextBackgroundHandler handler) {
            this.wikiTextLoader = wikiTextLoader;
            this.wikiText = wikiText;
            this.handler = handler;
        }

        @Override
        protected WikiText doInBackground(Void... voids) {
            // Runs on a worker thread, so the loader must not touch views.
            return wikiTextLoader.loadWikiText(wikiText);
        }

        @Override
        protected void onPostExecute(WikiText loaded) {
            // Runs on the main thread, where update may change the WebView and the buttons.
            handler.update(loaded);
        }
    }
}
