package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * The app's own alerts: asking to exit, telling that the app must be online, and telling that
 * the content needs a newer app version.
 */
public class DialogService {

    private final Activity activity;
    private final AppProperties appProperties;
    private final Tracker tracker;
    private final LastStateService lastStateService;

    public DialogService(Activity activity, AppProperties appProperties, PreferenceService preferenceService,
                         VersionService versionService, Tracker tracker, LastStateService lastStateService) {
        this.activity = activity;
        this.appProperties = appProperties;
        this.tracker = tracker;
        this.lastStateService = lastStateService;
    }

    private String translate(String prefix) {
        return ResourceHelper.getStringResourceByName(activity, prefix + appProperties.getAppLanguage());
    }

    private void finishAndKill() {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Asks whether to end the app. On yes the current view is kept as the last state, which the
     * next start shows again, and the process ends.
     */
    public void exitChronica(Bookmark currentView) {
        new AlertDialog.Builder(activity)
                .setMessage(translate("exitquestion_"))
                .setPositiveButton(translate("yes_"), (dialog, which) -> {
                    lastStateService.saveLastState(currentView);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Exit")
                            .setAction("exit")
                            .setLabel("exit Chronica")
                            .build());
                    finishAndKill();
                })
                .setNegativeButton(translate("no_"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Online content can only be shown with a connection; the app goes on after Ok.
     */
    public void showMustBeOnlineDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(translate("mustbeonline_"))
                .setNeutralButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The content needs a newer app: offers the store page of the app, or ends the app.
     */
    public void showNewestVersionDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(translate("newestversion_"))
                .setCancelable(false)
                .setPositiveButton("Google Play", (dialog, which) ->
                        GooglePlayCaller.callGoogleplayApp(activity, VersionService.getAppType(), true))
                .setNegativeButton(translate("cancel_"), (dialog, which) -> finishAndKill())
                .show();
    }
}
