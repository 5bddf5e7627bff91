/*
 * Tests VersionService's static queries. The three type getters reflect the build, while the other
 * answers follow whichever AppType was last passed to AppProperties.resetProperties, so each test
 * sets the type before it asks. doesVersionFileExist looks for the versions file under the history
 * browser path of the current language. The demo checks combine the inclusive year range 1600 to
 * 1800 with the demo type and the date held in HistoryState.
 */
package ixmetec.chronicbrowser.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.HistoryState;

/** The variant answers the whole app branches on, and the marker of installed content. */
@RunWith(RobolectricTestRunner.class)
public class VersionServiceTest {

    /**
     * A singleton shared by every test. A type set by resetProperties stays in place until the
     * next reset, so each test sets the type it needs.
     */
    private final AppProperties appProperties = AppProperties.getInstance();

    @Test
    public void theBuildIsTheFullMapVariantAndTheTestDialogSwitchesBetweenItsTestAndReleaseTypes() {
        assertEquals(AppType.MAP, VersionService.getAppType());
        assertEquals(AppType.MAP_TEST, VersionService.getTestVersionAppType());
        assertEquals(AppType.MAP, VersionService.getProductionVersionAppType());
    }

    @Test
    public void answersFollowTheAppTypeThatResetPropertiesSetLast() {
        // A demo test type with a map: it counts as test, demo and map, but not as WWII and not as
        // online-possible.
        appProperties.resetProperties(AppType.MAP_DEMO_TEST, "en");
        assertTrue(VersionService.isTestVersion());
        assertTrue(VersionService.isDemoVersion());
        assertTrue(VersionService.hasMap());
        assertFalse(VersionService.isWWII());
        assertFalse(VersionService.isOnlinePossibleType());

        // The plain timeline type has no map, is neither test nor demo, and is online-possible.
        appProperties.resetProperties(AppType.TIMELINE, "en");
        assertFalse(VersionService.isTestVersion());
        assertFalse(VersionService.isDemoVersion());
        assertFalse(VersionService.hasMap());
        assertTrue(VersionService.isTimeline());
        assertTrue(VersionService.isOnlinePossibleType());

        // A WWII test type keeps the map, is not a timeline and is not online-possible. The "de"
        // language does not change these answers.
        appProperties.resetProperties(AppType.WW2_TEST, "de");
        assertTrue(VersionService.isTestVersion());
        assertTrue(VersionService.isWWII());
        assertTrue(VersionService.hasMap());
        assertFalse(VersionService.isTimeline());
        assertFalse(VersionService.isOnlinePossibleType());
    }

    @Test
    public void contentCountsAsInstalledOnceTheVersionsFileExists() throws Exception {
        // With "de", no versions file exists yet. The mkdirs assertion also shows that the folder
        // did not exist before.
        appProperties.resetProperties(AppType.MAP, "de");
        assertFalse(VersionService.doesVersionFileExist(appProperties));
        File versions = new File(appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile());
        assertTrue(versions.getParentFile().mkdirs());
        assertTrue(versions.createNewFile());
        assertTrue(VersionService.doesVersionFileExist(appProperties));
        // Switching to "en" changes the path, so the file created for "de" no longer counts.
        appProperties.resetProperties(AppType.MAP, "en");
        assertFalse(VersionService.doesVersionFileExist(appProperties));
    }

    @Test
    public void theDemoShowsTheYears1600To1800AndMasksTheRestOnlyInDemoBuilds() {
        // Both bounds are inclusive: 1600 and 1800 are in range, and the years just outside them
        // are not.
        assertFalse(VersionService.isYearInDemoRange(1599));
        assertTrue(VersionService.isYearInDemoRange(1600));
        assertTrue(VersionService.isYearInDemoRange(1800));
        assertFalse(VersionService.isYearInDemoRange(1801));

        appProperties.resetProperties(AppType.MAP_DEMO, "en");
        // In a demo build, 1700 lies inside the range and is shown, while 1900 lies outside and is
        // masked.
        HistoryState.setDate(1700, 1, 1);
        assertFalse(VersionService.isoutOfDemoContent());
        HistoryState.setDate(1900, 1, 1);
        assertTrue(VersionService.isoutOfDemoContent());

        // The date is still 1900, but a non-demo type never reports content outside the demo.
        appProperties.resetProperties(AppType.MAP, "en");
        assertFalse(VersionService.isoutOfDemoContent());
    }
}
