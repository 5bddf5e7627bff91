package ixmetec.chronicbrowser.version;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;

/**
 * Answers which variant runs. The build's own app type comes from the string resource app_type
 * (a build type id of AppType). The variant answers follow the app type that
 * AppProperties.resetProperties set last, so the test start dialog's choice takes effect.
 */
public class VersionService {

    private static final String TEST_SUFFIX = "_test";

    public static AppType getAppType() {
        return AppType.fromBuildId(ChronicaApplication.getInstance().getString(R.string.app_type));
    }

    /**
     * The test type of the build's variant: the build's type if it is a test type already.
     */
    public static AppType getTestVersionAppType() {
        AppType appType = getAppType();
        if (isTestVersion(appType)) {
            return appType;
        }
        AppType testType = AppType.fromBuildId(appType.getBuildType() + TEST_SUFFIX);
        return testType != null ? testType : appType;
    }

    /**
     * The released (non-test) type of the build's variant.
     */
    public static AppType getProductionVersionAppType() {
        AppType appType = getAppType();
        return AppType.fromBuildId(appType.getBuildType().replace(TEST_SUFFIX, ""));
    }

    private static AppType currentAppType() {
        return AppProperties.getInstance().getAppType();
    }

    private static AppType fullVersion(AppType appType) {
        return appType.getFullVersionAppType() != null ? appType.getFullVersionAppType() : appType;
    }

    public static boolean isTestVersion(AppType appType) {
        return appType.getBuildType().endsWith(TEST_SUFFIX);
    }

    public static boolean isDemoVersion(AppType appType) {
        return appType.getBuildType().startsWith("demo");
    }

    public static boolean isWWII(AppType appType) {
        return fullVersion(appType) == AppType.WW2;
    }

    public static boolean hasMap(AppType appType) {
        return fullVersion(appType) != AppType.TIMELINE;
    }

    /**
     * Online content (text from Wikipedia, images from the server) is offered to full world
     * history builds only.
     */
    public static boolean isOnlinePossibleType(AppType appType) {
        return !isWWII(appType) && !isDemoVersion(appType);
    }

    public static boolean isTestVersion() {
        return isTestVersion(currentAppType());
    }

    public static boolean isDemoVersion() {
        return isDemoVersion(currentAppType());
    }

    public static boolean isWWII() {
        return isWWII(currentAppType());
    }

    public static boolean hasMap() {
        return hasMap(currentAppType());
    }

    public static boolean isTimeline() {
        return fullVersion(currentAppType()) == AppType.TIMELINE;
    }

    public static boolean isOnlinePossibleType() {
        return isOnlinePossibleType(currentAppType());
    }

    /**
     * The demo shows the years 1600 to 1800, both included.
     */
    public static boolean isYearInDemoRange(int year) {
        return year >= HistoryData.MIN_DEMO_YEAR && year <= HistoryData.MAX_DEMO_YEAR;
    }

    /**
     * Whether the current date lies in the demo range.
     */
    public static boolean isInDemoRange() {
        return isYearInDemoRange(HistoryState.getYear());
    }

    /**
     * Whether the entity's date lies in the demo range; for one without a date, such as a map
     * site, the current date decides.
     */
    public static boolean isInDemoRange(HistoryEntity historyEntity) {
        return historyEntity.getDate() == null ? isInDemoRange() : isYearInDemoRange(historyEntity.getDate().getYear());
    }

    public static boolean isoutOfDemoContent() {
        return isDemoVersion() && !isInDemoRange();
    }

    /**
     * The versions file is written last by a download, so it marks installed content.
     */
    public static boolean doesVersionFileExist(AppProperties appProperties) {
        return new File(appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile()).exists();
    }

    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
