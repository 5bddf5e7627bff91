/*
 * Builds and shows the modal dialog that offers a content download, resume or update, and reports
 * the user's choice back to an IDownloadDialogPostProcess. The constructor inflates the layout,
 * composes an HTML message from the DownloadInfo space figures, then fills the view texts, button
 * labels and language spinner. show() must be called afterwards to build the AlertDialog, wire and
 * colour its buttons, hide the download button when space is short and hide the language picker
 * when it does not apply. The spinner listener and show() share the dialog and initializing
 * fields, so picking a language dismisses the dialog that show() created.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

public class DownloadDialog {


    private String[] mLanguageArray = {};
    View downloadDialogView;
    WebView webView;
    TextView languageLabel;
    private String resumeButtonText = "";
    private String cancelButtonText = "";
    private String downloadButtonText = "";
    Spinner languageSpinner;
    String dialogTitle = "";

    /**
     * Maps each spinner display name to its language code; filled in assignTexts and read by the
     * spinner listener.
     */
    HashMap<String, String> spinnerMap;
    private final List<String> operations;
    String[] spinnerArray;
    /**
     * Assigned only in show(); the spinner listener dismisses it, so a user language pick needs
     * show() to have run.
     */
    AlertDialog dialog;
    /**
     * Set before the listener is attached so the selection made by setSelection in assignTexts is
     * not treated as a user choice.
     */
    boolean initializing;
    Context context;
    private List<String> supportedLanguages;

    public static final String EOL = "\n\r";
    private AppProperties appProperties;

    public DownloadDialog(Context context, String deviceLanguage, List<String> operations, IDownloadDialogPostProcess idownloadDialogPostProcess, DownloadInfo downloadInfo, AppProperties appProperties){
        this.appProperties = appProperties;
        this.initializing = true;
        // Derived from LanguageHelper's device language, not the deviceLanguage argument; the
        // result also decides in show() whether the language picker is visible.
        this.supportedLanguages = supportedLanguages(LanguageHelper.getDeviceLanguage());
        this.context = context;
        this.operations = operations;
        this.idownloadDialogPostProcess = idownloadDialogPostProcess;

        // Must run before assignTexts, which writes into the views this inflates.
        assignResources();

        DownloadType downloadType = downloadInfo.getDownloadType();
        float freeSpace = downloadInfo.getFreeSpace();
        float requiredDuringInstalling = downloadInfo.getSpaceNeededDuringInstallation();
        float requiredAfterInstalling = downloadInfo.getSpaceNeededAfterInstallation();

        String dialogMessage = getUpdateDialogMessage(downloadType,freeSpace,requiredDuringInstalling,requiredAfterInstalling,downloadInfo.getDownloadSize());
        String appLanguage = deviceLanguage;

        // Title and question use appProperties.getAppLanguage(), while assignTexts uses
        // appLanguage for the label and button texts.
        String title = getTitle(downloadInfo.getDownloadType());
        assignTexts(dialogMessage, appLanguage,title);
    }

    private IDownloadDialogPostProcess idownloadDialogPostProcess;

    private String addWords(String text, String color){
        return "<span style=\"color: "+color+";\">"+text+"</span>";
    }

    /**
     * Must be called after dialog.show(), because AlertDialog buttons exist only once the dialog
     * is shown. Only a first download with online mode possible gets a yellow negative and green
     * positive button; everything else is white.
     */
    private void colorButtons(DownloadType downloadType, AlertDialog dialog) {
        if (downloadType!= DownloadType.FIRST_DOWNLOAD || !VersionService.isOnlinePossibleType()) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        } else{
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.YELLOW);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GREEN);

        }
    }

    /**
     * Picks the opening question by download type; for any type other than resume or update it
     * also sets the image extension in appProperties as a side effect.
     */
    private String getQuestion(DownloadType downloadType) {
        String question;
        if (downloadType==DownloadType.CONTINUI_DOWNLOAD) question = getStringResourceByName("frageresume_" + appProperties.getAppLanguage())+"\n\r";
        else if (downloadType== DownloadType.UPDATE)question = getStringResourceByName("frageupdate_" + appProperties.getAppLanguage())+"\n\r";
        else { question = getStringResourceByName("fragetransfer_" + appProperties.getAppLanguage())+"\n\r"; appProperties.setsImageExtension("noch keine");}
        return question;
    }

    private String getTitle(DownloadType downloadType) {
        String title;
        if (downloadType== DownloadType.CONTINUI_DOWNLOAD)title = getStringResourceByName("t3_" + appProperties.getAppLanguage());
        else if (downloadType == DownloadType.UPDATE) title = getStringResourceByName("t1_" + appProperties.getAppLanguage());
        else title = getStringResourceByName("t2_" + appProperties.getAppLanguage());
        return title;
    }

    /**
     * Colours are built from ARGB ints by dropping the alpha byte, e.g. Color.GREEN 0xFF00FF00
     * gives "ff00ff00", then "#00ff00". If free space is below the space needed during
     * installation, that figure is red, the after-installation figure is red or green against free
     * space, and the size is black. Example: free 500, during 800, after 300 shows during red,
     * after green. Otherwise size and after-installation are both green. Free space and the
     * stable-internet note are always appended.
     */
    private String getUpdateContinueMessage(float freeSpace, float requiredDuringInstalling, float requiredAfterInstalling, float updateSize, String sdialogMessage) {
        String colorGreen = "#" + Integer.toHexString(Color.GREEN).substring(2);
        String colorRed = "#" + Integer.toHexString(Color.RED).substring(2);
        String colorBlack = "#" + Integer.toHexString(Color.BLACK).substring(2);

        StringBuilder dialogMessage = new StringBuilder(sdialogMessage);
        String pSize = translateText("updatesizetitle");
        String afterInstallation = translateText("spaceneededafter");

        if (freeSpace<requiredDuringInstalling) {
            dialogMessage.append(line(addWords(translateText("spaceneededinstallation"), colorBlack)+" " + addWords(requiredDuringInstalling + " MB", colorRed)));
            if (freeSpace<requiredAfterInstalling)dialogMessage.append(line(addWords(afterInstallation, colorBlack)+" " + addWords(requiredAfterInstalling + " MB",colorRed)));
            else dialogMessage.append(line(addWords(afterInstallation, colorBlack)+" " + addWords(requiredAfterInstalling + " MB",colorGreen)));
            dialogMessage.append(line(addWords(pSize, colorBlack)+" " + addWords(updateSize + " MB", colorBlack)));
        } else {
            dialogMessage.append(line(addWords(pSize, colorBlack)+" " + addWords(updateSize + " MB",colorGreen)));
            dialogMessage.append(line( addWords(afterInstallation, colorBlack)+" " + addWords(requiredAfterInstalling + " MB",colorGreen)));
        }
        String sFreeSpace = translateText( "freespace");
        dialogMessage.append(line(addWords(sFreeSpace, colorBlack)+" "
                + addWords(freeSpace + " MB",colorGreen)));
        dialogMessage.append(line(addWords(translateText( "stableinternet"), colorBlack)));
        return dialogMessage.toString();
    }

    /**
     * Question first, then the space lines appended after it.
     */
    private String getUpdateDialogMessage(DownloadType downloadType, float freeSpace, float requiredDuringInstalling, float requiredAfterInstalling, float updateSize) {
        String dialogMessage = getQuestion(downloadType);
        dialogMessage = getUpdateContinueMessage(freeSpace,requiredDuringInstalling,requiredAfterInstalling,updateSize,dialogMessage);
        return dialogMessage;
    }

    private boolean isUpdate(DownloadInfo downloadInfo) {
        return downloadInfo.getDownloadType()==DownloadType.UPDATE;
    }

    /**
     * Wraps one message line in a paragraph so each line renders separately in the WebView.
     */
    private String line(String spaceneededinstallation) {
        return "<p>"+spaceneededinstallation+"</p>";
    }

    /**
     * The positive button always starts the download with operations; resume types get a neutral
     * resume button, all others a negative cancel button. The returned constant is the same for
     * every type.
     */
    private int setButtons(DownloadType downloadType, AlertDialog.Builder alertDialogBuilder) {
        alertDialogBuilder.setPositiveButton(downloadButtonText, (dialog, which) -> idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(operations));
        if (downloadType==DownloadType.CONTINUI_DOWNLOAD) {
            alertDialogBuilder.setNeutralButton(resumeButtonText, (dialog, which) -> idownloadDialogPostProcess.downloadDialogPostProcessResume(operations));
        }else {
            alertDialogBuilder.setNegativeButton(cancelButtonText, (dialog, which) -> idownloadDialogPostProcess.downloadDialogPostProcessCancel());
        }

        return AlertDialog.BUTTON_NEUTRAL;
    }

    /**
     * Only the ${S} placeholder is replaced, with the second float; e.g. "need ${S} MB" and 12.5
     * gives "need 12.5 MB".
     */
    private String substituteVariables(String onlinedesc, float freespacereq, float freespace2req) {
        onlinedesc = onlinedesc.replace("${S}", "" + freespace2req);
        return onlinedesc;
    }

    /**
     * Looks up the resource named key_appLanguage and strips carriage returns so they do not
     * appear in the HTML text.
     */
    private String translateText(String s) {
        String text;
        String language;
        language = appProperties.getAppLanguage();
        text = getStringResourceByName(s+"_"+language);
        text = (text.replace("\r", ""));
        return text;
    }

    public void assignResources() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        downloadDialogView = li.inflate(R.layout.downloaddialog, null);

        webView = downloadDialogView.findViewById(R.id.downloaddialogmessage);
        languageLabel= downloadDialogView.findViewById(R.id.chooselanguagelabel);
        languageSpinner = downloadDialogView.findViewById(R.id.languageSpinner);

        // The dialog background colour is set on the WebView so the HTML message area matches the
        // dialog.
        webView.setBackgroundColor(context.getResources().getColor(R.color.dialogbackground));

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Die erste Auswahl stammt von der Initialisierung und wird ignoriert
                if (!initializing) {
                    // spinnerArray and spinnerMap come from assignTexts; the position maps to a
                    // display name, then to its language code.
                    String language = spinnerArray[pos];
                    language = spinnerMap.get(language);
                    idownloadDialogPostProcess.downloadDialogPostChooseLanguage(language);

                    // A language pick closes the dialog; the post-process callback decides what
                    // follows.
                    dialog.dismiss();
                }
                // Cleared on every call, so only the first selection event is skipped.
                initializing = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void assignTexts(String dialogMessageText, String language, String title){
        String label = MainActivityHelperClass.getStringResourceByName("contentlanguage_" + language);
        // Null base URL with HTML mime type renders the composed message markup.
        webView.loadDataWithBaseURL(null, dialogMessageText, "text/html", "utf-8", "");
        languageLabel.setText(label);
        languageLabel.setTextAppearance(context, R.style.largeText);
        cancelButtonText=MainActivityHelperClass.getStringResourceByName("cancel_"+language);
        resumeButtonText=MainActivityHelperClass.getStringResourceByName("antwortresume_"+language);
        downloadButtonText=MainActivityHelperClass.getStringResourceByName("buttondownload_"+language);
        dialogTitle = title;

        // Each array entry has the form display name;language code and only entries whose code is
        // in supportedLanguages are kept. The spinner then preselects the entry whose code equals
        // language, or position 0 if none does.
        mLanguageArray = MainActivityHelperClass.getResourceStringArray(MainActivityHelperClass.getResourceIdArray("languages"));
        int size = mLanguageArray.length;
        // With an empty resource array or no supported languages, no adapter is set and spinnerMap
        // and spinnerArray stay unassigned.
        if (size>0 && supportedLanguages.size()>0) {
            List<String> languageList = Arrays.asList(mLanguageArray);
            spinnerMap = new HashMap<>();
            spinnerArray = new String[supportedLanguages.size()];
            int spinnerPosition = 0;
            int i = 0;
            // Einträge haben die Form "Anzeigename;Sprachcode"
            for (String aLanguageList : languageList) {
                String[] map = aLanguageList.split(";");
                String key = map[0];
                String val = map[1];
                if (supportedLanguages.contains(val)) {
                    spinnerMap.put(key, val);
                    spinnerArray[i] = key;
                    if (val.equals(language)) spinnerPosition = i;
                    i++;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(adapter);
            languageSpinner.setSelection(spinnerPosition);

        }
    }



    /**
     * Resolves a string resource by its name through ResourceHelper using this dialog's context.
     */
    public String getStringResourceByName(String aString) {
        return ResourceHelper.getStringResourceByName(context,aString);
    }


    public void show(DownloadInfo downloadInfo, DownloadType downloadType) {
        boolean isFreeVersion = VersionService.isDemoVersion();
        // True for a first download, false for update and resume.
        boolean isNoUpdate = (downloadType != DownloadType.UPDATE && downloadType !=DownloadType.CONTINUI_DOWNLOAD);

        // The language picker can only appear for a first download in the non-demo version.
        boolean singleLanguage = (!isFreeVersion && isNoUpdate);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        // True only when the space needed after installation is strictly below free space; e.g.
        // needed 300 and free 300 gives false, so the download button is disabled and hidden
        // below.
        boolean freeSpaceAfterInstallationHigherThanFreeSpace = downloadInfo.getSpaceNeededAfterInstallation() < downloadInfo.getFreeSpace();

        // Devices up to API level 20 get a different icon drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            alertDialogBuilder.setIcon(R.drawable.dialogicon);
        } else {
            alertDialogBuilder.setIcon(R.drawable.icon);
        }
        alertDialogBuilder.setTitle(dialogTitle);
        alertDialogBuilder.setView(downloadDialogView);

        setButtons(downloadType, alertDialogBuilder);

        // create() then show() must come before colorButtons and the button enabling below, which
        // need the shown buttons.
        dialog = alertDialogBuilder.create();
        dialog.show();
        colorButtons(downloadType, dialog);
        // Ohne ausreichenden Speicherplatz wird der Download-Button ausgeblendet
        if (!freeSpaceAfterInstallationHigherThanFreeSpace) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
        }
        // More than one entry only happens when supportedLanguages returned the device language
        // plus English.
        boolean hasMultipleLanguages = supportedLanguages.size()>1;
        if (!singleLanguage || !hasMultipleLanguages){
            languageLabel.setVisibility(View.INVISIBLE);
            languageSpinner.setVisibility(View.INVISIBLE);
        }
        // Back and outside taps do not close the dialog; only a button or a language pick does.
        dialog.setCancelable(false);

    }

    /**
     * English or German devices get an empty list, so no picker is offered. Another device
     * language listed in AppProperties' supported languages gives [device, "en"], e.g. "fr" gives
     * ["fr", "en"]; any other language gives ["en"] only.
     */
    public List<String> supportedLanguages(String deviceLanguage){
        List<String> allLanguages = new ArrayList<>(Arrays.asList("en", "de", "fr", "it", "es", "ru"));
        List<String> langugages;
        // Bei Englisch oder Deutsch als Gerätesprache wird keine Sprachauswahl angeboten
        if (deviceLanguage.equals("en")||deviceLanguage.equals("de")) langugages = new ArrayList<>();
        else {
            if (AppProperties.getInstance().getSupportedLanguages().contains(deviceLanguage)) langugages = new ArrayList<>(Arrays.asList(deviceLanguage, "en"));
            else langugages = new ArrayList<>(Arrays.asList("en"));
        }
        return langugages;
    }
}
