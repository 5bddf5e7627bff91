/*
 * Builds and shows an Android dialog that summarises a pending download, showing sizes, space
 * needs and free space as an HTML bullet list in a WebView, with texts looked up by key plus the
 * app language. The constructor sets the layout, then binds the views and listeners, then fills in
 * the content; binding must come first because the content is written into those views. Start
 * passes the info's update operations to the post-process callback and dismisses the dialog.
 * Cancel only notifies the callback. The start button is hidden when the space check fails.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

public class UpdateDialog extends Dialog {
    private IDownloadDialogPostProcess idownloadDialogPostProcess;
    private DownloadInfo downloadInfo;
    private AppProperties appProperties;
    private Button buttonDownloadStart;
    private Button buttonDownloadCancel;
    private WebView webview_updatetext;
    private TextView textViewPreface;
    private TextView textTitle;
    private final float spaceNeededAfterInstallation;
    private final float spaceNeededDuringInstallation;
    private final String colorRed;
    private Context context;


    public UpdateDialog(Context context, IDownloadDialogPostProcess idownloads, AppProperties appProperties, DownloadInfo downloadInfo) {
        super(context);
        this.context = context;
        this.idownloadDialogPostProcess = idownloads;
        this.appProperties = appProperties;
        this.downloadInfo = downloadInfo;

        // The layout must be set before the view lookups made in assignControls, or the lookups
        // find nothing.
        this.setContentView(R.layout.updatedialog);
        spaceNeededAfterInstallation = downloadInfo.getSpaceNeededAfterInstallation();
        spaceNeededDuringInstallation = downloadInfo.getSpaceNeededDuringInstallation();
        // Color.RED is 0xFFFF0000, whose hex string "ffff0000" loses its alpha pair to give
        // "#ff0000" for HTML.
        colorRed = "#" + Integer.toHexString(Color.RED).substring(2);

        assignControls(this.downloadInfo);
        assignContent();
    }


    private void assignContent() {
        // A null base URL is passed, and the generated list is the whole page.
        webview_updatetext.loadDataWithBaseURL(null, getUpdateHtml(downloadInfo), "text/html", "utf-8", "");
        // The title comes from the updatedata key, whatever the download type.
        String sTl = MainActivityHelperClass.getStringResourceByName("updatedata" + "_" + appProperties.getAppLanguage());
        textTitle.setText(sTl);
        textViewPreface.setText(getQuestion(downloadInfo.getDownloadType()));
        buttonDownloadCancel.setText(MainActivityHelperClass.getStringResourceByName("cancel" + "_" + appProperties.getAppLanguage()));
        buttonDownloadStart.setText(MainActivityHelperClass.getStringResourceByName("buttondownload" + "_" + appProperties.getAppLanguage()));
    }


    private void assignControls(DownloadInfo info1) {
        // A ColorDrawable of 0 makes the window background fully transparent.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        webview_updatetext = findViewById(R.id.webview_updatetext);
        buttonDownloadStart = findViewById(R.id.button_download_start);
        buttonDownloadCancel = findViewById(R.id.button_download_cancel);
        textViewPreface = findViewById(R.id.textview_download_main_text);
        textTitle = findViewById(R.id.textview_download_title);

        // Unlike start, this listener does not dismiss the dialog itself.
        buttonDownloadCancel.setOnClickListener(v -> idownloadDialogPostProcess.downloadDialogPostProcessCancel());

        buttonDownloadStart.setOnClickListener((View v) -> {
            idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(info1.getUpdateOperations());
            this.dismiss();

        });

        // INVISIBLE hides the button but keeps its place in the layout; cancel stays usable.
        if (SpaceChecker.notEnoughSpaceOnDevice(info1))
            buttonDownloadStart.setVisibility(View.INVISIBLE);
    }


    /**
     * The colour style goes on both the li and the span, so the bullet mark and the text share the
     * colour; for example ("x", "#000000", false) gives an li and span styled with #000000 around
     * x.
     */
    private String createBulletPoint(String text, String color, boolean bold) {
        String style = "style=\"color: " + color + ";\"";
        StringBuilder s = new StringBuilder();
        s.append("<li " + style + ">");
        s.append("<span " + style + ">");
        if (bold) s.append("<b>");
        s.append(text);
        if (bold) s.append("</b>");
        s.append("</span>");
        s.append("</li>\n");
        return s.toString();
    }


    private void fakeData() {
        downloadInfo = new DownloadInfo(Collections.emptyList(), DownloadType.UPDATE, 1000, 700, 20, 13000);
    }

    /**
     * CONTINUI_DOWNLOAD and UPDATE have their own question keys; every other type falls through to
     * the transfer question.
     */
    private String getQuestion(DownloadType downloadType) {
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
            return getStringResourceByName("frageresume" + "_" + appProperties.getAppLanguage());
        } else if (downloadType == DownloadType.UPDATE) {
            return getStringResourceByName("frageupdate" + "_" + appProperties.getAppLanguage());
        } else {
            return getStringResourceByName("fragetransfer" + "_" + appProperties.getAppLanguage());
        }
    }

    private String getTitle(DownloadType downloadType) {
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
            return getStringResourceByName("t3" + "_" + appProperties.getAppLanguage());
        } else if (downloadType == DownloadType.UPDATE) {
            return getStringResourceByName("t1" + "_" + appProperties.getAppLanguage());
        } else {
            return getStringResourceByName("t2" + "_" + appProperties.getAppLanguage());
        }
    }

    /**
     * Creates the html list with download size and space information.
     */
    private String getUpdateHtml(DownloadInfo downloadInfo) {
        int freeSpace = downloadInfo.getFreeSpace();
        int spaceNeededDuringInstallation = downloadInfo.getSpaceNeededDuringInstallation();
        int spaceNeededAfterInstallation = downloadInfo.getSpaceNeededAfterInstallation();
        int downloadSize = downloadInfo.getDownloadSize();

        String colorGreen = "#" + Integer.toHexString(Color.GREEN).substring(2);
        String colorRed = "#" + Integer.toHexString(Color.RED).substring(2);
        String colorBlack = "#" + Integer.toHexString(Color.BLACK).substring(2);

        StringBuilder strbu = new StringBuilder();
        // The warning paragraph is added first and uses the red field, which holds the same value
        // as the local colorRed.
        if (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo)) {
            String style = "style=\"color: " + this.colorRed + ";\"";
            strbu.append("<p>" + "<div " + style + ">" + "not enough space on device" + "</div>" + "</p>");
        }

        String sUpdateSizeTitle = translateText("updatesizetitle");
        String sSpaceneededafter = translateText("spaceneededafter");
        // This branch adds the during-installation line in red; the after line is red only when
        // free space is below that need too, and free space is shown in red.
        if (freeSpace < spaceNeededDuringInstallation) {
            String sneededinstallation = translateText("spaceneededinstallation") + " " + spaceNeededDuringInstallation + " " + "MB";
            strbu.append(createBulletPoint(sneededinstallation, colorRed, false));
            if (freeSpace < spaceNeededAfterInstallation) {
                String sspaceneeded = sSpaceneededafter + " " + spaceNeededAfterInstallation + " " + "MB";
                strbu.append(createBulletPoint(sspaceneeded, colorRed, false));
            } else {
                String sspaceneeded = sSpaceneededafter + " " + spaceNeededAfterInstallation + " " + "MB";
                strbu.append(createBulletPoint(sspaceneeded, colorBlack, false));
            }
            String sdownload = sUpdateSizeTitle + " " + downloadSize + " " + "MB";
            strbu.append(createBulletPoint(sdownload, colorBlack, false));
            String sfreespace = translateText("freespace") + " " + freeSpace + " " + "MB";
            strbu.append(createBulletPoint(sfreespace, colorRed, false));
        } else {
            // When free space covers the during-installation need, the during line is left out and
            // every line is black.
            String sdownload = sUpdateSizeTitle + " " + downloadSize + " " + "MB";
            strbu.append(createBulletPoint(sdownload, colorBlack, false));
            String sspaceneeded = sSpaceneededafter + " " + spaceNeededAfterInstallation + " " + "MB";
            strbu.append(createBulletPoint(sspaceneeded, colorBlack, false));
            String sfreespace = translateText("freespace") + " " + freeSpace + " " + "MB";
            strbu.append(createBulletPoint(sfreespace, colorBlack, false));
        }
        // The stable-internet hint is always the last bullet.
        String sstableinternet = translateText("stableinternet");
        strbu.append(createBulletPoint(sstableinternet, colorBlack, false));
        // Everything built above, warning paragraph included, is wrapped in a single ul element.
        StringBuilder strb = new StringBuilder();
        strb.append("<ul>\n");
        strb.append(strbu);
        strb.append("</ul>\n");
        return strb.toString();
    }


    private String surroundText(String text, String surrounds) {
        return surrounds + text + surrounds;
    }

    private String translateText(String id) {
        // Carriage returns are stripped so resource text with Windows line endings shows no stray
        // characters.
        return getStringResourceByName(id + "_" + appProperties.getAppLanguage()).replace("\r", "");
    }

    /**
     * The lookup uses the context this dialog was created with.
     */
    public String getStringResourceByName(String aString) {
        return ResourceHelper.getStringResourceByName(context, aString);
    }
}
