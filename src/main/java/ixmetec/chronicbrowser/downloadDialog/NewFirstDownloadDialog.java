/*
 * Dialog in which the user picks online use or an offline download, each option described by an
 * HTML list in its own WebView with the space figure filled in. The constructor sets the layout,
 * reads the sizes and computes the supported languages before wiring the controls and filling in
 * texts; that order matters because later steps use the views and the language list. Radio buttons
 * and touches on either WebView go through setOptionsText, which re-renders both lists with the
 * selected one bold. The Start button reports the choice to the IDownloadDialogPostProcess
 * callback, and an optional spinner lists the content languages.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

public class NewFirstDownloadDialog extends Dialog{

	private TextView textViewPreface,  textTitle, languageLabel;
	private Button buttonDownloadStart,buttonDownloadCancel;
	private ScrollView scrollViewOnline, scrollViewOffline;
	private WebView webviewOnline, webviewOffline;
	private RadioGroup downloadRadioGroup;
	private RadioButton radioButtonOnline, radioButtonOffline;
	Spinner languageSpinner;
    String spinnerArray[];
    HashMap <String, String> spinnerMap;

    private final String color_black, colorRef;
	/**
	 * Held as floats, so substituting them into text prints a decimal, e.g. 350 becomes "350.0".
	 */
	private final float spaceNeededAfterInstallation,spaceNeededDuringInstallation;
	private Context context;
	private IDownloadDialogPostProcess idownloadDialogPostProcess;
	private AppProperties appProperties;
	private DownloadInfo downloadInfo;
	private List<String> supportedLanguages;
	
	public NewFirstDownloadDialog(Context context, IDownloadDialogPostProcess idownloadDialogPostProcess, AppProperties appProperties, DownloadInfo downloadInfo){
		super(context);
		this.context = context;
		this.idownloadDialogPostProcess = idownloadDialogPostProcess;
		this.appProperties = appProperties;
		this.downloadInfo = downloadInfo;
		
		// The layout must be set first, since assignControls looks every view up by id.
		setContentView(R.layout.newfirstdownloaddialog);
		
		spaceNeededAfterInstallation = downloadInfo.getSpaceNeededAfterInstallation();	
		spaceNeededDuringInstallation = downloadInfo.getSpaceNeededDuringInstallation();
		
		// toHexString(0xFF000000) gives "ff000000"; dropping the two alpha digits yields
		// "#000000", and 0xFFFF0000 likewise yields "#ff0000" for the space warning.
		color_black = "#" + Integer.toHexString(0xFF000000).substring(2);
		colorRef = "#" + Integer.toHexString(0xFFFF0000).substring(2);
		
        // Computed before assignControls and assignContent, which both read it to fill and show
        // the language spinner.
        supportedLanguages = supportedLanguages(LanguageHelper.getDeviceLanguage());
		
		assignControls(downloadInfo);
		assignContent();
	}

	private void assignContent() {
		final String titleOnline = MainActivityHelperClass.getStringResourceByName("titleonline_" + appProperties.getAppLanguage());
		final String titleOffline = MainActivityHelperClass.getStringResourceByName("titleoffline_" + appProperties.getAppLanguage());
		final String strtitle = MainActivityHelperClass.getStringResourceByName("firststart_" + appProperties.getAppLanguage());
		textTitle.setText(strtitle);
		radioButtonOnline.setText(titleOnline);
		radioButtonOffline.setText(titleOffline);
		
		// Matches the online radio button that assignControls checks by default, so the bold list
		// belongs to the selected option.
		setOptionsText(true);
		textViewPreface.setText(getQuestion(downloadInfo.getDownloadType()));
		String contentLanguage = MainActivityHelperClass.getStringResourceByName("contentlanguage_" + appProperties.getAppLanguage());
		languageLabel.setText(contentLanguage);
		
		buttonDownloadCancel.setText(MainActivityHelperClass.getStringResourceByName("cancel_" + appProperties.getAppLanguage()));
		buttonDownloadStart.setText(MainActivityHelperClass.getStringResourceByName("buttondownload_" + appProperties.getAppLanguage()));
		
        String[] languages = MainActivityHelperClass.getResourceStringArray(MainActivityHelperClass.getResourceIdArray("languages"));
        
        // With an empty supported list, as for device language en or de, the spinner gets no
        // adapter; assignControls then also hides it.
        if (languages.length > 0 && supportedLanguages.size() > 0) {

            List<String> languagesList = Arrays.asList(languages);

            spinnerMap = new HashMap<String, String>();
            // Sized to the supported languages; getActualLanguageIndex fills it before the adapter
            // is built, so the adapter sees the filled array.
            spinnerArray = new String[supportedLanguages.size()];

            int index = getActualLanguageIndex(languagesList);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(adapter);
            languageSpinner.setSelection(index);
        }
	}


  
   private void assignControls(DownloadInfo downloadInfo) {
        // screen height and density
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpHeight = metrics.heightPixels;

        float densityFactor = metrics.density;
        
        // transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
       
        createWebviewOnline();
        createWebviewOffline();
       
        buttonDownloadStart = (Button) findViewById(R.id.button_download_start);
        buttonDownloadCancel = (Button) findViewById(R.id.button_download_cancel);
        textViewPreface = (TextView) findViewById(R.id.textview_download_main_text);
        textTitle = (TextView) findViewById(R.id.textview_download_title);
        languageLabel = (TextView) findViewById(R.id.downloadchooselanguagelabel);
        languageSpinner = (Spinner) findViewById(R.id.downloadlanguageSpinner);
                
        // Cancel only notifies the callback; the dialog does not dismiss itself here.
        buttonDownloadCancel.setOnClickListener(v -> idownloadDialogPostProcess.downloadDialogPostProcessCancel());  
        
        downloadRadioGroup = (RadioGroup) findViewById(R.id.downloadRadioGroup);
        radioButtonOnline = (RadioButton) findViewById(R.id.radioButtonOnline);
        radioButtonOffline = (RadioButton) findViewById(R.id.radioButtonOffline);
        // Online is the default, so a checked button exists from the start when Start is pressed.
        radioButtonOnline.setChecked(true);
        radioButtonOnline.setOnClickListener(v -> setOptionsText(true));
        radioButtonOffline.setOnClickListener(v -> setOptionsText(false));        
        // When SpaceChecker reports too little space, the offline option can be picked neither by
        // its radio button nor, via the touch listener, by touching its text.
        if (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo)) {
        	radioButtonOffline.setEnabled(false);
        }
        
        buttonDownloadStart.setOnClickListener(v -> {
            // Every choice other than online leads to the offline start with the update
            // operations, which resumes an interrupted download.
            RadioButton rb = (RadioButton) findViewById(downloadRadioGroup.getCheckedRadioButtonId());
            // Online starts online regardless of type; otherwise CONTINUI_DOWNLOAD resumes with
            // the update operations, and FIRST_DOWNLOAD or UPDATE starts offline with them. The
            // dialog closes after any of the three.
            if (rb == radioButtonOnline) {
                    idownloadDialogPostProcess.downloadDialogPostProcessStartOnline();
            } else if (downloadInfo.getDownloadType() == DownloadType.CONTINUI_DOWNLOAD) {
                    idownloadDialogPostProcess.downloadDialogPostProcessResume(downloadInfo.getUpdateOperations());
            } else {
                    idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(downloadInfo.getUpdateOperations());
            }
            dismiss();
        });
        
        boolean makeLanguageSelectionVisible = supportedLanguages.size() > 1;
        DownloadType downloadType = downloadInfo.getDownloadType();
        
        // The language choice is offered only for a first download outside the demo version, and
        // only when more than one language is supported.
        boolean hidespinner = VersionService.isDemoVersion() || downloadType == DownloadType.UPDATE || downloadType == DownloadType.CONTINUI_DOWNLOAD;
        if (!hidespinner && makeLanguageSelectionVisible) {
        	languageLabel.setVisibility(View.VISIBLE);
        	languageSpinner.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE rather than GONE keeps the space of label and spinner in the layout.
        	languageLabel.setVisibility(View.INVISIBLE);
        	languageSpinner.setVisibility(View.INVISIBLE);
        }
   }

	private void createWebviewOffline() {
		webviewOffline = (WebView) findViewById(R.id.webview_download_message_offline);
		webviewOffline.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		// A touch on the offline text selects that option, and returning false leaves the event to
		// the WebView so it still scrolls. The listener fires for each touch event, and the
		// checked test stops repeated HTML reloads.
		webviewOffline.setOnTouchListener((v, event) -> {
            // offline option cannot be selected without enough space; once chosen, the text stays
            if (radioButtonOffline.isChecked() || SpaceChecker.notEnoughSpaceOnDevice(downloadInfo)) return false;
            radioButtonOffline.setChecked(true);
            setOptionsText(false);
            return false;
        });
	}

	private void createWebviewOnline() {
        webviewOnline = (WebView) findViewById(R.id.webview_download_message_online);
        webviewOnline.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webviewOnline.setOnTouchListener((v, event) -> {
            // Mirrors the offline touch handling without the space check; returning false keeps
            // the WebView's own touch handling.
            if (radioButtonOnline.isChecked()) return false;
            radioButtonOnline.setChecked(true);
            setOptionsText(true);
            return false;
        });
	}

    /**
     * Walks the languages resource, each entry expected as "display;code", and keeps those whose
     * code is supported, in resource order. Example: supported [fr, en], entries English;en,
     * Deutsch;de, French;fr and app language fr put English in slot 0, skip Deutsch, put French in
     * slot 1, and return 1. If the app language matches none, 0 selects the first entry.
     */
    private int getActualLanguageIndex(List<String> languagesList) {
        int index = 0;
        int result = 0;

        for(String language: languagesList) {
            String[] split = language.split(";");
            String displaylanguage = split[0];
            // An entry without ";" has no split[1] and throws.
            String langCode = split[1];

            if (supportedLanguages.contains(langCode)) {
                spinnerMap.put(displaylanguage, langCode);
                spinnerArray[index] = displaylanguage;
                if (langCode.equals(appProperties.getAppLanguage())) {
                    result = index;
                }
                index++;
            }
        }
    
        return result;
    }

	
	/**
	 * The red warning comes before the list whenever space is short, whichever option is selected;
	 * small makes the items bold.
	 */
	private String getOfflineText(float  spaceNeededDuringInstallation, float  spaceNeededAfterInstallation, boolean small) {
		
		String strText = "";

		if (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo)) {
			String style = "style=\"color: " + colorRef + ";\"";
			strText += "<p><div " + style + ">not enough space on device</div></p>";
		}
		
		strText += "<ul>\n";

		strText += getTextList(spaceNeededDuringInstallation, spaceNeededAfterInstallation, color_black, "offlinedesc", small);
		
		strText += "</ul>\n";
		
		return strText;
	}
	

	private String getOnlineText(float spaceNeededDuringInstallation, float spaceNeededAfterInstallation, boolean small) {
		String strText = "";
		strText += "<ul>\n";

		strText += getTextList(spaceNeededDuringInstallation, spaceNeededAfterInstallation, color_black, "onlinedesc", small);
		
		strText += "</ul>\n";

		return strText;
	}
	
	private String getQuestion(DownloadType downloadType) {
        String strQuestion;
        
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
            strQuestion = getStringResourceByName("frageresume_" + appProperties.getAppLanguage());
        } else if (downloadType == DownloadType.UPDATE) {
            strQuestion = getStringResourceByName("frageupdate_" + appProperties.getAppLanguage());
        } else {
            strQuestion = getStringResourceByName("fragetransfer_" + appProperties.getAppLanguage());
            // Side effect: a first download also sets a fixed image extension string on
            // appProperties each time this is called.
            appProperties.setsImageExtension("noch keine");
        }
        
        return strQuestion;
    }

	/**
	 * The string table text is split at each newline followed by a dash, and each part becomes a
	 * list item; for example "A\n-B" gives items "A" and "B". The color_black parameter shadows
	 * the field of the same name.
	 */
	private String getTextList(float spaceNeededDuringInstallation, float spaceNeededAfterInstallation, String color_black, String keyInStringtable, boolean small) {
        String strMessage = translateText(keyInStringtable);
        
        strMessage = substituteVariables(strMessage, spaceNeededDuringInstallation, spaceNeededAfterInstallation);
        
        List<String> messagesTemp = Arrays.asList(strMessage.split("\\n-"));
        StringBuilder builder = new StringBuilder();
        for (String content : messagesTemp) {
            String style = "style=\"color: " + color_black + ";\"";
            if (small) content = "<b>" + content + "</b>";
            builder.append("<li " + style + "><span " + style + ">" + content+ "</span></li>\n");
        }

        return builder.toString();
    }

    private String getTitle(DownloadType downloadType) {
        return (downloadType == DownloadType.CONTINUI_DOWNLOAD) ? getStringResourceByName("t3_" + appProperties.getAppLanguage()) : (downloadType == DownloadType.UPDATE) ? getStringResourceByName("t1_" + appProperties.getAppLanguage()) : getStringResourceByName("t2_" + appProperties.getAppLanguage());
    }

	/**
	 * Rebuilds both WebViews, so every radio change, or touch that changes the option, reloads the HTML.
	 */
	private void setOptionsText(boolean boolOption) {
		String onlineText, offlineText;
		onlineText = getOnlineText(spaceNeededDuringInstallation, spaceNeededAfterInstallation, boolOption);
		// Offline gets the negated flag, so only the selected option's list is bold: true bolds
		// the online items, false the offline ones.
		offlineText = getOfflineText(spaceNeededDuringInstallation, spaceNeededAfterInstallation, !boolOption);
		webviewOnline.loadDataWithBaseURL(null, onlineText, "text/html", "utf-8", "");
		webviewOffline.loadDataWithBaseURL(null, offlineText, "text/html", "utf-8", "");
		
		
	}

	private String substituteVariables(String strMessage, float spaceNeededDuringInstallation, float spaceNeededAfterInstallation) {
        String strVar = "${spaceneededafterinstallation}";
         // Replaces each occurrence of the after-installation placeholder with the float text,
         // e.g. 350 gives "350.0".
         return strMessage.replace(strVar, "" + spaceNeededAfterInstallation);
	}
	
    private String surroundText(String strVar, String surround) {
        return surround + strVar + surround;
    }

    private String translateText(String strKey) {
        // Looks up key_language, e.g. offlinedesc_fr, and strips carriage returns so that "\r\n-"
        // separators also split in getTextList.
        return getStringResourceByName(strKey + "_" + appProperties.getAppLanguage()).replace("\r", "");
    }

	public String getStringResourceByName(String aString) {
		return ResourceHelper.getStringResourceByName(context, aString);
	}


    public List<String> supportedLanguages(String deviceLanguage) {
        // en and de return an empty list, which leaves the spinner unfilled and hidden. A device
        // language missing from the supported set gives only en, which fills the spinner but keeps
        // it hidden, since one entry is not more than one. A supported language gives that
        // language followed by en.
        if (deviceLanguage.equals("en") || deviceLanguage.equals("de")) {
        	return Collections.emptyList();

        } else if (!AppProperties.getInstance().getSupportedLanguages().contains(deviceLanguage)) {
            return new ArrayList<String>(Arrays.asList("en"));
        } else {
            return new ArrayList<String>(Arrays.asList(deviceLanguage, "en"));
        }
    }

}
