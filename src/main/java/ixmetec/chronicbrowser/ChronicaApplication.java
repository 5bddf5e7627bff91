package ixmetec.chronicbrowser;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

/**
 * The application: it holds the services that live as long as the app and hands them to the
 * activities. The database services are created by initDatabaseServices once content is present.
 */
public class ChronicaApplication extends Application {

    private static final String TRACKING_ID = "UA-chronica";

    private static ChronicaApplication instance;
    private static OptionHandler optionHandler;
    private static AccessHistoryService accessHistoryService;

    private Tracker googleanalyticstracker;
    private VersionService versionService;
    private PreferenceService preferenceService;
    private DatabaseService databaseService;
    private DatabaseFunctions databaseFunctions;
    private DataLoaderService dataLoaderService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        optionHandler = new OptionHandler(this);
        accessHistoryService = new AccessHistoryService();
        versionService = new VersionService();
        googleanalyticstracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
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

    public PreferenceService getPreferenceService() {
        if (preferenceService == null)
            preferenceService = new PreferenceService(AppProperties.getInstance());
        return preferenceService;
    }

    /**
     * Opens the database and builds the services that read it; the context is the activity that
     * shows the load progress and is told when loading is done.
     */
    public void initDatabaseServices(Context context, AppProperties appprop, MapEventManager mapEventManager) {
        databaseService = new DatabaseService(appprop);
        databaseFunctions = new DatabaseFunctions(context, databaseService, appprop);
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
}
