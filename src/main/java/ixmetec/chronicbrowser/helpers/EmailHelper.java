/*
 * Builds a plain-text ACTION_SEND intent to the support mailbox, with a subject of the build type
 * and app language, and hands it to the given activity to start.
 */
package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.content.Intent;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Opens the mail app with a message to the app support.
 */
public class EmailHelper {

    public static final String SUPPORT_ADDRESS = "appsupport@mail.example";

    /**
     * Only static members, so instances are never made.
     */
    private EmailHelper() {
    }

    public static void startEmailWithSolvappsAdress(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_ADDRESS});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact " + VersionService.getAppType().getBuildType()
                + " " + AppProperties.getInstance().getAppLanguage());
        emailIntent.setType("text/plain");
        activity.startActivity(emailIntent);
    }
}
