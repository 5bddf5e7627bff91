/*
 * Displays stored wiki-style articles from a SQLite history database in a WebView, one section at
 * a time, with previous and next buttons labelled with the neighbouring section names; it can also
 * show a year or month overview text instead. Loading runs on a background thread that assembles
 * HTML into the static sHTML and then sends a message to a Handler, which loads the page, sets the
 * button labels and enabled state, and dismisses the progress dialog. Wiki links written as
 * "[[...]]" become "chronica:" links, some with thumbnails, after a batch database lookup.
 * Following a link pushes a Bookmark onto the shared access history, and the back key pops it to
 * restore the earlier article, section and scroll offset.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiTemplates;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextType;
import ixmetec.library.Layouts;

public class TextViewerActivity extends Activity {
    /**
     * Page HTML built by the loading threads and read later by ShowHTMLinWebview when its posted
     * load runs. Because the field is static, every instance of this activity shares it, and the
     * last writer wins.
     */
    static String sHTML = "";
    static AppProperties appprop = AppProperties.getInstance();
    static HBFunctions hbFunctions = new HBFunctions();
    /**
     * Pixel width and height of inline link thumbnails. setWebViewProps sets it from the text-size
     * option (120, 150, 180 or 200). getFirstPictureasHtml scales it by 1.2 for the lead image.
     * The field is static, so the value persists between activity instances.
     */
    static int iImageGroesseintext = 120;
    /**
     * Read connection assigned in onCreate before any query runs. Every static query helper in
     * this class uses it, so those helpers only work after an instance has been created.
     */
    static SQLiteDatabase historydbConnection = null;

    /**
     * Sort orders of the sections to show, as returned by getSortorders_new. loadData indexes this
     * list to choose the current section and its neighbours.
     */
    ArrayList<Integer> alSortOrders;
    Button bnachher;
    LinearLayout buttons;
    Button bvorher;
    Context cRoot;
    ChronicaApplication chronicaApplication;
    AppEventsLogger facebooklogger;
    int iOrientation;
    ImageButton imgbuttonbookmark;
    ImageButton imgbuttontextsearch;
    ImageButton imgbuttontimeline;
    ImageButton imgbuttonworldmap;
    LinearLayout linearLayout;
    ProgressDialog progressBar;
    LinearLayout textviewerlayout;
    /**
     * Article currently loaded. showTextforEvent reuses it when the requested wikiid is the same
     * and only changes the selected section; otherwise it replaces it with a fresh load.
     */
    WikiText wikitext;
    WebView wv;
    final String sLang = TextViewerActivity.appprop.getsAppLanguage();
    final String sVersionType = TextViewerActivity.appprop.getsAppType();
    WikiTextFunctions wikitextfunctions = new WikiTextFunctions();
    boolean bdebugmode = false;
    HtmlManipulator htmlmanip = new HtmlManipulator();
    /**
     * Section titles whose text get_big_wiki_text leaves out when it appends subsections. The
     * match is exact and case-sensitive, and init_HiddenSections fills the list once per language.
     */
    ArrayList<String> alHiddenSections = new ArrayList<String>();
    int screenHeight = 0;
    int screenWidth = 0;
    private static final int SEARCH_MENU_ID = Menu.FIRST;
    private LinearLayout container;
    private Button nextButton;
    private EditText findBox;
    private Button closeButton;
    /**
     * True while the in-page search bar is shown. search() builds its controls only while this is
     * false, and the close button clears it again.
     */
    boolean btestsearchactiv = false;
    String sWikiID = "";
    String sTextType = "";
    String sTitle = "";
    /**
     * Scroll offset in pixels, held as a string. onPageFinished parses it and scrolls there, so it
     * must be empty or an integer. Navigation handlers clear it so that a new section opens at the
     * top.
     */
    String sPosition = "";
    String sSection = "";
    String sYear = "";
    String sMonth = "";
    String sDay = "";
    String sLat = "";
    String sLong = "";
    String sPosX = "";
    String sPosY = "";
    String sScale = "";
    /**
     * Section index taken from the intent extra "section" or from a popped history bookmark. It
     * also serves as the fallback section when no WikiText is loaded yet.
     */
    int sectionNumber = 0;
    /**
     * Colour scheme key. onCreate uses light colours for "blackwhite" or an empty value and dark
     * colours for anything else. "grayblack" additionally wraps the page text in a gray font tag.
     */
    String sTextColor = "blackwhite";
    String sDebugtext = "";
    /**
     * Set to false in overview mode, where the previous/next button bar is removed from the
     * layout.
     */
    boolean bbuttonsvisible = true;
    /**
     * Used by loadDataUebersicht, which loads the page itself. This handler only updates the two
     * navigation buttons and redraws the WebView; it neither loads HTML nor dismisses a dialog.
     * Both bundle keys must be present, because their values are compared without a null check.
     */
    private Handler CloseProgressHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String snachher = b.getString("nachher");
            String svorher = b.getString("vorher");

            // A label of "" or "?" means there is no neighbouring section. The button is then
            // disabled, but its text is still set to that label below.
            if (snachher.equals("") || snachher.equals("?")) {
                TextViewerActivity.this.bnachher.setEnabled(false);
            } else {
                TextViewerActivity.this.bnachher.setEnabled(true);
            }

            if (svorher.equals("") || svorher.equals("?")) {
                TextViewerActivity.this.bvorher.setEnabled(false);
            } else {
                TextViewerActivity.this.bvorher.setEnabled(true);
            }

            TextViewerActivity.this.bnachher.setText(Html.fromHtml(snachher));
            TextViewerActivity.this.bvorher.setText(Html.fromHtml(svorher));
            TextViewerActivity.this.wv.invalidate();
        }
    };

    /**
     * Target of refreshTextViewer. It was created while the activity was being constructed, so it
     * runs on the main thread even when messages come from loading threads. It loads sHTML,
     * updates both buttons and closes the progress dialog.
     */
    private Handler ShowHTMLinWebview = new Handler() {
        public void handleMessage(Message msg) {

            // The load is posted to the WebView, so it runs after this handler returns. sHTML is
            // therefore read at that moment, not when the message was sent.
            TextViewerActivity.this.wv.post(new Runnable() {

                public void run() {
                    // The base URL is the images folder. That lets the relative img src paths
                    // produced by generatePictures and get_picture_path resolve to files inside
                    // it.
                    TextViewerActivity.this.wv.loadDataWithBaseURL(
                            "file:///" + TextViewerActivity.appprop.getsImagesPath(),
                            TextViewerActivity.sHTML, "text/html", "utf-8", "");
                }

            });
            Bundle b = msg.getData();
            String snachher = b.getString("nachher");
            String svorher = b.getString("vorher");

            if (snachher.equals("") || snachher.equals("?")) {
                TextViewerActivity.this.bnachher.setEnabled(false);
            } else {
                TextViewerActivity.this.bnachher.setEnabled(true);
            }

            if (svorher.equals("") || svorher.equals("?")) {
                TextViewerActivity.this.bvorher.setEnabled(false);
            } else {
                TextViewerActivity.this.bvorher.setEnabled(true);
            }

            TextViewerActivity.this.bnachher.setText(Html.fromHtml(snachher));
            TextViewerActivity.this.bvorher.setText(Html.fromHtml(svorher));
            TextViewerActivity.this.wv.invalidate();
            // showTextforEvent and loadData both create progressBar before starting their threads,
            // so it is set whenever a message arrives by those routes.
            if (TextViewerActivity.this.progressBar.isShowing()) {
                TextViewerActivity.this.progressBar.dismiss();
            }

        }
    };

    /**
     * Marks every occurrence of the fixed text "Academ" in the current page. It is triggered by
     * jumptotext.
     */
    private Handler JumptoTextHandler = new Handler() {
        public void handleMessage(Message msg) {
            TextViewerActivity.this.wv.findAll("Academ");
        }
    };

    /**
     * Rewrites each "[[target|label]]" link into HTML. It collects every link, looks them all up
     * with one getLinkInfos call, then rebuilds the text in order. Existing articles without an
     * image, and labels that already got a picture, become plain chronica links. Missing articles
     * become bold label text. Existing articles with an image get a link followed by a 120-to-200
     * px thumbnail, floated alternately right and left. Example: "a [[Rome|the city]] b", where
     * Rome has an image, becomes a chronica:Rome link reading "the city", then an img floated
     * right, then " b".
     */
    private static String generatePictures(String sText) {
        ArrayList<String> alPictures = new ArrayList<String>();
        ArrayList<TextLink> alMerkeLinks = new ArrayList<TextLink>();
        boolean bweitersuchen = true;
        boolean Bildrechts = true;
        int iSuchPosition = 0;
        while (bweitersuchen) {
            // Each search resumes at the previous "]]". When no "[[" remains, iAnfang is -1; the
            // check below ends the loop even though the "]]" search then starts from 0.
            int iAnfang = sText.indexOf("[[", iSuchPosition);
            int iEnde = sText.indexOf("]]", iAnfang);
            if (iAnfang < iEnde && iAnfang != -1 && iEnde != -1) {
                String sAuschnitt = sText.substring(iAnfang + 2, iEnde);
                String sLinkvalue = "";
                String sLinkAnzeige = "";
                // "</" is removed only for this test, so a closing tag inside the brackets does
                // not count as a separator. The split below still works on the raw text.
                String sHilfe = sAuschnitt.replace("</", "");
                if (!(sHilfe.contains("|") || sHilfe.contains("/"))) {
                    sLinkvalue = sAuschnitt;
                    sLinkAnzeige = sAuschnitt;
                } else {
                    // The first "|" is preferred. When it is missing or at position 0, the split
                    // uses the first "/". Example: "Rome|the city" gives value "Rome" and label
                    // "the city"; "a/b" gives "a" and "b".
                    int itemp = sAuschnitt.indexOf("|");
                    if (itemp <= 0) {
                        itemp = sAuschnitt.indexOf("/");
                    }
                    sLinkvalue = sAuschnitt.substring(0, itemp);
                    sLinkAnzeige = sAuschnitt.substring(itemp + 1, sAuschnitt.length());
                }

                TextLink tl = new TextLink();
                tl.sLinkAnzeige = sLinkAnzeige;
                tl.sLinkvalue = sLinkvalue;
                tl.sAusschnitt = sAuschnitt;
                tl.iAusschnittAnfang = iAnfang;
                tl.iAusschnittEnde = iEnde;
                alMerkeLinks.add(tl);
                // The scan only moves forward, so the collected links are in ascending,
                // non-overlapping order. The rebuild loop relies on that order when it takes
                // substrings.
                iSuchPosition = iEnde;
            } else {
                bweitersuchen = false;
            }

        }
        // Updates each TextLink in place, setting its image name and whether the article exists.
        TextViewerActivity.getLinkInfos(alMerkeLinks, "1");
        int iTextPosition = 0;
        StringBuffer sbNewText = new StringBuffer("");
        for (int i = 0; i < alMerkeLinks.size(); i++) {
            TextLink tl = alMerkeLinks.get(i);
            String sLinkAnzeige = tl.sLinkAnzeige;
            String sLinkValue = tl.sLinkvalue;
            String sAusschnitt = tl.sAusschnitt;
            String sImage = tl.sImage;
            int iAnfang = tl.iAusschnittAnfang;
            int iEnde = tl.iAusschnittEnde;
            boolean bLinkvorhanden = tl.isbChronicaArticelvorhanden();
            if (sImage == null) {
                sImage = "";
            }
            String sLinktext = "";
            // Evaluated as (article exists and has no image) or (label already pictured). A label
            // that already has a thumbnail therefore gets a plain link, even when the article has
            // an image.
            if (bLinkvorhanden && sImage.equals("") || alPictures.contains(sLinkAnzeige)) {
                sLinktext = "<a href=\"chronica:" + sLinkValue + "\">"
                        + sLinkAnzeige + "</a>";
            } else if (!bLinkvorhanden) {
                sLinktext = "<b>" + sLinkAnzeige + "</b>";
            } else if (!sImage.equals("")) {
                // The file path is made relative to the images folder to match the WebView base
                // URL. Any "#" is URL-encoded so it is not read as a fragment separator.
                File ftemp = HBFunctions.getEventPictureFile(appprop.getsImagesPath(), sImage);
                String sImagePath = "";
                if (ftemp != null) {
                    sImagePath = ftemp.getAbsolutePath();
                    sImagePath = sImagePath.replace(appprop.getsImagesPath(), "");
                    if (sImagePath.contains("#")) {
                        sImagePath = sImagePath
                                .replace("#", URLEncoder.encode("#"));
                    }
                }
                // When no file is found for the image name, a plain link is used instead of a
                // broken image.
                if (sImagePath.equals("")) {
                    sLinktext = "<a href=\"chronica:" + sLinkValue + "\">"
                            + sLinkAnzeige + "</a>";
                } else {
                    String sStyle;
                    String sImageTag;
                    // Bildrechts flips after every thumbnail, so consecutive pictures sit on
                    // opposite margins: right, left, right, and so on.
                    if (Bildrechts) {
                        sStyle = " style=\"float:right;clear:right;margin:0 5px 0 0;\"";
                        Bildrechts = false;
                        sImageTag = "<img width=\"" + iImageGroesseintext + "\" height=\""
                                + iImageGroesseintext + "\"  src=\"" + sImagePath
                                + "\" " + sStyle + ">";
                    } else {
                        sStyle = " style=\"float:left;clear:left;margin:0 5px 0 0;\"";
                        Bildrechts = true;
                        sImageTag = "<img width=\"" + iImageGroesseintext + "\" height=\""
                                + iImageGroesseintext + "\"  src=\"" + sImagePath
                                + "\" " + sStyle + ">";
                    }

                    sLinktext = "<a href=\"chronica:" + sLinkValue + "\">"
                            + sLinkAnzeige + "</a>";
                    sLinktext = sLinktext + sImageTag;
                }
                // The label is recorded even when the file lookup fails. Later links with the same
                // label then go through the first branch and become plain links.
                alPictures.add(sLinkAnzeige);

            }
            // Copies the text between the previous link and this "[[", then adds the replacement.
            // iEnde + 2 skips past the closing "]]".
            sbNewText.append(sText.substring(iTextPosition, iAnfang));
            sbNewText.append(sLinktext);
            iTextPosition = iEnde + 2;
        }

        // Appends the remaining text after the last link. If the text has no links, it is returned
        // unchanged.
        sbNewText.append(sText.substring(iTextPosition, sText.length()));

        return sbNewText.toString();
    }

    /**
     * Returns the lead image path relative to the images folder, or "" when there is none. SUMMARY
     * always yields "". EVENTTEXT first tries a lowercase LIKE match on historyevents and then an
     * exact-case LIKE match. PHASETEXT queries historyphases. Single quotes are doubled before the
     * id goes into the SQL text. The result is also "" when the image column is null or empty or
     * no file is found.
     */
    public static String get_picture_path(String sWikiID, TextType textType) {
        String sReturn = "";
        final String sVersuch1 = "select image from historyevents where lower(wikiid) like '"
                + sWikiID.toLowerCase().replace("'", "''") + "'";
        final String sVersuch2 = "select image from historyevents where wikiid like '"
                + sWikiID.replace("'", "''") + "'";
        if (!textType.equals(TextType.SUMMARY)) {
            Cursor cursor;
            if (textType.equals(TextType.EVENTTEXT)) {
                cursor = historydbConnection.rawQuery(sVersuch1, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        sReturn = cursor.getString(0);
                    }
                    cursor.close();
                }
                // The second query runs only when the first found no row, or found a null or empty
                // image.
                if (sReturn == null || sReturn.equals("")) {
                    cursor = historydbConnection.rawQuery(sVersuch2, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            sReturn = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }
            } else if (textType.equals(TextType.PHASETEXT)) {
                String sSQL = "select image from historyphases where lower(wikiid) like '"
                        + sWikiID.toLowerCase().replace("'", "''") + "'";
                cursor = historydbConnection.rawQuery(sSQL, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        sReturn = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
        }
        if (sReturn != null && !sReturn.equals("")) {
            // Uses the same path handling as generatePictures: the absolute path loses the
            // images-folder prefix, and "#" is encoded below.
            File ftemp = HBFunctions.getEventPictureFile(appprop.getsImagesPath(), sReturn);
            if (ftemp != null) {
                sReturn = ftemp.getAbsolutePath();
                sReturn = sReturn.replace(appprop.getsImagesPath(), "");
            } else {
                sReturn = "";
            }

        } else {
            sReturn = "";
        }
        if (sReturn.contains("#")) {
            sReturn = sReturn.replace("#", URLEncoder.encode("#"));
        }

        return sReturn;
    }

    /**
     * Fills image names and existence flags for a batch of links with a single query. It builds a
     * quoted IN list from every link value with quotes doubled, so values A and O'Neil give
     * 'A','O''Neil'. Type "1" reads historyevents, type "0" reads historyphases, and type "2" does
     * nothing. An empty list produces "in ()", which matches no rows.
     */
    public static void getLinkInfos(ArrayList<TextLink> alLinks, String sType) {
        String sSQL;
        String sWikiIDs = "";
        int i;
        for (i = 0; i < alLinks.size(); i++) {
            sWikiIDs = sWikiIDs + "'" + alLinks.get(i).sLinkvalue.replace("'", "''") + "'";
            if (alLinks.size() > i + 1) {
                sWikiIDs = sWikiIDs + ",";
            }
        }
        if (!sType.equals("2")) {
            Cursor cursor;
            if (sType.equals("1")) {
                sSQL = "select wikiid,image from historyevents where wikiid in (" + sWikiIDs + ")";
                // For app types starting with "WGD", only rows whose computed year expression lies
                // between 1600 and 1800 inclusive are returned.
                if (appprop.sAppType.startsWith("WGD")) {
                    String sYear = " (year-(rowid/5)+(rowid/2)) ";
                    sSQL = sSQL + " and " + sYear + ">=1600 and " + sYear + "<=1800 ";
                }
                cursor = historydbConnection.rawQuery(sSQL, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String sWiki = cursor.getString(0);
                            String sImage = cursor.getString(1);
                            for (i = 0; i < alLinks.size(); i++) {
                                // A database row is compared with both the label and the value of
                                // every link. Repeated links to the same target are all updated,
                                // and each match marks the article as present.
                                if (alLinks.get(i).sLinkAnzeige.equals(sWiki) || alLinks.get(i).sLinkvalue.equals(sWiki)) {
                                    alLinks.get(i).sImage = sImage;
                                    alLinks.get(i).setbChronicaArticelvorhanden(true);
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            } else if (sType.equals("0")) {
                // In the phase branch, matches are made only against the link label. Only the
                // image is set; the existence flag is left unchanged.
                sSQL = "select image from historyphases where wikiid = (" + sWikiIDs + ")";
                cursor = historydbConnection.rawQuery(sSQL, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String sWiki = cursor.getString(1);
                            String sImage = cursor.getString(0);
                            for (i = 0; i < alLinks.size(); i++) {
                                if (alLinks.get(i).sLinkAnzeige.equals(sWiki)) {
                                    alLinks.get(i).sImage = sImage;
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inflates gzip bytes one byte at a time into a buffer. The text is decoded as ISO-8859-1 when
     * the app language is "de" and as UTF-8 otherwise. Any IOException, including corrupt input,
     * is rethrown as a RuntimeException; get_big_wiki_text catches that and keeps the uncompressed
     * column text.
     */
    public static String decompress(byte[] contentBytes) {
        String sReturn = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPInputStream gzipInputStream = new GZIPInputStream(
                    new ByteArrayInputStream(contentBytes));
            baos = new ByteArrayOutputStream();
            int value = 0;
            while (value != -1) {
                value = gzipInputStream.read();
                if (value != -1) {
                    baos.write(value);
                }
            }
            gzipInputStream.close();
            baos.close();
            if (TextViewerActivity.appprop.getsAppLanguage().equals("de")) {
                sReturn = new String(baos.toByteArray(), "ISO-8859-1");
            } else {
                sReturn = new String(baos.toByteArray(), "UTF-8");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sReturn;
    }

    /**
     * Fills alHiddenSections for "en", "es" and "fr"; other languages get no hidden sections. The
     * Spanish list holds both capitalisations of one title because the later match is
     * case-sensitive. Only onCreate calls this.
     */
    public void init_HiddenSections() {
        if (this.sLang.equals("en")) {
            this.alHiddenSections.add("Notes");
            this.alHiddenSections.add("References");
            this.alHiddenSections.add("External links");
            this.alHiddenSections.add("Further reading");
            this.alHiddenSections.add("See also");
            return;
        } else if (this.sLang.equals("es")) {
            this.alHiddenSections.add("Enlaces externos");
            this.alHiddenSections.add("V\u00e9ase tambi\u00e9n");
            this.alHiddenSections.add("V\u00e9ase Tambi\u00e9n");
            this.alHiddenSections.add("Bibliograf\u00eda");
            this.alHiddenSections.add("Notas");
            this.alHiddenSections.add("Referencias");
            return;
        } else if (this.sLang.equals("fr")) {
            this.alHiddenSections.add("Source");
            this.alHiddenSections.add("Notes et r\u00e9f\u00e9rences");
            this.alHiddenSections.add("Annexes");
            this.alHiddenSections.add("Liens internes");
            this.alHiddenSections.add("R\u00e9f\u00e9rences");
            return;
        } else {
            return;
        }
    }

    /**
     * Only delegates to the platform implementation.
     */
    public void finish() {
        super.finish();
    }

    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    /**
     * Logs the toolbar size. This can run before the first layout pass; the global-layout listener
     * added in onCreate logs it again after layout.
     */
    protected void onStart() {
        super.onStart();
        Log.v("DEBUG TEXTVIEWER", "onStart() Height: "
                + this.linearLayout.getHeight());
        Log.v("DEBUG TEXTVIEWER", "onStart() Width: "
                + this.linearLayout.getWidth());
    }

    /**
     * Entry point. It sets window features, finds views by resource name, reads the intent extras
     * and applies the colour scheme. It then starts either the overview load (texttype "2") or the
     * article load, and wires the link, navigation, bookmark, map and search handlers. The intent
     * must carry extras, and "section" must be empty, absent or numeric, or Integer.valueOf
     * throws.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.facebooklogger = AppEventsLogger.newLogger(this);
        this.facebooklogger.logEvent("OPEN_TEXTVIEWER");

        this.chronicaApplication = ChronicaApplication.getInstance();
        // The platform requires window features to be requested before setContentView, which is
        // why these calls come first.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        requestWindowFeature(Window.FEATURE_PROGRESS);

        DisplayMetrics metrics = new DisplayMetrics();
        Display dsp = getWindowManager().getDefaultDisplay();
        dsp.getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        this.iOrientation = dsp.getOrientation();

        // The layout and view ids are resolved by name at runtime rather than through generated
        // constants.
        int iResourceTextViewer = getResources().getIdentifier("textviewer", "layout",
                getPackageName());
        setContentView(iResourceTextViewer);
        // Must run before any query in this class, including the static helpers that use the
        // shared connection.
        historydbConnection = MainActivityHelperClass.getChronica_connection_read();

        this.sWikiID = getIntent().getExtras().getString("wikiid");
        this.sTextType = getIntent().getExtras().getString("texttype");
        this.sTitle = getIntent().getExtras().getString("title");
        this.sPosition = getIntent().getExtras().getString("position");
        this.sSection = getIntent().getExtras().getString("section");
        if (!(this.sSection == null || this.sSection.equals(""))) {
            this.sectionNumber = Integer.valueOf(this.sSection).intValue();
        }

        if (this.sPosition == null) {
            this.sPosition = "";
        }
        if (this.sTitle == null) {
            this.sTitle = "";
        }
        if (this.sTextType == null) {
            this.sTextType = "";
        }
        // Year, month and day can stay null here. The bookmark handler and get_uebersicht both
        // treat null as empty.
        this.sYear = getIntent().getExtras().getString("year");
        this.sMonth = getIntent().getExtras().getString("month");
        this.sDay = getIntent().getExtras().getString("day");
        this.cRoot = this;
        int iResourceTextviewerbuttonlayout = getResources().getIdentifier(
                "textviewerbuttonlayout", "id", getPackageName());
        this.linearLayout = (LinearLayout) findViewById(iResourceTextviewerbuttonlayout);
        ViewTreeObserver observer = this.linearLayout.getViewTreeObserver();
        // Every layout pass calls setToolbarHeight, which raises the toolbar to at least 0.65 cm.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                TextViewerActivity.this.setToolbarHeight();
                Log.v("DEBUG TEXTVIEWER", "Height: "
                        + TextViewerActivity.this.linearLayout.getHeight());
                Log.v("DEBUG TEXTVIEWER", "Width: "
                        + TextViewerActivity.this.linearLayout.getWidth());
            }
        });

        init_HiddenSections();
        this.wv = (WebView) findViewById(getResources().getIdentifier("mywebview", "id",
                getPackageName()));
        WebSettings webSettings = this.wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Applied before the first load because generatePictures and getFirstPictureasHtml read
        // the thumbnail size this call sets.
        int textSize = OptionHandler.getTextSizeTextViewer();
        setWebViewProps(textSize, webSettings);
        webSettings.setBuiltInZoomControls(true);

        this.bvorher = (Button) findViewById(getResources().getIdentifier("vorher", "id",
                getPackageName()));
        this.bnachher = (Button) findViewById(getResources().getIdentifier("nachher", "id",
                getPackageName()));
        this.buttons = (LinearLayout) findViewById(getResources().getIdentifier(
                "textviewerbuttonlayout", "id", getPackageName()));
        this.textviewerlayout = (LinearLayout) findViewById(getResources().getIdentifier(
                "textviewerlayout", "id", getPackageName()));

        this.imgbuttonbookmark = (ImageButton) findViewById(getResources().getIdentifier(
                "text_bookmark", "id", getPackageName()));
        this.imgbuttontextsearch = (ImageButton) findViewById(getResources().getIdentifier(
                "text_search", "id", getPackageName()));
        this.imgbuttontimeline = (ImageButton) findViewById(getResources().getIdentifier(
                "text_timeline", "id", getPackageName()));
        this.imgbuttonworldmap = (ImageButton) findViewById(getResources().getIdentifier(
                "text_worldmap", "id", getPackageName()));
        // The timeline button is always hidden here. The map button is hidden when the app has no
        // maps; setEventProps can later show it again for articles with coordinates.
        this.imgbuttontimeline.setVisibility(View.GONE);
        if (!TextViewerActivity.appprop.isBwithmaps()) {
            this.imgbuttonworldmap.setVisibility(View.GONE);
        }
        // Light scheme for "blackwhite" or an empty value. Every other value takes the dark
        // branch.
        if (this.sTextColor.equals("blackwhite") || this.sTextColor.equals("")) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(5, Color.GRAY);
            drawable.setColor(Color.LTGRAY);
            this.wv.setBackgroundColor(Color.WHITE);
            this.bvorher.setBackgroundColor(Color.LTGRAY);
            this.bnachher.setBackgroundColor(Color.LTGRAY);
            // setBackgroundDrawable replaces the colour set just above. Both buttons share this
            // one drawable instance.
            this.bvorher.setBackgroundDrawable(drawable);
            this.bnachher.setBackgroundDrawable(drawable);
            this.bvorher.setTextColor(Color.BLACK);
            this.bnachher.setTextColor(Color.BLACK);
        } else {
            this.wv.setBackgroundColor(Color.BLACK);
            this.bvorher.setBackgroundColor(Color.GRAY);
            this.bnachher.setBackgroundColor(Color.GRAY);
            this.bvorher.setTextColor(Color.LTGRAY);
            this.bnachher.setTextColor(Color.LTGRAY);
            this.imgbuttonbookmark.setBackgroundColor(Color.GRAY);
            this.imgbuttontextsearch.setBackgroundColor(Color.GRAY);
            this.imgbuttontimeline.setBackgroundColor(Color.GRAY);
            this.imgbuttonworldmap.setBackgroundColor(Color.GRAY);
        }
        // App types containing "TEST" get an extra "{}" button. It toggles debug mode and reloads
        // through loadData; in debug mode loadData shows the raw section text inside a code
        // element.
        if (TextViewerActivity.appprop.getsAppType().contains("TEST")) {
            Button bDebug = new Button(this.cRoot);
            bDebug.setText("{}");
            bDebug.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TextViewerActivity.this.bdebugmode) {
                        TextViewerActivity.this.bdebugmode = false;
                    } else {
                        TextViewerActivity.this.bdebugmode = true;
                    }
                    TextType tempTextType = TextType.EVENTTEXT;
                    // Texttype "2" is treated as a summary; every other value is loaded as event
                    // text.
                    if (TextViewerActivity.this.sTextType.equals("2")) {
                        tempTextType = TextType.SUMMARY;
                    }
                    TextViewerActivity.this.alSortOrders = TextViewerActivity.this.getSortorders_new(TextViewerActivity.this.sWikiID);
                    TextViewerActivity.this.loadData(TextViewerActivity.this.sWikiID, tempTextType, TextViewerActivity.this.alSortOrders, TextViewerActivity.this.sectionNumber);
                }
            });
            this.linearLayout.addView(bDebug);
            setButtonProps();
        } else {
            setButtonProps();
        }
        // Overview mode removes the button bar entirely and shows the year or month text.
        // Otherwise the article opens at the requested section.
        if (this.sTextType.equals("2")) {
            this.textviewerlayout.removeView(this.buttons);
            this.bbuttonsvisible = false;
            loadDataUebersicht(this.sYear, this.sMonth);
        } else {
            showTextforEvent(this.sWikiID, this.sectionNumber);
        }

        this.wv.setWebViewClient(new WebViewClient() {
            // "http" links open inside the same WebView. "chronica:" links are URL-decoded and
            // opened in this activity after the current position is pushed onto the access
            // history. "quellverweis:" links are consumed and do nothing. Other schemes get the
            // default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean z = true;
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else if (url.startsWith("chronica:")) {
                    String urldecodeWikiid = URLDecoder.decode(url.replace("chronica:", ""));

                    TextViewerActivity.this.sPosition = "";
                    Event e = HistoryData.getEvent(urldecodeWikiid);
                    boolean bweiter = true;
                    // When HistoryData has no event for the id, bweiter stays true, so the text is
                    // still requested.
                    if (e != null) {
                        bweiter = e.isBclickable();
                    }
                    if (bweiter) {
                        TextViewerActivity.this.bookmarkactualtext();
                        // The pushed history entry is removed again only if showTextforEvent
                        // reports that no text was found.
                        boolean btextgefunden = TextViewerActivity.this.showTextforEvent(urldecodeWikiid, 0);
                        if (!btextgefunden) {
                            TextViewerActivity.this.removelastbokmark();
                        }
                    } else {
                        // A flag value of 1 is Toast.LENGTH_LONG.
                        Toast.makeText(TextViewerActivity.this.getApplicationContext(), "No Data in this version.", 1).show();
                    }
                } else if (!url.startsWith("quellverweis:")) {
                    Log.v("testURL", url);
                    z = super.shouldOverrideUrlLoading(view, url);
                }
                return z;
            }

            @SuppressLint({"NewApi"})
            public void onPageFinished(WebView view, String url) {
                Log.v("onPageFinished", url);
                // setScrollY needs API level 14, so older devices keep their default scroll. A
                // saved sPosition restores the earlier offset; otherwise the page starts at the
                // top.
                if (Build.VERSION.SDK_INT >= 14) {
                    if (!TextViewerActivity.this.sPosition.equals("")) {
                        int iPosition = Integer.valueOf(TextViewerActivity.this.sPosition).intValue();
                        TextViewerActivity.this.wv.setScrollY(iPosition);
                    } else {
                        TextViewerActivity.this.wv.setScrollY(0);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        this.bnachher.setOnClickListener(new View.OnClickListener() {
            // Moves to the next section of the loaded WikiText only when the current one is not
            // the last. With 5 sections, for example, index 4 does nothing.
            public void onClick(View view) {
                TextViewerActivity.this.sPosition = "";
                int actualSection = TextViewerActivity.this.wikitext.getSelectedSection();
                int maxSections = TextViewerActivity.this.wikitext.getWikisections().size();
                if (actualSection < maxSections - 1) {
                    TextViewerActivity.this.showTextforEvent(TextViewerActivity.this.wikitext.getWikiid(), actualSection + 1);
                }
            }
        });
        this.bvorher.setOnClickListener(new View.OnClickListener() {
            // Moves back one section unless the first section is already shown.
            public void onClick(View view) {
                TextViewerActivity.this.sPosition = "";
                int actualSection = TextViewerActivity.this.wikitext.getSelectedSection();
                if (actualSection != 0) {
                    TextViewerActivity.this.showTextforEvent(TextViewerActivity.this.wikitext.getWikiid(), actualSection - 1);
                }
            }
        });
        this.imgbuttonbookmark.setOnClickListener(new View.OnClickListener() {
            // Builds the date as "day.month.year", "month.year" or "year", depending on which
            // parts are set. Day 5, month 3 and year 1815 give "5.3.1815". The bookmark uses the
            // loaded article's selected section when one exists, otherwise sectionNumber.
            public void onClick(View view) {
                String sDate;
                int iPosition = TextViewerActivity.this.wv.getScrollY();
                if (TextViewerActivity.this.sYear == null || TextViewerActivity.this.sYear.equals("")) {
                    sDate = "";
                } else if (TextViewerActivity.this.sDay == null || TextViewerActivity.this.sDay.equals("")) {
                    if (TextViewerActivity.this.sMonth == null || TextViewerActivity.this.sMonth.equals("")) {
                        sDate = TextViewerActivity.this.sYear;
                    } else {
                        sDate = TextViewerActivity.this.sMonth + "." + TextViewerActivity.this.sYear;
                    }
                } else {
                    sDate = TextViewerActivity.this.sDay + "." + TextViewerActivity.this.sMonth + "." + TextViewerActivity.this.sYear;
                }
                if (TextViewerActivity.this.wikitext != null) {
                    TextViewerActivity.this.addBookmark(TextViewerActivity.this.sWikiID, TextViewerActivity.this.sTitle, sDate, "textbookmark", iPosition, TextViewerActivity.this.wikitext.getSelectedSection(), TextViewerActivity.this.sMonth, TextViewerActivity.this.sYear);
                } else {
                    TextViewerActivity.this.addBookmark(TextViewerActivity.this.sWikiID, TextViewerActivity.this.sTitle, sDate, "textbookmark", iPosition, TextViewerActivity.this.sectionNumber, TextViewerActivity.this.sMonth, TextViewerActivity.this.sYear);
                }
            }
        });
        this.imgbuttonworldmap.setOnClickListener(new View.OnClickListener() {
            // Pushes the current article, section, scroll offset and text type onto the access
            // history before leaving, so the back key can restore this view later. showonmap then
            // returns the map request to the caller.
            public void onClick(View view) {
                Bookmark bookmark = new Bookmark();
                bookmark.sWikiid = TextViewerActivity.this.sWikiID;
                bookmark.sSection = String.valueOf(TextViewerActivity.this.sectionNumber);
                bookmark.sTextPosition = String.valueOf(TextViewerActivity.this.wv.getScrollY());
                bookmark.sTextType = TextViewerActivity.this.sTextType;
                bookmark.sType = "textbookmark";
                TextViewerActivity.appprop.alAccessHistory.add(bookmark);
                TextViewerActivity.this.showonmap(TextViewerActivity.this.sWikiID);
            }
        });
        this.imgbuttontextsearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextViewerActivity.this.search();
            }
        });
    }

    /**
     * Handles results from BookmarkActivity; -1 is RESULT_OK. Only results whose "function" is
     * "bookmark" are acted on. A "worldmap" bookmark is passed on as this activity's result, to
     * the parent activity when there is one, and the activity finishes. Any other bookmark type
     * opens its article at the saved section and scroll offset. The "type" extra must be present.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String sFunction = extras.getString("function");
                if (sFunction == null) {
                    sFunction = "";
                }
                if (sFunction.equals("bookmark")) {
                    this.sWikiID = extras.getString("wikiid");
                    String sType = extras.getString("type");
                    this.sTextType = extras.getString("texttype");
                    this.sTitle = extras.getString("title");
                    this.sPosition = extras.getString("position");
                    this.sSection = extras.getString("section");
                    this.sPosX = extras.getString("posx");
                    this.sPosY = extras.getString("posy");
                    this.sScale = extras.getString("scale");
                    this.sYear = extras.getString("year");
                    this.sMonth = extras.getString("month");
                    int iSection = 0;
                    String sSection = extras.getString("section");
                    // A missing or empty section opens the article at section 0.
                    if (!(sSection == null || sSection.equals(""))) {
                        iSection = Integer.valueOf(sSection).intValue();
                    }
                    this.sPosition = extras.getString("position");
                    if (this.sPosition == null) {
                        this.sPosition = "";
                    }
                    if (sType.equals("worldmap")) {
                        Intent data2Chronica = new Intent();
                        data2Chronica.putExtra("wikiid", this.sWikiID);
                        data2Chronica.putExtra("title", this.sTitle);
                        data2Chronica.putExtra("function", "bookmark");
                        data2Chronica.putExtra("type", sType);
                        data2Chronica.putExtra("texttype", this.sTextType);
                        data2Chronica.putExtra("position", this.sPosition);
                        data2Chronica.putExtra("section", sSection);
                        data2Chronica.putExtra("posx", this.sPosX);
                        data2Chronica.putExtra("posy", this.sPosY);
                        data2Chronica.putExtra("scale", this.sScale);
                        data2Chronica.putExtra("year", this.sYear);
                        data2Chronica.putExtra("month", this.sMonth);
                        if (getParent() == null) {
                            setResult(-1, data);
                        } else {
                            getParent().setResult(-1, data);
                        }
                        finish();
                    } else {
                        showTextforEvent(this.sWikiID, iSection);
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Action 0 is ACTION_DOWN. Back pops the newest access-history entry. A "textbookmark" with a
     * section and a wikiid reopens that article at the saved section and scroll offset. Any other
     * case, or an empty history, finishes the activity. Returning true stops the default back
     * handling; other keys pass through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Bookmark bookmark;
                    if (appprop.alAccessHistory.size() > 0) {
                        bookmark = appprop.alAccessHistory
                                .get(appprop.alAccessHistory.size() - 1);
                        if (bookmark != null) {
                            if (bookmark.sType.equals("textbookmark")) {
                                if (bookmark.sSection != null) {
                                    if (!bookmark.sSection.equals("")) {
                                        // An empty section string means section 0, and a non-empty
                                        // one must be numeric.
                                        sectionNumber = Integer
                                                .valueOf(bookmark.sSection).intValue();
                                    } else {
                                        sectionNumber = 0;
                                    }
                                    // sTextPosition must not be null at this point. An empty value
                                    // keeps the current sPosition.
                                    if (!bookmark.sTextPosition.equals("")) {
                                        sPosition = bookmark.sTextPosition;
                                    }
                                    if (bookmark.sWikiid != null) {
                                        showTextforEvent(bookmark.sWikiid, sectionNumber);
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                        // The entry is removed whether the activity reopened text or finished.
                        appprop.alAccessHistory.remove(bookmark);
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the overview text for a year and month, converts it with the language's wiki
     * converter, renders links and pictures, and loads the page. Everything runs inside a Runnable
     * posted to the WebView, so the database query and the conversion run on the main thread. No
     * progress dialog is shown. CloseProgressHandler then gets empty labels, which disables both
     * buttons.
     */
    public void loadDataUebersicht(final String sYear, final String sMonth) {

        DisplayMetrics metrics = new DisplayMetrics();
        Display dsp = getWindowManager().getDefaultDisplay();
        dsp.getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        this.iOrientation = dsp.getOrientation();

        this.wv.getSettings().setJavaScriptEnabled(true);
        this.wv.post(new Runnable() {
            public void run() {
                String sData = TextViewerActivity.this.get_uebersicht(sYear, sMonth);
                if (TextViewerActivity.this.sLang.equals("en")) {
                    // In English, text that starts with a month heading opened by two "=" and
                    // closed by three is given three on both sides. replace changes every
                    // occurrence of that one month's heading, not just the first.
                    if (sData.startsWith("==January===")) {
                        sData = sData.replace("==January===", "===January===");
                    }
                    if (sData.startsWith("==February===")) {
                        sData = sData.replace("==February===", "===February===");
                    }
                    if (sData.startsWith("==March===")) {
                        sData = sData.replace("==March===", "===March===");
                    }
                    if (sData.startsWith("==April===")) {
                        sData = sData.replace("==April===", "===April===");
                    }
                    if (sData.startsWith("==May===")) {
                        sData = sData.replace("==May===", "===May===");
                    }
                    if (sData.startsWith("==June===")) {
                        sData = sData.replace("==June===", "===June===");
                    }
                    if (sData.startsWith("==July===")) {
                        sData = sData.replace("==July===", "===July===");
                    }
                    if (sData.startsWith("==August===")) {
                        sData = sData.replace("==August===", "===August===");
                    }
                    if (sData.startsWith("==September===")) {
                        sData = sData.replace("==September===", "===September===");
                    }
                    if (sData.startsWith("==October===")) {
                        sData = sData.replace("==October===", "===October===");
                    }
                    if (sData.startsWith("==November===")) {
                        sData = sData.replace("==November===", "===November===");
                    }
                    if (sData.startsWith("==December===")) {
                        sData = sData.replace("==December===", "===December===");
                    }
                    sData = TextViewerActivity.this.wikitextfunctions.modifyWikiText_EN(sData, true);
                } else if (TextViewerActivity.this.sLang.equals("de")) {
                    sData = TextViewerActivity.this.wikitextfunctions.modifyWikiText(sData, true);
                } else if (TextViewerActivity.this.sLang.equals("es")) {
                    sData = TextViewerActivity.this.wikitextfunctions.modifyWikiText_ES(sData, true);
                } else if (TextViewerActivity.this.sLang.equals("fr")) {
                    // French uses the static converter, which also takes the language code.
                    sData = WikiTextFunctions.modifyWikiText_FR(sData, true, TextViewerActivity.this.sLang);
                } else {
                    sData = TextViewerActivity.this.wikitextfunctions.modifyWikiText(sData, true);
                }
                // Links are resolved only after the language conversion has run.
                sData = TextViewerActivity.generatePictures(sData);
                // Same UTF-8 meta tag that getMetaTag returns.
                String sHTML = "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />";
                if (TextViewerActivity.this.sTextColor.equals("grayblack")) {
                    sHTML = sHTML + "<font color='gray'>";
                    sHTML = sHTML + sData;
                    sHTML = sHTML + "</font>";
                } else {
                    sHTML = sHTML + sData;
                }
                TextViewerActivity.this.wv.loadDataWithBaseURL("file:///" + TextViewerActivity.appprop.getsImagesPath(), sHTML, "text/html",
                        "utf-8", "");
                Message mymessage = new Message();
                Bundle resBundle = new Bundle();
                resBundle.putString("vorher", "");
                resBundle.putString("nachher", "");
                mymessage.setData(resBundle);
                TextViewerActivity.this.CloseProgressHandler.sendMessage(mymessage);

            }
        });
    }

    /**
     * The thread only sends a message. findAll itself runs in JumptoTextHandler on the main
     * thread.
     */
    public void jumptotext() {
        new Thread() {

            public void run() {
                Message mymessage = new Message();
                Bundle resBundle = new Bundle();
                mymessage.setData(resBundle);
                TextViewerActivity.this.JumptoTextHandler.sendMessage(mymessage);
            }
        }.start();
    }

    /**
     * Shows a progress dialog and builds the page for section alSortorders[iOrderIndex] on a
     * background thread. An empty list or an out-of-range index sets both labels to "?" and leaves
     * sHTML unchanged. In normal mode the previous label is empty at index 0, the intro string at
     * index 1, and otherwise the title of the preceding sort order. The next label is the
     * following sort order's title. Example: with [0,3,7] and index 1, the labels are the intro
     * string and the title of sort order 7.
     */
    public void loadData(final String sWikiid, final TextType textType, final ArrayList<Integer> alSortorders, final int iOrderIndex) {
        this.progressBar = ProgressDialog.show(this, "", "Loading...");

        DisplayMetrics metrics = new DisplayMetrics();
        Display dsp = getWindowManager().getDefaultDisplay();
        dsp.getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        this.iOrientation = dsp.getOrientation();
        Log.v("DEBUG WAIT", " --- im loadData --- ");
        this.wv.getSettings().setJavaScriptEnabled(true);
        new Thread() {
            public void run() {
                Log.v("DEBUG WAIT", " --- im loadData Thread --- ");
                String sLabelvorher = "";
                String sLabelnachher = "";
                int iOrdersize = alSortorders.size();
                if (iOrdersize <= 0 || iOrderIndex >= iOrdersize) {
                    sLabelvorher = "?";
                    sLabelnachher = "?";
                } else {
                    int isortactual = alSortorders.get(iOrderIndex).intValue();
                    if (TextViewerActivity.this.bdebugmode) {
                        String sData = "no data found !";
                        // A failure inside get_big_wiki_text is swallowed, and the page then shows
                        // "no data found !".
                        try {
                            sData = TextViewerActivity.this.get_big_wiki_text(sWikiid, TextViewerActivity.this.sTextType, Integer.valueOf(isortactual), false);
                        } catch (Exception e) {
                        }
                        TextViewerActivity.sHTML = "";
                        TextViewerActivity.sHTML = "<code>";
                        TextViewerActivity.sHTML = TextViewerActivity.sHTML + sData;
                        TextViewerActivity.sHTML = TextViewerActivity.sHTML + "</code>";
                    } else {
                        Log.v("TEXTVIEWER PERFORMANCE", " --- VOR get_big_wiki_text --- ");
                        Log.v("DEBUG WAIT", " --- im loadData Thread 2 --- ");
                        String sData = "no data found !";
                        try {
                            sData = TextViewerActivity.this.get_big_wiki_text(sWikiid, TextViewerActivity.this.sTextType, Integer.valueOf(isortactual), true);
                        } catch (Exception e2) {
                        }
                        // Link rendering runs after the wiki conversion inside get_big_wiki_text,
                        // so it sees the converted text.
                        sData = TextViewerActivity.generatePictures(sData);
                        String sImageTag = TextViewerActivity.this.getFirstPictureasHtml(sWikiid, textType);
                        sLabelvorher = "";
                        if (iOrderIndex == 1) {
                            sLabelvorher = TextViewerActivity.this.getStringResourceByName("einleitung_" + TextViewerActivity.appprop.getsAppLanguage());
                        } else if (iOrderIndex > 0) {
                            sLabelvorher = TextViewerActivity.this.get_sectionTitle(sWikiid, alSortorders.get(iOrderIndex - 1));
                        }
                        sLabelnachher = "";
                        if (iOrderIndex < alSortorders.size() - 1) {
                            sLabelnachher = TextViewerActivity.this.get_sectionTitle(sWikiid, alSortorders.get(iOrderIndex + 1));
                        }
                        TextViewerActivity.sHTML = "";
                        TextViewerActivity.sHTML = TextViewerActivity.this.getMetaTag();
                        TextViewerActivity.sHTML = TextViewerActivity.sHTML + sImageTag;
                        // An empty section text produces the literal marker "?noText?" after the
                        // lead image.
                        if (sData.equals("")) {
                            TextViewerActivity.sHTML = TextViewerActivity.sHTML + "?noText?";
                        } else if (TextViewerActivity.this.sTextColor.equals("grayblack")) {
                            TextViewerActivity.sHTML = TextViewerActivity.sHTML + "<font color='gray'>";
                            TextViewerActivity.sHTML = TextViewerActivity.sHTML + sData;
                            TextViewerActivity.sHTML = TextViewerActivity.sHTML + "</font>";
                        } else {
                            TextViewerActivity.sHTML = TextViewerActivity.sHTML + sData;
                        }
                    }
                }

                // Debug mode leaves both labels empty, which disables the navigation buttons.
                TextViewerActivity.this.refreshTextViewer(sLabelvorher, sLabelnachher);
            }
        }.start();
    }

    public String getMetaTag() {
        return "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />";
    }

    /**
     * Returns an img tag floated left for the article's lead image, or "" when there is none. The
     * size is iImageGroesseintext × 1.2, truncated and capped at 200. For example, 150 gives 180,
     * and 180 gives 216, which is capped to 200.
     */
    public String getFirstPictureasHtml(final String wikiId, final TextType textType) {
        String sImagePath = TextViewerActivity.get_picture_path(wikiId, textType);
        String imageTag = "";
        if (!sImagePath.equals("")) {
            String sStyle = " style=\"float:left;margin:0 5px 0 0;\"";
            int iImageGroesse = (int) (((double) TextViewerActivity.iImageGroesseintext) * 1.2d);
            if (iImageGroesse > 200) {
                iImageGroesse = 200;
            }
            imageTag = "<img width=\"" + iImageGroesse + "\" height=\"" + iImageGroesse + "\"  src=\"" + sImagePath + "\" " + sStyle + ">";
        }
        return imageTag;
    }

    /**
     * Builds a WikiText from every wikitexts row of an article, in ascending sortorder. Any
     * "#anchor" is dropped for the query, but the WikiText keeps the full id, so showTextforEvent
     * compares against the id it was given. Spaces become underscores on both sides of the
     * comparison, so "Battle of X" matches "Battle_of_X". Sections named in getExcludeSections are
     * skipped. An empty result returns a WikiText with no sections.
     */
    public WikiText loadWikiTexts(final String wikiId) {
        List<String> excludeSections = getExcludeSections(appprop.getsAppLanguage());
        WikiText wikitext = new WikiText();
        wikitext.setWikiid(wikiId);
        String newWikiId = wikiId;
        if (newWikiId.contains("#")) {
            newWikiId = newWikiId.substring(0, newWikiId.indexOf("#"));
        }
        wikitext.setWikiid(wikiId);
        newWikiId = newWikiId.replace(" ", "_").replace("'", "''");
        String select = new StringBuilder()
                .append("Select section, sortorder, wikitext, level from wikitexts where replace(wikiid,' ','_') = '")
                .append(newWikiId).append("' order by sortorder asc ;").toString();
        Cursor cursor = historydbConnection.rawQuery(select, null);
        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String text = cursor.getString(cursor
                        .getColumnIndex("wikitext"));
                String sectionName = cursor.getString(cursor
                        .getColumnIndex("section"));
                int sectionNumber = cursor.getInt(cursor.getColumnIndex("sortorder"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));

                // The section name is compared after the same normalisation as the exclude list:
                // underscores for spaces, then lowercase.
                if (!excludeSections.contains(sectionName.replace(" ", "_")
                        .toLowerCase())) {
                    WikiSection wikiSection = new WikiSection();
                    wikiSection.setWikitext(text);
                    wikiSection.setLevel(level);
                    wikiSection.setSectionName(sectionName);
                    wikiSection.setSectionNumber(sectionNumber);
                    wikiSection.setsWikiid(wikiId);
                    wikitext.addSection(wikiSection);
                }

                cursor.moveToNext();
            }
            cursor.close();

            // With OLD_WIKITAGS the text of every subsection is appended to its level-2 parent section,
            // so only the level-2 sections remain
            if (wikitext.getTextType().equals(WikiTextType.OLD_WIKITAGS)) {
                WikiSection lastWikiSection = null;
                // Level-2 sections are renumbered from 1 in order, and sections above level 2 are
                // merged into the last preceding level-2 section. Example: levels 2, 3, 3, 2 give
                // two sections numbered 1 and 2, and the first holds the text of both level-3
                // rows. Sections with a level below 2 are neither renumbered nor removed.
                int correctedSectionNumber = 1;
                List<WikiSection> wikisectionstoremove = new ArrayList<WikiSection>();
                for (WikiSection wikiSection : wikitext.getWikisections()) {
                    int actualLevel = wikiSection.getLevel();
                    if (actualLevel == 2) {
                        lastWikiSection = wikiSection;
                        wikiSection.setSectionNumber(correctedSectionNumber);
                        correctedSectionNumber++;
                    } else if (actualLevel > 2) {
                        // append the subsection text to its parent and mark the subsection for removal
                        String lastText = lastWikiSection.getWikitext();
                        lastWikiSection.setWikitext(lastText + wikiSection.getWikitext());
                        wikisectionstoremove.add(wikiSection);
                    }
                }
                // Remove all Subsections
                for (WikiSection wikiSection : wikisectionstoremove) {
                    wikitext.getWikisections().remove(wikiSection);
                }
            }
        }
        return wikitext;
    }

    /**
     * Returns the first eventtext row of historydata for a year, or a year and month, using bound
     * parameters. A month of "" or "0" queries by year only. A missing year, no matching row, or a
     * null column gives "". The exact app type "TEST" also keeps the text in sDebugtext.
     */
    public String get_uebersicht(String sYear, String sMonth) {
        String sSQL;
        String[] sArgs = null;
        String sReturn = "";
        if (sYear == null) {
            sYear = "";
        }
        if (sMonth == null) {
            sMonth = "";
        }
        if (!sYear.equals("")) {
            sSQL = "";
            if (!(sYear.equals("") || sMonth.equals("") || sMonth.equals("0"))) {
                sSQL = "select eventtext from historydata where year=? and month=?;";
                sArgs = new String[]{sYear, sMonth};
            } else if (!sYear.equals("")) {
                sSQL = "select eventtext from historydata where year=?;";
                sArgs = new String[]{sYear};
            }
            if (!sSQL.equals("")) {
                Cursor cursor = historydbConnection.rawQuery(sSQL, sArgs);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        String sText = cursor.getString(0);
                        if (TextViewerActivity.appprop.getsAppType().equals("TEST")) {
                            this.sDebugtext = sText;
                        }
                        sReturn = sText;
                    }
                    cursor.close();
                }
                if (sReturn == null) {
                    sReturn = "";
                }
            }
        }
        return sReturn;
    }


    /**
     * Concatenates the section at sortOrder with the deeper sections that follow it. The first row
     * sets the top level. It is decompressed when its compressed flag is 1, and converted when
     * modifyText is true. A top level of 0 returns that row alone. Otherwise later rows are
     * appended while their level is deeper, and the first row at the same or a shallower level
     * ends the loop. Example: rows (3, level 2), (4, 3), (5, 3), (6, 2) with sortOrder 3 give the
     * texts of 3, 4 and 5.
     */
    public String get_big_wiki_text(final String wikiID, final String textType, final Integer sortOrder, final boolean modifyText) {
        String sReturn = "";
        String sSQL = null;
        Cursor cursor = null;
        String newWikiSelector = wikiID;
        if (wikiID.contains("#")) {
            newWikiSelector = wikiID.substring(0, wikiID.indexOf("#"));
            wikiID.substring(wikiID.indexOf("#") + 1, wikiID.length());
        }
        // A failure while querying leaves cursor null, and the method then returns "".
        try {
            sSQL = "select distinct wikitext,level,compressed,compressedtext,section from wikitexts where wikiid='" + newWikiSelector.replace("'", "''") + "' and sortorder>=" + sortOrder + ";";
            cursor = historydbConnection.rawQuery(sSQL, null);
        } catch (Exception e) {
        }
        ArrayList<String> alTexte = new ArrayList<String>();
        int iTopLevel = -1;
        boolean bweiter = true;
        String sText;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                iTopLevel = cursor.getInt(1);
                sText = cursor.getString(0);
                cursor.getString(4);
                alTexte.add(sText);
                // Only a non-empty text column is replaced by the decompressed blob. If
                // decompression fails, the column text is kept.
                if (!sText.equals("")) {
                    try {
                        int icompressed = cursor.getInt(2);
                        if (icompressed == 1) {
                            byte[] b = cursor.getBlob(3);
                            sText = decompress(b);
                        }
                    } catch (Exception e2) {
                    }
                }
                if (modifyText) {
                    sText = modifyWikiText(wikiID, sText, TextType.EVENTTEXT, this.sLang);
                }
                sReturn = new StringBuilder().append(sReturn).append(sText).toString();
                if (iTopLevel == 0) {
                    bweiter = false;
                } else {
                    cursor.moveToNext();
                }
            }
            while (!cursor.isAfterLast() && bweiter) {
                boolean bgibt_es_schon;
                sText = cursor.getString(0);
                String sSection2 = cursor.getString(4);
                bgibt_es_schon = false;
                // A row counts as already seen when its raw text is contained in any text
                // collected earlier, including the first row.
                for (int i = 0; i < alTexte.size() && !bgibt_es_schon; i++) {
                    if (alTexte.get(i).contains(sText)) {
                        bgibt_es_schon = true;
                    }
                }
                if (!bgibt_es_schon) {
                    alTexte.add(sText);
                }
                int iLevel = cursor.getInt(1);
                if (TextViewerActivity.appprop.getsAppType().equals("TEST")) {
                    this.sDebugtext = sText;
                }
                if (iTopLevel < iLevel) {
                    boolean bsectionverstecken = false;
                    if (this.alHiddenSections.contains(sSection2)) {
                        bsectionverstecken = true;
                    }
                    // Rows that were seen before or belong to a hidden section are skipped but
                    // still checked for level. Later rows always go through modifyWikiText,
                    // whatever modifyText is.
                    if (!(bgibt_es_schon || bsectionverstecken)) {
                        sText = modifyWikiText(wikiID, sText, TextType.EVENTTEXT, this.sLang);
                        // The comparison ignores CR and LF characters, so text that differs from
                        // earlier output only in line breaks is not appended twice.
                        if (!sReturn.replace("\r", "").replace("\n", "").replace("\r\n", "").contains(sText.replace("\r", "").replace("\n", "").replace("\r\n", ""))) {
                            sReturn = new StringBuilder().append(sReturn).append(sText).toString();
                        }
                    }
                } else {
                    bweiter = false;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (sReturn == null) {
            sReturn = "";
        }
        System.out.println(new StringBuilder().append("sReturn : ").append(sReturn).toString());
        return sReturn;
    }

    /**
     * Chooses the wiki-to-HTML converter by language code. Summaries pass true as the flag, and
     * all other text types pass false. German summaries also go through modifyTextSpecial with the
     * current sSection. Any language other than de, es, fr and en uses the French converter with
     * the app language.
     */
    public String modifyWikiText(final String wikiId, String sText, final TextType textType, final String language) {
        String textBack;
        if (textType.equals(TextType.SUMMARY)) {
            if (language.equals("de")) {
                textBack = this.wikitextfunctions.modifyWikiText(sText, true);
                textBack = this.wikitextfunctions.modifyTextSpecial(wikiId, this.sSection, textBack);
            } else if (language.equals("es")) {
                textBack = this.wikitextfunctions.modifyWikiText_ES(sText, true);
            } else if (language.equals("fr")) {
                textBack = WikiTextFunctions.modifyWikiText_FR(sText, true, TextViewerActivity.appprop.sAppLanguage);
            } else if (language.equals("en")) {
                textBack = this.wikitextfunctions.modifyWikiText_EN(sText, true);
            } else {
                textBack = WikiTextFunctions.modifyWikiText_FR(sText, true, TextViewerActivity.appprop.sAppLanguage);
            }
        } else if (language.equals("de")) {
            textBack = this.wikitextfunctions.modifyWikiText(sText, false);
        } else if (language.equals("es")) {
            textBack = this.wikitextfunctions.modifyWikiText_ES(sText, false);
        } else if (language.equals("fr")) {
            textBack = WikiTextFunctions.modifyWikiText_FR(sText, false, TextViewerActivity.appprop.sAppLanguage);
        } else if (language.equals("en")) {
            textBack = this.wikitextfunctions.modifyWikiText_EN(sText, false);
        } else {
            textBack = WikiTextFunctions.modifyWikiText_FR(sText, false, TextViewerActivity.appprop.sAppLanguage);
        }
        return textBack;
    }

    /**
     * Looks up the section title for one sort order, ignoring any "#anchor" in the id, and returns
     * "" when no row matches. The title is then cleaned: entity replacement, removeText2 with
     * template and escaped-tag markers, and finally removal of empty span tags in both escaped
     * forms.
     */
    public String get_sectionTitle(String sWikiID, Integer ISortOrder) {
        String sSQL;
        String sSection = "";
        String sWikiStringforSQL = sWikiID;
        if (sWikiID.contains("#")) {
            String sWikiid_ohne_Sektion = sWikiID.substring(0,
                    sWikiID.indexOf("#"));
            sWikiStringforSQL = sWikiid_ohne_Sektion;
            sWikiID.substring(sWikiID.indexOf("#") + 1,
                    sWikiID.length());
        }
        sSQL = "select section from wikitexts where wikiid='"
                + sWikiStringforSQL.replace("'", "''") + "' and sortorder="
                + ISortOrder + ";";

        Cursor cursor = historydbConnection.rawQuery(sSQL, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sSection = cursor.getString(0);
            }
            cursor.close();
        }
        sSection = HtmlManipulator.replaceHtmlEntities(sSection);
        sSection = WikiTextFunctions.removeText2(sSection, "({{", "", "}})");
        sSection = WikiTextFunctions.removeText2(sSection, "{{", "", "}}");
        sSection = WikiTextFunctions.removeText2(sSection, "&amp;lt;", "", "&amp;gt;");
        return sSection.replace("&amp;lt;span&amp;gt;&amp;lt;/span&amp;gt;", "").replace("&lt;span&gt;&lt;/span&gt;", "");
    }

    /**
     * Returns the sort orders of the sections to navigate. An id with "#anchor" yields only the
     * first row whose wikianchor matches; the section-name query runs only if that first query
     * throws. Without an anchor, language-specific sections are excluded, rows contained in
     * earlier text are skipped, level-0 rows are kept, and the first row after one is kept and
     * sets the level followed afterwards. Example: levels 0, 2, 3, 2, 3 keep rows 1, 2 and 4.
     */
    public ArrayList<Integer> getSortorders_new(String sWikiID) {
        Cursor cursor;
        String sSQL = "";
        String sAusgeschlosseneSektionen = "";
        if (this.sLang.equals("en")) {
            sAusgeschlosseneSektionen = "'Notes','References','External links','Further reading','See also'";
        } else if (this.sLang.equals("es")) {
            sAusgeschlosseneSektionen = "'Enlaces externos','V\u00e9ase tambi\u00e9n','V\u00e9ase Tambi\u00e9n','Bibliograf\u00eda','Notas','Referencias'";
        } else if (this.sLang.equals("fr")) {
            sAusgeschlosseneSektionen = "'Source','Notes et r\u00e9f\u00e9rences','Annexes'";
        }
        ArrayList<Integer> alSortorders = new ArrayList<Integer>();

        int iOldLevel = -1;
        boolean bdirekteinstieg = false;
        if (sWikiID.contains("#")) {
            String sWikiid_ohne_Sektion = sWikiID.substring(0,
                    sWikiID.indexOf("#"));
            String sSektion = sWikiID.substring(sWikiID.indexOf("#") + 1, sWikiID
                    .length());
            try {
                String sSQL1 = new StringBuilder()
                        .append("select sortorder,level,wikitext from wikitexts where wikiid='")
                        .append(sWikiid_ohne_Sektion.replace("'", "''"))
                        .append("' and wikianchor='").append(sSektion.replace("'", "''"))
                        .append("' order by sortorder asc ;").toString();
                cursor = historydbConnection.rawQuery(sSQL1, null);
            } catch (Exception e) {
                sSQL = new StringBuilder()
                        .append("select sortorder,level,wikitext from wikitexts where wikiid='")
                        .append(sWikiid_ohne_Sektion.replace("'", "''"))
                        .append("' and section='").append(sSektion.replace("'", "''"))
                        .append("' order by sortorder asc ;").toString();
                cursor = historydbConnection.rawQuery(sSQL, null);
            }
            bdirekteinstieg = true;
        } else {
            sSQL = new StringBuilder()
                    .append("select sortorder,level,wikitext from wikitexts where wikiid='")
                    .append(sWikiID.replace("'", "''"))
                    .append("' and section not in(")
                    .append(sAusgeschlosseneSektionen)
                    .append(") order by sortorder asc ;").toString();
            cursor = historydbConnection.rawQuery(sSQL, null);
        }
        ArrayList<String> alTexte = new ArrayList<String>();
        if (cursor != null) {
            cursor.moveToFirst();
            if (bdirekteinstieg) {
                if (!cursor.isAfterLast()) {
                    alSortorders.add(Integer.valueOf(cursor.getInt(0)));
                }
            } else {
                while (!cursor.isAfterLast()) {
                    int iActualSortorder = cursor.getInt(0);
                    int iActualLevel = cursor.getInt(1);
                    String sText = cursor.getString(2);
                    boolean bgibt_es_schon = false;
                    for (int i = 0; i < alTexte.size() && !bgibt_es_schon; i++) {
                        // Duplicate detection is substring containment, so a section whose text
                        // also appears inside an earlier section is skipped.
                        if (alTexte.get(i).contains(sText)) {
                            bgibt_es_schon = true;
                        }
                    }
                    if (!bgibt_es_schon) {
                        alTexte.add(sText);
                        if (iActualLevel == 0) {
                            alSortorders.add(Integer.valueOf(iActualSortorder));
                            iOldLevel = iActualLevel;
                        } else if (iOldLevel == 0) {
                            alSortorders.add(Integer.valueOf(iActualSortorder));
                            iOldLevel = iActualLevel;
                        } else if (iOldLevel == iActualLevel) {
                            alSortorders.add(Integer.valueOf(iActualSortorder));
                        }
                    }
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        return alSortorders;
    }

    /**
     * Removes every non-greedy "==...==" match, then all remaining "=", line feeds and occurrences
     * of the section name. Whatever is left is passed through remove_meta_strings with freshly
     * initialised templates. Example: "==History==\nText" with section "History" becomes "Text"
     * before the meta-string step.
     */
    public String ramschweg(String sAktuellerText, String sSectionName) {
        // removes all ==...== headings
        Pattern p = Pattern.compile("==(.*?)==");
        Matcher m = p.matcher(sAktuellerText);
        // The matcher works on the original string while the copy is being shortened, so every
        // match found is removed from the current text.
        while (m.find()) {
            String sTeilString = m.group(0);
            sAktuellerText = sAktuellerText.replace(sTeilString, "");
        }

        sAktuellerText = sAktuellerText.replace("=", "");
        sAktuellerText = sAktuellerText.replace("\n", "");
        sAktuellerText = sAktuellerText.replace(sSectionName, "");
        if (!sAktuellerText.equals("")) {
            WikiTemplates wikitemplates = new WikiTemplates();
            wikitemplates.init();
            String sTextString = WikiTextFunctions.remove_meta_strings(sAktuellerText, true, wikitemplates, TextViewerActivity.appprop.sAppLanguage);
            sAktuellerText = sTextString;
        }
        return sAktuellerText;
    }

    /**
     * Resolves a string resource by name. An unknown name gives id 0, and getString then throws;
     * the catch turns that into a "String not found" message, so this method does not throw.
     */
    String getStringResourceByName(String aString) {
        String sReturn;
        try {
            int resId = getResources().getIdentifier(aString, "string", getPackageName());
            sReturn = getString(resId);
        } catch (Exception e) {
            sReturn = "String not found for'" + aString + "'";
        }
        return sReturn;
    }

    /**
     * Adds a single search entry whose label comes from the resource for the app language.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        String sText = getStringResourceByName("sucheintextview_" + TextViewerActivity.appprop.getsAppLanguage());
        menu.add(0, SEARCH_MENU_ID, 0, sText);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Returns true for every item, including ones that are not handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SEARCH_MENU_ID:
                search();
                break;
        }
        return true;
    }

    /**
     * Builds the find bar once inside the "layoutId" container: a next button, a close button and
     * a text field. Enter runs findAll for the typed text. It then looks up a setFindIsUp method
     * on WebView twice by reflection, once among the declared methods and once as a public method,
     * and invokes it with true. Failures are ignored. The English labels are replaced by the
     * language labels; a missing language resource yields the not-found message rather than the
     * English one.
     */
    public void search() {
        if (!this.btestsearchactiv) {
            String ssearch_next = getStringResourceByName("searchnext_en");
            String ssearch_close = getStringResourceByName("searchclose_en");
            String ssearch_search = getStringResourceByName("search_search_en");
            try {
                ssearch_next = getStringResourceByName("searchnext_" + TextViewerActivity.appprop.getsAppLanguage());
                ssearch_close = getStringResourceByName("searchclose_" + TextViewerActivity.appprop.getsAppLanguage());
                ssearch_search = getStringResourceByName("search_search_" + TextViewerActivity.appprop.getsAppLanguage());
            } catch (Exception e) {
            }
            this.container = (LinearLayout) findViewById(getResources().getIdentifier("layoutId", "id", getPackageName()));

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(3, Color.GRAY);
            drawable.setColor(Color.LTGRAY);

            this.nextButton = new Button(this);
            this.nextButton.setText(ssearch_next);
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // findNext(true) moves to the next match after the current one.
                    TextViewerActivity.this.wv.findNext(true);
                }
            });
            this.nextButton.setBackgroundColor(Color.LTGRAY);
            this.nextButton.setTextColor(Color.BLACK);
            this.nextButton.setBackgroundDrawable(drawable);
            this.nextButton.setLineSpacing(-4.0f, 1.0f);
            this.nextButton.setPadding(5, 1, 5, 1);

            this.container.addView(this.nextButton);
            this.closeButton = new Button(this);
            this.closeButton.setText(ssearch_close);

            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears the flag and empties the container, so the next search() builds a
                    // fresh bar.
                    TextViewerActivity.this.btestsearchactiv = false;
                    TextViewerActivity.this.container.removeAllViews();
                }
            });

            this.closeButton.setBackgroundColor(Color.LTGRAY);
            this.closeButton.setTextColor(Color.BLACK);
            this.closeButton.setBackgroundDrawable(drawable);
            this.closeButton.setLineSpacing(-4.0f, 1.0f);
            this.closeButton.setPadding(5, 1, 5, 1);

            this.container.addView(this.closeButton);

            this.findBox = new EditText(this);
            this.findBox.setTextColor(Color.BLACK);
            this.findBox.setHintTextColor(Color.LTGRAY);
            this.findBox.setMinEms(30);
            this.findBox.setSingleLine(true);
            this.findBox.setHint(ssearch_search);

            this.findBox.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Action 0 is ACTION_DOWN and key code 66 is KEYCODE_ENTER.
                    if (event.getAction() == 0 && keyCode == 66) {
                        TextViewerActivity.this.wv.findAll(TextViewerActivity.this.findBox.getText().toString());
                        try {
                            for (Method m : WebView.class.getDeclaredMethods()) {
                                if (m.getName().equals("setFindIsUp")) {
                                    m.setAccessible(true);
                                    m.invoke(TextViewerActivity.this.wv, new Object[]{Boolean.valueOf(true)});
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            Method m = WebView.class.getMethod("setFindIsUp", new Class[]{Boolean.TYPE});
                            m.invoke(TextViewerActivity.this.wv, new Object[]{Boolean.valueOf(true)});
                        } catch (Exception e2) {
                        }
                    }
                    // Returning false lets the EditText still process the key.
                    return false;
                }

            });
            this.container.addView(this.findBox);
        }
        // Set whether or not the bar was just built, so repeated calls never add a second bar.
        this.btestsearchactiv = true;
    }

    /**
     * Opens BookmarkActivity with request code 1, passing the article, date, scroll offset and
     * section as strings. Its result comes back through onActivityResult.
     */
    public void addBookmark(String sActualWikiid, String sActualTitle,
                            String sActualDate, String sType, int iPosition, int iSection,
                            String sMonth, String sYear) {
        Intent myBookmarksIntent = new Intent(this, BookmarkActivity.class);
        myBookmarksIntent.putExtra("wikiid", sActualWikiid);
        myBookmarksIntent.putExtra("titel", sActualTitle);
        myBookmarksIntent.putExtra("date", sActualDate);
        myBookmarksIntent.putExtra("type", sType);
        myBookmarksIntent.putExtra("texttype", this.sTextType);
        myBookmarksIntent.putExtra("position", String.valueOf(iPosition));
        myBookmarksIntent.putExtra("section", String.valueOf(iSection));
        myBookmarksIntent.putExtra("year", sYear);
        myBookmarksIntent.putExtra("month", sMonth);
        startActivityForResult(myBookmarksIntent, 1);
    }

    /**
     * Returns "jumpmap" with the article id as an OK result, to the parent activity when this one
     * is embedded, and then finishes.
     */
    public void showonmap(String sActualWikiid) {
        Intent data = new Intent();
        data.putExtra("function", "jumpmap");
        data.putExtra("wikiid", sActualWikiid);
        if (getParent() == null) {
            setResult(-1, data);
        } else {
            getParent().setResult(-1, data);
        }
        finish();
    }

    public String removeUnwantedChars(String value) {
        return value.replace("_", " ");
    }

    /**
     * Label for the previous button. It is empty with at most one section or at section 0, and the
     * intro string when the previous section is 0. Otherwise it is the preceding section name with
     * underscores turned into spaces. Example: at section 3 it shows the name of section 2.
     */
    public String getPreviousButtonName(WikiText wikitext) {
        int actualSelectedSection = wikitext.getSelectedSection();
        if (wikitext.getWikisections().size() <= 1) {
            return "";
        } else if (actualSelectedSection == 0) {
            return "";
        } else if (actualSelectedSection - 1 == 0) {
            final String textEinleitung = getStringResourceByName("einleitung_" + TextViewerActivity.appprop.getsAppLanguage());
            return removeUnwantedChars(textEinleitung);
        } else {
            String sectionName = wikitext.getSectionName(actualSelectedSection - 1);
            sectionName = removeUnwantedChars(sectionName);
            return sectionName;
        }

    }

    /**
     * Label for the next button. It is empty with at most one section or at the last section;
     * otherwise it is the following section name. Example: 4 sections at index 2 give the name of
     * section 3.
     */
    public String getNextButtonName(WikiText wikitext) {
        int actualSelectedSection = wikitext.getSelectedSection();
        int anzahlSections = wikitext.getWikisections().size();
        if (anzahlSections <= 1) {
            return "";
        } else if (actualSelectedSection == anzahlSections - 1) {
            return "";
        } else {
            String sectionName = wikitext.getSectionName(actualSelectedSection + 1);
            sectionName = removeUnwantedChars(sectionName);
            return sectionName;
        }
    }

    public void showTextforEvent(String wikiid) {
        showTextforEvent(wikiid, 0);
    }

    /**
     * Shows a progress dialog. For a new article it first runs setEventProps on the calling
     * thread, then loads or reuses the WikiText on a background thread. The page is the meta tag,
     * the lead image and the requested section's text. With no sections, the whole page becomes
     * the "text not available" message, without the meta tag or image. OLD_WIKITAGS text is
     * converted by modifyWikiText before links are rendered. Returns true on every path.
     */
    public boolean showTextforEvent(final String wikiid, final int sectionNumber) {
        progressBar = ProgressDialog.show(this, "", "Loading...");
        if (wikitext == null || !wikitext.getWikiid().equals(wikiid)){
            setEventProps(wikiid);
        }
        Thread loadingThread = new Thread() {
            public void run() {
                // The wikitext field is read and written here on the loading thread, while the
                // button handlers read it on the main thread.
                if (wikitext != null && wikitext.getWikiid().equals(wikiid)){
                    wikitext.setSelectedSection(sectionNumber);
                } else {
                    wikitext = loadWikiTexts(wikiid);
                    if (sectionNumber > 0){
                        wikitext.setSelectedSection(sectionNumber);
                    }
                }
                TextViewerActivity.sHTML = "";
                TextViewerActivity.sHTML = getMetaTag();
                TextViewerActivity.sHTML = TextViewerActivity.sHTML + getFirstPictureasHtml(wikiid, TextType.EVENTTEXT);

                String buttonpreviousText = "";
                String buttonNextText = "";
                if (wikitext != null && wikitext.getWikisections().size() > 0){
                    // The text is taken by the requested index, so sectionNumber must be within
                    // the section list.
                    TextViewerActivity.sHTML = TextViewerActivity.sHTML + wikitext.getSection(sectionNumber).getWikitext();
                    buttonpreviousText = getPreviousButtonName(wikitext);
                    buttonNextText = getNextButtonName(wikitext);
                } else {
                    final String sMessage = getStringResourceByName("textnichtda_" + TextViewerActivity.appprop.getsAppLanguage());
                    TextViewerActivity.sHTML = sMessage;
                }

                if (wikitext.getTextType().equals(WikiTextType.OLD_WIKITAGS)){
                  modifyWikiSections(wikitext);
                    // Labels are recomputed after the names are cleaned, so the buttons show the
                    // cleaned names.
                    buttonpreviousText = getPreviousButtonName(wikitext);
                    buttonNextText = getNextButtonName(wikitext);
                    sHTML = modifyWikiText(wikiid, sHTML, TextType.EVENTTEXT, sLang);
                    sHTML = generatePictures(sHTML);

                } else{
                    sHTML = generatePictures(sHTML);
                }

                refreshTextViewer(buttonpreviousText, buttonNextText);
            }
        };

        loadingThread.start();

        return true;
    }

    /**
     * Replaces the escaped non-breaking-space sequence with a plain space in every section name.
     */
    public void modifyWikiSections(WikiText wikitext) {
       for (int i = 0; i < wikitext.sectionSize();i++){
        String sectionName = wikitext.getWikisections().get(i).getSectionName().replace("&amp;amp;nbsp;", " ");
           wikitext.getWikisections().get(i).setSectionName(sectionName);
       }
    }

    /**
     * Can be called from any thread. The bundle keys "vorher" and "nachher" must match the ones
     * ShowHTMLinWebview reads.
     */
    public void refreshTextViewer(String buttonprevious, String bittonNext) {
        Message mymessage = new Message();
        Bundle resBundle = new Bundle();
        resBundle.putString("vorher", buttonprevious);
        resBundle.putString("nachher", bittonNext);
        mymessage.setData(resBundle);
        ShowHTMLinWebview.sendMessage(mymessage);
    }

    /**
     * Loads the title, computed year, month and day, plus latitude and longitude when maps are
     * enabled, and sets the text type to "1". Month or day 0 become "". Coordinates of 0 or 99999
     * become "". When no row matches, these fields keep their previous values. With maps enabled,
     * the map button is shown only when both coordinates are set.
     */
    public void setEventProps(String sWikiID) {
        this.sWikiID = sWikiID;
        boolean bwithmaps = TextViewerActivity.appprop.isBwithmaps();
        String sYearcalc = " (year-(rowid/5)+(rowid/2)) ";
        String sSQL;
        if (bwithmaps) {
            sSQL = "select title," + sYearcalc + " year,month,day,lat,long from historyevents where wikiid='" + sWikiID.replace("'", "''") + "'";
        } else {
            sSQL = "select title," + sYearcalc + " year,month,day from historyevents where wikiid='" + sWikiID.replace("'", "''") + "'";

        }
        MainActivityHelperClass.connectReader();
        Cursor cursor = historydbConnection.rawQuery(sSQL, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                this.sTextType = "1";
                this.sTitle = cursor.getString(0);
                int iYear = cursor.getInt(1);
                int iMonth = cursor.getInt(2);
                int iDay = cursor.getInt(3);
                if (bwithmaps) {
                    float poslat = cursor.getFloat(4);
                    float poslong = cursor.getFloat(5);
                    if (poslat == 0.0f || poslat == 99999.0f) {
                        this.sLat = "";
                    } else {
                        this.sLat = String.valueOf(poslat);
                    }
                    if (poslong == 0.0f || poslong == 99999.0f) {
                        this.sLong = "";
                    } else {
                        this.sLong = String.valueOf(poslong);
                    }
                }
                this.sYear = String.valueOf(iYear);
                if (iMonth != 0) {
                    this.sMonth = String.valueOf(iMonth);
                } else {
                    this.sMonth = "";
                }
                if (iDay != 0) {
                    this.sDay = String.valueOf(iDay);
                } else {
                    this.sDay = "";
                }
            }
        }
        cursor.close();
        if (TextViewerActivity.appprop.isBwithmaps()) {
            if (this.sLong.equals("") || this.sLat.equals("")) {
                this.imgbuttonworldmap.setVisibility(View.GONE);
            } else {
                this.imgbuttonworldmap.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Converts the horizontal dpi to pixels per centimetre with rounding. Example: 320 dpi ×
     * 0.3937 = 125.98, and adding 0.5 then truncating gives 126.
     */
    public int getpixelperCM() {
        float fpixelperinch = getPixelsperInch();
        float finchpercm = 0.39370078f;
        int iPixelperCm = (int) ((finchpercm * fpixelperinch) + 0.5d);
        return iPixelperCm;
    }

    public float getPixelsperInch() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float fpixelperinch = dm.xdpi;
        return fpixelperinch;
    }

    /**
     * Raises the toolbar to at least 0.65 cm. At 126 px/cm that is 81 px, since 81.9 is truncated.
     * A WRAP_CONTENT (-2) or MATCH_PARENT (-1) height is below any positive minimum, so it becomes
     * the fixed pixel height. The layout pass that requestLayout triggers calls this again, but
     * the height then equals the minimum, so it does not loop.
     */
    public void setToolbarHeight() {
        int iactualHeight = this.linearLayout.getLayoutParams().height;
        Log.v("DEBUG TEXTVIEWER", "Toolbar Height iactualHeight : " + iactualHeight);
        float fMinimalHeightinCM = 0.65f;
        int iMinimalHeightinPixel = (int) (((float) getpixelperCM()) * fMinimalHeightinCM);
        Log.v("DEBUG TEXTVIEWER", "Toolbar Height iMinimalHeightinPixel : " + iMinimalHeightinPixel);
        if (iMinimalHeightinPixel > iactualHeight) {
            this.linearLayout.getLayoutParams().height = iMinimalHeightinPixel;
            this.linearLayout.requestLayout();
        }
    }

    /**
     * Pushes the current article, section and scroll offset onto the shared access history. The
     * section comes from the loaded WikiText when present, otherwise from sectionNumber. The back
     * key in onKeyDown pops this entry.
     */
    public void bookmarkactualtext() {
        Bookmark bookmark = new Bookmark();
        bookmark.sWikiid = this.sWikiID;
        bookmark.sSection = String.valueOf(this.wikitext != null ? this.wikitext.getSelectedSection() : this.sectionNumber);
        bookmark.sTextPosition = String.valueOf(this.wv.getScrollY());
        bookmark.sTextType = this.sTextType;
        bookmark.sType = "textbookmark";
        TextViewerActivity.appprop.alAccessHistory.add(bookmark);
    }

    /**
     * Pops the newest access-history entry, and does nothing when the history is empty.
     */
    public void removelastbokmark() {
        if (TextViewerActivity.appprop.alAccessHistory.size() > 0) {
            TextViewerActivity.appprop.alAccessHistory.remove(TextViewerActivity.appprop.alAccessHistory
                    .size() - 1);
        }
    }

    /**
     * Fetches one section's raw content through the Wikipedia API for the given language and
     * returns the response lines joined without line breaks. URL or read errors are printed and
     * leave the text collected so far, which is "" if nothing was read. It uses blocking network
     * I/O, and Android forbids network I/O on the main thread.
     */
    public String getTextfromWikiOnline(String sWiki, int iSection, String sLanguage) {
        String sWikiurl = sLanguage + ".wikipedia.org";
        String sURL = "http://" + sWikiurl + "/w/api.php?action=query&prop=revisions&rvlimit=1&titles=" + sWiki + "&rvprop=content&rvsection=" + iSection;
        String sText = "";
        try {
            URL url = new URL(sURL);
            InputStream urlinstr = url.openStream();
            try {
                InputStreamReader isr = new InputStreamReader(urlinstr, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                for (String zeile = br.readLine(); zeile != null; zeile = br.readLine()) {
                    sText = sText + zeile;
                }
                br.close();
            } finally {
                urlinstr.close();
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sText;
    }

    /**
     * Returns the first wikiurl found for the id in historyevents or historyphases, merged by a
     * union, or "" when neither table has a row.
     */
    public String getwikireference(String sWikiid) {
        String sSQL = "";
        String sWikiurl = "";
        TextViewerActivity.appprop.isBwithmaps();
        sSQL = sSQL + "select distinct wikiurl from ";
        sSQL = sSQL + "( ";
        sSQL = sSQL + "select wikiurl from historyevents where wikiid='" + sWikiid.replace("'", "''") + "' ";
        sSQL = sSQL + "union  ";
        sSQL = sSQL + "select wikiurl from historyphases where wikiid='" + sWikiid.replace("'", "''") + "' ";
        sSQL = sSQL + ") ";
        Cursor cursor = historydbConnection.rawQuery(sSQL, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                sWikiurl = cursor.getString(0);
            }
        }
        cursor.close();
        return sWikiurl;
    }

    /**
     * Returns "" for German. For every other language it returns the same English attribution
     * HTML, linking to the article on that language's Wikipedia and to the CC BY-SA 3.0 licence.
     */
    public String create_Creative_Commons_Meldung(String sWiki, String sLang) {
        String sReturn = "";
        String sWikiurl = getwikireference(sWiki);
        if (!sLang.equals("de")) {
            if (sLang.equals("en")) {
                sReturn = "This article uses material from the Wikipedia article <a ";
                sReturn = sReturn + "href=\"http://" + sLang + ".wikipedia.org/wiki/" + sWikiurl + "\">\"" + sWiki + "\"</a>,";
                sReturn = sReturn + "which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons Attribution-Share-Alike License 3.0</a>";
            } else {
                sReturn = "This article uses material from the Wikipedia article <a ";
                sReturn = sReturn + "href=\"http://" + sLang + ".wikipedia.org/wiki/" + sWikiurl + "\">\"" + sWiki + "\"</a>,";
                sReturn = sReturn + "which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons Attribution-Share-Alike License 3.0</a>";
            }
        }
        return sReturn;
    }

    /**
     * Maps the text-size option to a WebView text size and a thumbnail size: 0 and 1 give 120, 3
     * gives 150, 4 gives 180 and 5 gives 200. Example: option 4 sets LARGER and 180 px thumbnails.
     * Option 2 and other values change neither setting, so the static thumbnail size keeps its
     * last value.
     */
    public void setWebViewProps(int textSize,
                                WebSettings webSettings) {
        if (textSize == 0) {
            webSettings.setTextSize(TextSize.SMALLEST);
            iImageGroesseintext = 120;
        }
        if (textSize == 1) {
            webSettings.setTextSize(TextSize.SMALLER);
            iImageGroesseintext = 120;
        }
        if (textSize == 3) {
            webSettings.setTextSize(TextSize.NORMAL);
            iImageGroesseintext = 150;
        }
        if (textSize == 4) {
            webSettings.setTextSize(TextSize.LARGER);
            iImageGroesseintext = 180;
        }
        if (textSize == 5) {
            webSettings.setTextSize(TextSize.LARGEST);
            iImageGroesseintext = 200;
        }
    }

    /**
     * Sizes the navigation buttons to a third of the screen width minus 5 px, and caps the image
     * buttons at a third of that minus 5. Example: a width of 1080 gives 355 px buttons and a 115
     * px maximum for the image buttons. Button text is 15 sp on screens under 7 inches and 18 sp
     * otherwise.
     */
    private void setButtonProps() {
        final double inches = Layouts.getScreenInches();
        this.bvorher.setWidth((this.screenWidth / 3) - 5);
        this.bnachher.setWidth((this.screenWidth / 3) - 5);
        this.bnachher.setLineSpacing(-4.0f, 1.0f);
        this.bvorher.setLineSpacing(-4.0f, 1.0f);
        this.bnachher.setTypeface(null, Typeface.BOLD);
        this.bvorher.setTypeface(null, Typeface.BOLD);
        int textSize = 18;
        if (inches < 7.0) textSize = 15;
        this.bnachher.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        this.bvorher.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        this.bnachher.setPadding(5, 1, 5, 1);
        this.bvorher.setPadding(5, 1, 5, 1);
        this.imgbuttonbookmark.setMaxWidth((this.screenWidth / 3) / 3 - 5);
        this.imgbuttonworldmap.setMaxWidth((this.screenWidth / 3) / 3 - 5);
        this.imgbuttontextsearch.setMaxWidth((this.screenWidth / 3) / 3 - 5);
        this.imgbuttontimeline.setMaxWidth((this.screenWidth / 3) / 3 - 5);
    }

    /**
     * Returns the section names that loadWikiTexts skips, lowercased and with underscores to match
     * its normalisation. Only Italian has entries; every other language gets an empty list.
     */
    private List<String> getExcludeSections(String language) {
        List<String> excludeSections = new ArrayList<>();
        if (language.equals("it")) {
            excludeSections.add("Altri_progetti".toLowerCase());
            excludeSections.add("iconografia".toLowerCase());
            excludeSections.add("Voci_correlate".toLowerCase());
            excludeSections.add("Collegamenti_esterni".toLowerCase());
            excludeSections.add("Bibliografia".toLowerCase());
            excludeSections.add("Onorificenze".toLowerCase());
        }
        return excludeSections;
    }
}
