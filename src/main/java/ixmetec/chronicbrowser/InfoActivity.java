/*
 * Builds and shows an info screen as HTML in a WebView. onCreate logs the screen to Google
 * Analytics and Facebook, reads the package version, appends store links chosen by app type and
 * language, optionally an App Store line, and then the text of an info file. The WebViewClient
 * routes taps on links: http URLs load in place, market: URLs are tracked and passed to
 * call_googleplay_app, and quellverweis: URLs are swallowed. getStringResourceByName looks up
 * labels by names built at runtime, so the labels follow the app language.
 */
package ixmetec.chronicbrowser;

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

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixmetec.chronicbrowser.textviewer.HtmlManipulator;

public class InfoActivity extends Activity {

	ChronicaApplication chronicaApplication;

	int iOrientation;

	// Menu Element
	private static final int MENU_CANCEL = 0;
	private static final int MENU_DELETE = 0;

	WebView wvinfo;

	/**
	 * Static, so it is shared by every instance; onCreate reassigns it from the same singleton
	 * before reading the language.
	 */
	static AppProperties appprop = AppProperties.getInstance();
	Button bback;

	ArrayList<Bookmark> al;
	String[] DayOfWeek = { "Ein Eintrag" };

	int iScreenHeight = 0;
	int iScreenWidth = 0;

	HtmlManipulator htmlmanip = new HtmlManipulator();

	AppEventsLogger facebooklogger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chronicaApplication = ChronicaApplication.getInstance();

