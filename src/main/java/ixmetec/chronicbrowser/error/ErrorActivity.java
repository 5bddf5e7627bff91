/*
 * Shows a full-screen error page: the error text from the launching intent is rendered as HTML
 * under a bold, localized header in a WebView, and each of the two buttons ends the whole process.
 * The exit button finishes the activity and exits at once. The report button first hands the
 * message to an ACTION_SEND mail intent, with each <br> turned into a line break, and then exits
 * the same way. The layout, the views and the header string are all looked up by resource name at
 * run time.
 */
package ixmetec.chronicbrowser.error;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import ixmetec.chronicbrowser.AppProperties;

public class ErrorActivity extends Activity {

    private final static int MENU_CANCEL = 0;
    private static final int MENU_DELETE = 0;
    /**
     * Shared app settings; only the app language is read here, to choose the header string.
     */
    static AppProperties appProp = AppProperties.getInstance();
    Button buttonExit, buttonSend;
    WebView infoView;
    String errorMessage = "";
    private int orientation;
    String[] defaultLabels = new String[]{"Ein Eintrag"};
    int screenHeight = 0;
    int screenWidth = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("Im Error Activity", "Im Error Activity");

        // Window flags and features are set before setContentView below, because the platform
        // rejects feature requests once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(getResources().getIdentifier("error", "layout", getPackageName()));
        // Expects the launching intent to carry extras with an "error" string; the text is later
        // shown as HTML, so any <br> in it becomes a line break.
        errorMessage = getIntent().getExtras().getString("error");
        buttonExit = (Button) findViewById(getResources().getIdentifier("exiterror", "id", getPackageName()));
        buttonSend = (Button) findViewById(getResources().getIdentifier("senderror", "id", getPackageName()));

        buttonExit.setText(Html.fromHtml("exit"));
        buttonSend.setText(Html.fromHtml("report"));

        infoView = (WebView) findViewById(getResources().getIdentifier("ErrorWebView", "id", getPackageName()));
        // The header key is built from the language, e.g. language "de" looks up string
        // error_text_de; an unknown key gives the fallback text from getStringResourceByName
        // instead.
        String header = getStringResourceByName("error_text_" + appProp.getAppLanguage()) + "<br>";
        errorMessage = "<b>" + header + "</b>" + errorMessage;
        infoView.loadData(errorMessage, "text/html", "utf-8");


        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ErrorActivity.this.finish();
                // Ends the whole process with status 2, not just this activity.
                System.exit(2);
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String[] recipients = new String[]{"developer@support.example",};
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "Report Error for the Developer");
                intent.setType("text/plain");

                // The mail body is plain text, so HTML line breaks are turned into CRLF pairs.
                String versions = errorMessage.replace("<br>", "\r\n");
                intent.putExtra(Intent.EXTRA_TEXT, versions);

                startActivity(intent);
                ErrorActivity.this.finish();
                System.exit(2);

            }
        });
    }

    /**
     * getIdentifier returns 0 for an unknown name and getString then throws; the catch keeps the
     * preset text, so callers get a message naming the missing key instead of an exception.
     */
    String getStringResourceByName(String aString) {
        String ret = "String not found for'" + aString + "'";
        try {
            String packageName = getPackageName();
            int resId = getResources()
                    .getIdentifier(aString, "string", packageName);
            ret = getString(resId);
        } catch (Exception ex) {
        }
        return ret;
    }


}
