/*
 * Keeps one instance of each app-wide service and hands it to the activities through getters.
 * onCreate publishes the instance to the static field and builds the option handler, the access
 * history, the version service and the analytics tracker. The preference, last-state and
 * date-formatter services are built lazily on first request, under the object's lock. The database
 * services stay null until initDatabaseServices runs. A lifecycle callback rebuilds the dialog
 * service for every created activity, and for any resumed activity other than the one it was last
 * built for.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.DialogService;
import ixmetec.chronicbrowser.helpers.LastStateService;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/**
 * The application: it holds the services that live as long as the app and hands them to the
 * activities. The database services are created by initDatabaseServices once content is present;
 * the dialog service belongs to the activity created or resumed last, as dialogs need an activity.
 */
public class ChronicaApplication extends Application {

    private static final String TRACKING_ID = "UA-chronica";

    /**
     * Set in onCreate; null before the application has been created.
     */
    private static ChronicaApplication instance;
    private static OptionHandler optionHandler;
    private static AccessHistoryService accessHistoryService;

    private Tracker googleanalyticstracker;
    private VersionService versionService;
    private PreferenceService preferenceService;
    private LastStateService lastStateService;
    private DateFormatterService dateFormatterService;
    private DialogService dialogService;
    /**
     * The activity the current dialogService was built for, compared by identity in
     * onActivityResumed.
     */
    private Activity dialogActivity;
    private DatabaseService databaseService;
    private DatabaseFunctions databaseFunctions;
    private DataLoaderService dataLoaderService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the services are built, so getInstance is non-null for anything they call;
        // AppProperties, for one, reads the files directory through it.
        instance = this;
        optionHandler = new OptionHandler(this);
        accessHistoryService = new AccessHistoryService();
        versionService = new VersionService();
        googleanalyticstracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        // From here on, every activity creation and resume passes through DialogServiceCreator.
        registerActivityLifecycleCallbacks(new DialogServiceCreator());
    }

    public static ChronicaApplication getInstance() {
        return instance;
    }

    public static OptionHandler getOptionHandler() {
        return optionHandler;
    }

    public static AccessHistoryService getAccessHistoryService() {
        return accessHistoryService;
    }

    public Tracker getGoogleanalyticstracker() {
        return googleanalyticstracker;
    }

    public VersionService getVersionService() {
        return versionService;
    }

    /**
     * Built on the first call; synchronized so that concurrent first calls still create a single
     * instance.
     */
    public synchronized PreferenceService getPreferenceService() {
        if (preferenceService == null) {
            // The first call may create the AppProperties singleton, which starts with the
            // version's app type and English.
            preferenceService = new PreferenceService(AppProperties.getInstance());
        }
        return preferenceService;
    }

    public synchronized LastStateService getLastStateService() {
        if (lastStateService == null) {
            lastStateService = new LastStateService();
        }
        return lastStateService;
    }

    /**
     * Created in the language that is set when it is first asked for; language changes reach it
     * through setLanguage.
     */
    public synchronized DateFormatterService getDateFormatterService() {
        if (dateFormatterService == null) {
            dateFormatterService = new DateFormatterService(this, AppProperties.getInstance().getAppLanguage());
        }
        return dateFormatterService;
    }

    /**
     * Null until the first activity has been created.
     */
    public DialogService getDialogService() {
        return dialogService;
    }

    /**
     * Opens the database and creates the services that read it; called once content is present.
     */
    public void initDatabaseServices(Context context, AppProperties appprop, MapEventManager mapEventManager) {
        // Order matters: databaseService must exist before the two services that take it, and each
        // call replaces all three instances.
        databaseService = new DatabaseService(appprop);
        databaseFunctions = new DatabaseFunctions(context, databaseService, appprop);
        // Takes versionService from onCreate, so this must not run before the application is
        // created.
        dataLoaderService = new DataLoaderService(context, databaseService, appprop, versionService,
                context.getResources(), mapEventManager);
    }

    public DatabaseService getDatabaseService() {
        return databaseService;
    }

    public DatabaseFunctions getDatabaseFunctions() {
        return databaseFunctions;
    }

    public DataLoaderService getDataLoaderService() {
        return dataLoaderService;
    }

    private class DialogServiceCreator implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            createDialogService(activity);
        }

        private void createDialogService(Activity activity) {
            // Recorded so that onActivityResumed can tell whether the current service already
            // belongs to this activity.
            dialogActivity = activity;
            dialogService = new DialogService(activity, AppProperties.getInstance(), getPreferenceService(),
                    versionService, googleanalyticstracker, getLastStateService());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Identity check: resuming the same activity keeps its service, while returning to
            // another one, such as after a started activity finishes, rebuilds it for that one.
            if (dialogActivity != activity) {
                createDialogService(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
