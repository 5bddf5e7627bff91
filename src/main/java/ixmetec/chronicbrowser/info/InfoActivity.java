/*
 * Builds one HTML info page when the activity is created and shows it in a WebView. The page holds
 * the app's version name and code, a privacy policy link, store links picked by which edition
 * VersionService reports, an App Store note when the language is "de", and the text of an info
 * file read from disk. Labels are looked up by resource name with the app language code appended.
 * A WebViewClient loads http links inside the view, passes market: links to call_googleplay_app
 * (which ends the activity and the process), and ignores quellverweis: links.
 */
package ixmetec.chronicbrowser.info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.version.VersionService;

public class InfoActivity extends Activity {
    /**
     * Static, so every instance shares it; onCreate assigns it again from the singleton.
     */
    static AppProperties appprop = AppProperties.getInstance();
    Button bback;
    int iOrientation;
    WebView wvinfo;
    HtmlManipulator htmlmanip = new HtmlManipulator();
    int iScreenHeight = 0;
    int iScreenWidth = 0;
    ChronicaApplication chronicaApplication;

    /**
     * Appends two anchors to market: URIs, each followed by two line breaks. The labels are
     * inserted as given, so callers pass text that has already gone through entity replacement.
     */
    private String createString(String sinfostring, String sfullversiontimeline, String sfullversionmap){
        String MarketprefixTimeline = "market://details?id=ixmetec.chronicbrowser_wg_en";
        String MarketCompleteTimeline = "<a href=\"" + MarketprefixTimeline + "\">" + sfullversiontimeline + "</a>";
        sinfostring = sinfostring + MarketCompleteTimeline + "<br><br>";

        String MarketprefixMap = "market://details?id=ixmetec.chronicbrowser_maps_en";
        String MarketCompleteMaps = "<a href=\"" + MarketprefixMap + "\">" + sfullversionmap + "</a>";
        sinfostring = sinfostring + MarketCompleteMaps + "<br><br>";

        return sinfostring;
    }

    /**
     * Returns a fixed anchor; the inline style removes the link underline.
     */
    private  String getDataPolicyText(){
        String str = " <a style=\"text-decoration:none\" href=\"https://www.chronicle-maker.example/privacy-policy\">Privacy Policy</a><br><br>";

        return str;
    }