		// google analytics
		String logString = "INFO ACTIVITY";
		chronicaApplication.googleanalyticstracker.setScreenName(logString);
		chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder().setCategory("LoadModule")
				.setAction("start").setLabel("start LoadModule " + appprop.sAppType).build());

		// --- Facebook Analytics
		facebooklogger = AppEventsLogger.newLogger(this);
		facebooklogger.logEvent(logString);

		// ############################################################
		// Retrieve Application Information
		// ############################################################
		appprop = AppProperties.getInstance();
		// These defaults stay if the package lookup fails, so the info text then shows an empty
		// name and code 0.
		String sVersion = "";
		int iVersionCode = 0;
		try {
			PackageInfo myInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sVersion = myInfo.versionName;
			iVersionCode = myInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final Window win = getWindow();

		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keine App Titelbezeichnung
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Window features must be requested before setContentView, which runs further down;
		// requesting one afterwards throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		DisplayMetrics metrics = new DisplayMetrics();
		Display dsp = this.getWindowManager().getDefaultDisplay();
		dsp.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;

		this.iOrientation = dsp.getOrientation();
		// The layout is found by name at runtime; getIdentifier returns 0 for an unknown name, and
		// setContentView would then fail to find the resource.
		int iResourceInfo = getResources().getIdentifier("info", "layout", getPackageName());
		setContentView(iResourceInfo);

		int iResourceBackbutton = getResources().getIdentifier("backbutton", "id", getPackageName());
		bback = (Button) findViewById(iResourceBackbutton);

		int iResourceWebviewinfo = getResources().getIdentifier("webviewinfo", "id", getPackageName());
		wvinfo = (WebView) findViewById(iResourceWebviewinfo);
		wvinfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The prefix "http" also matches https URLs, so both load inside this WebView.
				if (url.startsWith("http")) {
					view.loadUrl(url);

				} else {
					if (url.startsWith("market:")) {
						// Tracker VollversionLink Timelineweltgeschichteatlas
						if (url.contains("_maps")) {
							chronicaApplication.googleanalyticstracker.send(
									new HitBuilders.EventBuilder().setCategory("INFO ACTIVITY").setAction("market link")
											.setLabel("market link MAPS " + appprop.sAppType).build());
						} else {
							chronicaApplication.googleanalyticstracker
									.send(new HitBuilders.EventBuilder().setCategory("INFO ACTIVITY")
											.setAction("market link")
											.setLabel("market link TIMELINE  " + appprop.sAppType).build());
						}
						// With true, call_googleplay_app finishes and kills the process once a
						// store handler is found; if none is found it only shows a toast, and this
						// finish still closes the screen.
						call_googleplay_app(url, true);
						InfoActivity.this.finish();
					} else {
						// The branch is empty, so the method falls through to return true and the
						// WebView loads nothing for these links.
						if (url.startsWith("quellverweis:")) {

						} else {
							Log.v("testURL", url);
							// Any other scheme goes to the default handling, which lets the
							// WebView try to load it itself.
							return super.shouldOverrideUrlLoading(view, url);
						}
					}

				}
				// Returning true tells the WebView that the URL was handled here.
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				super.onFormResubmission(view, dontResend, resend);
			}
		});

		// ############################################################
		// String ändern
		// ############################################################
		String sInfoText = "";
		sInfoText = sInfoText + "<b>Application Version : </b><br>";
		sInfoText = sInfoText + "Name : " + sVersion + " VersionsCode : " + iVersionCode + "<br><br>";

		// The language code is appended to the resource name, so "de" looks up
		// "infolinklabel_fullverion_de"; a missing resource yields a fallback message instead of
		// an exception.
		String sVollversion_link_name = getStringResourceByName("infolinklabel_fullverion_" + appprop.getsAppLanguage());
		String sVollversion_map__link_name = getStringResourceByName(
				"infolinklabel_fullMapverion_" + appprop.getsAppLanguage());
		String sMapextension_link_name = getStringResourceByName(
				"infolinklabel_Mapexpansion_" + appprop.getsAppLanguage());
		// Unlike the three labels below, this string is not passed through replaceHtmlEntities
		// here; it is only covered by the pass over the whole text later.
		String sIOSMessage=getStringResourceByName("iosmessage_" + appprop.getsAppLanguage());

		sVollversion_link_name = htmlmanip.replaceHtmlEntities(sVollversion_link_name);
		sVollversion_map__link_name = htmlmanip.replaceHtmlEntities(sVollversion_map__link_name);
		sMapextension_link_name = htmlmanip.replaceHtmlEntities(sMapextension_link_name);

		// Information zur Vollversion
		// könnte nur die lite sein, oder eine crippled application oder Timeline
		// activity
		if (appprop.sAppType.startsWith("WGD")) {
			//Schwerpunktthema Weltgeschichtedaten ..
			
			// lang beziehen
			if (appprop.sAppLanguage.equals("de")) {
				// deutsche daten
				// == Weltgeschichte Datenbank ==
				String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"
						+ sVollversion_link_name + "</a>";
				// Each language branch below appends the same two market links in the same order,
				// so the language does not change the output of this block.
				sInfoText = sInfoText + sLink + "<br><br>";

				sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
						+ sVollversion_map__link_name + "</a>";
				sInfoText = sInfoText + sLink + "<br><br>";
			} else {
				if (appprop.sAppLanguage.equals("es")) {
					// MapsES
					String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"
							+ sVollversion_link_name + "</a>";
					sInfoText = sInfoText + sLink + "<br><br>";

					sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
							+ sVollversion_map__link_name + "</a>";
					sInfoText = sInfoText + sLink + "<br><br>";
				} else {
					if (appprop.sAppLanguage.equals("fr")) {
						// MapsFR
						String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"
								+ sVollversion_link_name + "</a>";
						sInfoText = sInfoText + sLink + "<br><br>";

						sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
								+ sVollversion_map__link_name + "</a>";
						sInfoText = sInfoText + sLink + "<br><br>";
					} else {
						if (appprop.sAppLanguage.equals("it")) {
							// Maps IT
							String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"
									+ sVollversion_link_name + "</a>";
							sInfoText = sInfoText + sLink + "<br><br>";

							sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
									+ sVollversion_map__link_name + "</a>";
							sInfoText = sInfoText + sLink + "<br><br>";
						} else {
							// Maps EN
							String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"
									+ sVollversion_link_name + "</a>";
							sInfoText = sInfoText + sLink + "<br><br>";

							sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
									+ sVollversion_map__link_name + "</a>";
							sInfoText = sInfoText + sLink + "<br><br>";

						}
					}
				}
			}
		} else {
			// Types like "WG_DE" do not start with "WGD", because the third character is '_', so
			// they reach this branch and get only the map extension link.
			if (appprop.sAppType.equals("WG_DE") || appprop.sAppType.equals("WG_EN") || appprop.sAppType.equals("WG_FR")
					|| appprop.sAppType.equals("WG_ES")) {
				// Maps
				String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
						+ sMapextension_link_name + "</a>";
				sInfoText = sInfoText + sLink + "<br><br>";
			} else {
				// TODO: check if still required ? Can it be removed ?
				if (appprop.sAppType.equals("WG_TEST_DE") || appprop.sAppType.equals("WG_TEST_EN")
						|| appprop.sAppType.equals("WG_TEST_FR") || appprop.sAppType.equals("WG_TEST_ES")) {
					// Maps
					String sLink = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"
							+ sMapextension_link_name + "</a>";
					sInfoText = sInfoText + sLink + "<br><br>";

				}
			}
		}
		// Verweise auf andere SolveraApp
		if (appprop.sAppLanguage.equals("de")) {
			// Only the German language gets the App Store line.
			sInfoText = sInfoText + sIOSMessage + " <a href=\"https://itunes.apple.com/de/app/weltgeschichte-atlas/id1078891695?mt=8\">AppStore Page</a><br><br>";
		}
		// add the readme text
		StringBuilder sb = new StringBuilder();
		// Declared outside the try so the finally block can close it.
		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new FileReader(appprop.getsHistoryBrowserPath() + appprop.getsInfoFile()));
			String zeile = null;
			while ((zeile = in.readLine()) != null) {
				// Lines are joined without newlines, and every underscore becomes a space, e.g.
				// "a_b" becomes "a b".
				sb.append(zeile.replace("_", " "));
			}
			// This runs only after a full read, so on an IOException the text from the file is
			// dropped and the version and links are shown alone.
			sInfoText = sInfoText + sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A second pass over the whole text, which also covers the version line, sIOSMessage and
		// the file content.
		sInfoText = htmlmanip.replaceHtmlEntities(sInfoText);

		// With a null base URL the HTML is loaded as data, and taps on its links still go through
		// the client above.
		wvinfo.loadDataWithBaseURL(null, sInfoText, "text/html", "UTF-8", null);

		// ############################################################
		// Zurück Button
		// ############################################################
		bback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) throws
	 * Resources.NotFoundException; the catch turns that into a message that contains the name.
	 */
	String getStringResourceByName(String aString) {
		String sReturn;
		int resId;

		try {
			resId = getResources().getIdentifier(aString, "string", getPackageName());
			sReturn = getString(resId);
		} catch (Exception e) {
			sReturn = "String not found for'" + aString + "'";
		}
		return sReturn;
	}

	// ##################################################
	public void call_googleplay_app(String sURL, boolean killownapp) {
		// Opens the URL with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts the target in its own
		// task.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String sModule = sURL;
		intent.setData(Uri.parse(sModule));

		// resolveActivity returns null when no app can handle the URI, which avoids an
		// ActivityNotFoundException from startActivity.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			if (killownapp) {
				this.finish();
				// Ends this app's process right after the store activity is started, so nothing
				// after this call runs in the process.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			// Application not available, maybe emulator
			Toast.makeText(this, "No Playstore found on Device ( Emulator ? )", Toast.LENGTH_LONG).show();
		}

	}

}
