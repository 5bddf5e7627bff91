package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

import ixmetec.chronicbrowser.helpers.GooglePlayCaller;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Helpers of MainActivity: resource access by name, the folders of the content, and the alerts
 * of the licence check.
 */
public class MainActivityHelperClass {

    private final Activity activity;

    public MainActivityHelperClass(Activity activity) {
        this.activity = activity;
    }

    private static Context getContext() {
        return ChronicaApplication.getInstance();
    }

    private static String translate(String prefix) {
        return getStringResourceByName(prefix + AppProperties.getInstance().getAppLanguage());
    }

    private void finishAndKill() {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A string resource by its name, e.g. "warten_en"; an unknown name gives a text that names it.
     */
    public static String getStringResourceByName(String name) {
        return ResourceHelper.getStringResourceByName(getContext(), name);
    }

    /**
     * The id of the string array of that name, 0 if there is none.
     */
    public static int getResourceIdArray(String name) {
        Context context = getContext();
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static String[] getResourceStringArray(int id) {
        return getContext().getResources().getStringArray(id);
    }

    /**
     * Creates the folders the download writes to: the data folder, the images and the database.
     */
    public static void createDirsonSdCard() {
        AppProperties appProperties = AppProperties.getInstance();
        new File(appProperties.getHistoryBrowserPath()).mkdirs();
        new File(appProperties.getImagesPath()).mkdirs();
        new File(appProperties.getDatabasePath()).mkdirs();
    }

    /**
     * No licence key is made here: the salt is empty, so no licence check can be passed with it.
     */
    public static byte[] getSalt(String packageName) {
        return new byte[0];
    }

    /**
     * No licence key is made here: the public key is empty, so no licence check can be passed
     * with it.
     */
    public static String getB64(String packageName) {
        return "";
    }

    public void showErrorDialogBox(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton("Ok", (dialog, which) -> finishAndKill())
                .show();
    }

    /**
     * The licence could not be checked, e.g. without a connection to the licence server.
     */
    public void showAlertErrorLicenseCheck(Integer code) {
        showErrorDialogBox(translate("licencecheckerror_") + " (" + code + ")");
    }

    /**
     * The app is not licensed: offers the store page of the app, or ends the app.
     */
    public void showAlertNotLicensed(String code) {
        new AlertDialog.Builder(activity)
                .setMessage(translate("notlicensed_") + " (" + code + ")")
                .setCancelable(false)
                .setPositiveButton("Google Play", (dialog, which) ->
                        GooglePlayCaller.callGoogleplayApp(activity, VersionService.getAppType(), true))
                .setNegativeButton(translate("cancel_"), (dialog, which) -> finishAndKill())
                .show();
    }
}