    /**
     * Opens the given market URL, optionally finishing the activity and killing the process.
     *
     * @param sgooglepath
     * @param bkillprocess
     */
    public void call_googleplay_app(String sgooglepath, boolean bkillprocess) {

        // FLAG_ACTIVITY_NEW_TASK is set because the process may be killed right after the store
        // activity starts.
        Intent GPIntent = new Intent(Intent.ACTION_VIEW);
        GPIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GPIntent.setData(Uri.parse(sgooglepath));

        //Check if Google Play available!
        if (GPIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(GPIntent);
            // With bkillprocess true, the activity finishes and the process ends straight after
            // startActivity, so any code the caller runs after this call may never execute.
            if (bkillprocess) {
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        } else {
            Toast.makeText(InfoActivity.this, "No Playstore found on Device ( Emulator ? )", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) throws; the catch turns that
     * into placeholder text containing the name, so the result is never null.
     */
    String getStringResourceByName(String string)
    {
        String str = null;
        try {

            int resid = this.getResources().getIdentifier(string, "string",
                    this.getPackageName());

            str = this.getString(resid);
        }
        catch (Exception e){
            str = "String not found for'" + string + "'";
        }

        return str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chronicaApplication = ChronicaApplication.getInstance();
        appprop = AppProperties.getInstance();

        String sversionName = "";
        int iversionCode = 0;

        // If the package lookup fails, the page shows an empty version name and a code of 0.
        PackageInfo pinfo = null;
        try {

            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sversionName = pinfo.versionName;
            iversionCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Makes the Window have a FullScreen Root View

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Do NOT show title Bar !

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Every requestWindowFeature call must come before setContentView below, or Android throws
        // at runtime.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        DisplayMetrics displaymetrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();

        display.getMetrics(displaymetrics);
        // Screen size and orientation are captured once, at creation time.
        iScreenHeight = displaymetrics.heightPixels;
        iScreenWidth = displaymetrics.widthPixels;

        iOrientation = display.getOrientation();

        // The layout and view ids are resolved by name at runtime instead of through R; a missing
        // name yields 0, and the view lookups would then return null.
        int iinfolayoutid = this.getResources().getIdentifier("info", "layout",
                this.getPackageName());

        setContentView(iinfolayoutid);

        int ibackbutton = this.getResources().getIdentifier("backbutton", "id",
                this.getPackageName());

        bback = (Button) findViewById(ibackbutton);

        int wvinfoid = this.getResources().getIdentifier("webviewinfo", "id",
                this.getPackageName());

        wvinfo = (WebView) findViewById(wvinfoid);

        wvinfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                super.onFormResubmission(view, dontResend, resend);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This also matches https; the page loads in the same WebView, and returning true
                // stops the default handling.
                if (url.startsWith("http")) {

                    view.loadUrl(url);

                    return true;

                }

                if (url.startsWith("market:")) {

                    url.contains("_maps");
                    // Passing true finishes the activity and kills the process once the store
                    // activity has started.
                    call_googleplay_app(url, true);

                    InfoActivity.this.finish();

                    return true;
                }
                // Links with this scheme are consumed, and nothing happens.
                if (url.startsWith("quellverweis:")) {
                    // NICHTS TUN ...
                    return true;
                }

                // Any other scheme is logged and left to the default WebViewClient handling.
                Log.v("testURL", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        // For example, versionName "1.2" and code 12 produce "Name : 1.2 VersionsCode : 12".
        String sinfostring = "<b>Application Version : </b><br>Name : " + sversionName + " VersionsCode : " + String.valueOf(iversionCode) + "<br><br>";
        sinfostring += getDataPolicyText() + "<br><br>";

        // With language "de" this looks up "infolinklabel_fullverion_de"; a missing resource gives
        // placeholder text in place of a label.
        String sfullversiontimeline = getStringResourceByName("infolinklabel_fullverion_" + appprop.getAppLanguage());
        String sfullversionmap = getStringResourceByName("infolinklabel_fullMapverion_" + appprop.getAppLanguage());
        String smapexpansion = getStringResourceByName("infolinklabel_Mapexpansion_" + appprop.getAppLanguage());
        String siosmessage = getStringResourceByName("iosmessage_" + appprop.getAppLanguage());
        String sfullversiontimeline_html = HtmlManipulator.replaceHtmlEntities(sfullversiontimeline);
        String sfullversionmap_html = HtmlManipulator.replaceHtmlEntities(sfullversionmap);
        String smapexpansion_html = HtmlManipulator.replaceHtmlEntities(smapexpansion);

        // Only the first matching branch runs. The demo edition gets both full-version links,
        // while the timeline and test editions each get one map-expansion link to the same URI.
        if (VersionService.isDemoVersion()) {
            sinfostring = createString(sinfostring, sfullversiontimeline_html, sfullversionmap_html);
        }
        else if (VersionService.isTimeline()) {
            String link = "market://details?id=ixmetec.chronicbrowser_maps_en";
            String MarketComplete = "<a href=\"" + link + "\">" + smapexpansion_html + "</a>";
            sinfostring = sinfostring + MarketComplete + "<br><br>";
        }
        else if (VersionService.isTestVersion()) {
            String link = "market://details?id=ixmetec.chronicbrowser_maps_en";
            String MarketComplete = "<a href=\"" + link + "\">" + smapexpansion_html + "</a>";
            sinfostring = sinfostring + MarketComplete + "<br><br>";

        }

        //add ios Information for DE !!!
        if (appprop.getAppLanguage().equals("de")) {
            // Appended only when the language is "de": the iOS message label followed by an App
            // Store anchor.
            String linkurlios = "https://itunes.apple.com/de/app/weltgeschichte-atlas/id1078891695?mt=8";
            String linkMarketComplete = " <a href=\"" + linkurlios + "\">AppStore Page</a><br><br>";
            sinfostring = sinfostring + siosmessage + linkMarketComplete;

        }

        StringBuilder text = new StringBuilder();

        // The path is the browser path joined to the info file name. Lines are joined with no
        // separator and underscores become spaces, so "Hello_World" becomes "Hello World". On an
        // IOException nothing from the file is added, because the append to sinfostring happens
        // only after the loop.
        try (BufferedReader br = new BufferedReader(new FileReader(appprop.getHistoryBrowserPath() + appprop.getInfoFile()))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line.replace("_", " "));
            }
            sinfostring = sinfostring + text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }




        // now replace all html-Entities...

         String sout = HtmlManipulator.replaceHtmlEntities(sinfostring);

        // The base URL is null and the whole assembled string is loaded as UTF-8 HTML.
        wvinfo.loadDataWithBaseURL(null, sout, "text/html", "UTF-8", null);

        bback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)

            {

                // The back button only finishes this activity.
                finish();

            }

        });


    }

}
