package ixmetec.chronicbrowser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * The settings of the running app: language, app type, storage paths, content server addresses,
 * file names, year range and flags. resetProperties recomputes every value that depends on the
 * language or the app type; it runs when the language is chosen and whenever language or app
 * type change.
 */
public class AppProperties {

    /**
     * System property holding the base URL of the content server; it is read in this one place.
     */
    public static final String WEBFILES_URL_PROPERTY = "chronica.webfiles.url";
    static final String DEFAULT_WEBFILES_URL = "https://www.chronicle-maker.example/webfiles/";

    private static final List<String> SUPPORTED_LANGUAGES = Collections.unmodifiableList(Arrays.asList("en", "de"));

    private static AppProperties instance;

    private AppType appType;
    private String appLanguage;
    /** Public: the Kotlin code reads it as a field (a getter named getsPackageName is no Kotlin property). */
    public String sPackageName;

    private String contentFolder;

    private final String versionenFile = "versions.txt";
    private final String databaseName = "historydb.db";
    private final String sDatabasezip = "historydb.zip";
    private final String sDatabasename2upgrade = "";
    private final String imagePack = "images.zip";
    private final String infoFile = "info.txt";
    private String sImageExtension = "jpa";

    private int iYearfrom;
    private int iYearto;
    private int iStartYear;
    private float laltidude;
    private float longidude;

    private SourceType sourceType = SourceType.UNDEFINED;
    private boolean bsipro = true;
    private final TimelineArrangerConfig timelineArrangerConfig = new TimelineArrangerConfig();
    private final boolean debugVersion = false;
    private final boolean bloadphases = true;
    private boolean allowWikipediaLinks;
    private boolean bEditTexts;

    private AppProperties() {
        resetProperties(VersionService.getAppType(), SUPPORTED_LANGUAGES.get(0));
    }

    public static synchronized AppProperties getInstance() {
        if (instance == null) {
            instance = new AppProperties();
        }
        return instance;
    }

    /**
     * Sets app type and language and recomputes everything that depends on them. Content lives
     * in a folder of its own per edition (world history or WWII) and language, on the device and
     * on the content server.
     */
    public void resetProperties(AppType appType, String language) {
        this.appType = appType;
        this.appLanguage = language;
        sPackageName = "ixmetec." + appType.getPackagesSuffix();

        boolean wwii = VersionService.isWWII(appType);
        contentFolder = (wwii ? "ww2_" : "") + language;

        if (wwii) {
            iYearfrom = 1933;
            iYearto = 1946;
            iStartYear = 1939;
            laltidude = 50f;
            longidude = 15f;
        } else {
            iYearfrom = -10000;
            iYearto = 2030;
            iStartYear = 1500;
            laltidude = 45f;
            longidude = 12f;
        }
        allowWikipediaLinks = VersionService.isOnlinePossibleType(appType);
        bEditTexts = VersionService.isTestVersion(appType) && VersionService.hasMap(appType);
    }

    public AppType getAppType() {
        return appType;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public List<String> getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    public String getsPackageName() {
        return sPackageName;
    }

    /**
     * The content folder under the app's files directory.
     */
    public String getHistoryBrowserPath() {
        return ChronicaApplication.getInstance().getFilesDir().getAbsolutePath()
                + "/historybrowser/" + contentFolder + "/";
    }

    public String getDatabasePath() {
        return getHistoryBrowserPath() + "database/";
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getImagesPath() {
        return getHistoryBrowserPath() + "images/";
    }

    public String getVersionenFile() {
        return versionenFile;
    }

    public String getInfoFile() {
        return infoFile;
    }

    /**
     * The content server's folder for this edition and language.
     */
    public String getWebfilesURI() {
        return getWebfilesURIMain() + contentFolder + "/";
    }

    /**
     * The content server's base address, from the system property chronica.webfiles.url.
     */
    public String getWebfilesURIMain() {
        String base = System.getProperty(WEBFILES_URL_PROPERTY, DEFAULT_WEBFILES_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    public String getsDatabasezip() {
        return sDatabasezip;
    }

    public String getImagePack() {
        return imagePack;
    }

    public String getsDatabasename2upgrade() {
        return sDatabasename2upgrade;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getsImageExtension() {
        return sImageExtension;
    }

    public void setsImageExtension(String sImageExtension) {
        this.sImageExtension = sImageExtension;
    }

    public int getiYearfrom() {
        return iYearfrom;
    }

    public int getiYearto() {
        return iYearto;
    }

    public int getiStartYear() {
        return iStartYear;
    }

    public float getLaltidude() {
        return laltidude;
    }

    public float getLongidude() {
        return longidude;
    }

    public boolean isBsipro() {
        return bsipro;
    }

    public void setBsipro(boolean bsipro) {
        this.bsipro = bsipro;
    }

    public void setTimelineArranger(boolean timelineArranger) {
        timelineArrangerConfig.setArrangeTimeline(timelineArranger);
    }

    public TimelineArrangerConfig getTimelineArrangerConfig() {
        return timelineArrangerConfig;
    }

    public boolean isDebugVersion() {
        return debugVersion;
    }

    public boolean isBloadphases() {
        return bloadphases;
    }

    public boolean isAllowWikipediaLinks() {
        return allowWikipediaLinks;
    }

    public boolean isbEditTexts() {
        return bEditTexts;
    }
}
