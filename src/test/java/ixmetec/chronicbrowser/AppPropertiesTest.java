/*
 * Checks the paths, server addresses, language, flags and year range that
 * AppProperties.resetProperties derives from an app type and a language. Each step resets the
 * shared singleton and then reads its getters, so every assert depends only on the most recent
 * reset. The server base is read from a system property, which the After method clears so that no
 * later class sees it.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.version.AppType;

/** The values resetProperties derives from the language and the app type. */
@RunWith(RobolectricTestRunner.class)
public class AppPropertiesTest {

    /**
     * The app-wide singleton, so each reset here also changes what the rest of the app reads
     * during this run.
     */
    private final AppProperties appProperties = AppProperties.getInstance();

    @After
    public void clearServerSetting() {
        System.clearProperty(AppProperties.WEBFILES_URL_PROPERTY);
    }

    @Test
    public void contentFoldersOnDeviceAndServerFollowLanguageAndEdition() {
        // Set before the reset so that the web file URIs below are built on it. The main URI gets
        // a trailing slash, and the language URI adds the language folder: .../content becomes
        // .../content/de/.
        System.setProperty(AppProperties.WEBFILES_URL_PROPERTY, "http://localhost:8123/content");
        appProperties.resetProperties(AppType.MAP, "de");
        String filesDir = ChronicaApplication.getInstance().getFilesDir().getAbsolutePath();
        assertEquals(filesDir + "/historybrowser/de/", appProperties.getHistoryBrowserPath());
        assertEquals(filesDir + "/historybrowser/de/database/", appProperties.getDatabasePath());
        assertEquals(filesDir + "/historybrowser/de/images/", appProperties.getImagesPath());
        assertEquals("http://localhost:8123/content/", appProperties.getWebfilesURIMain());
        assertEquals("http://localhost:8123/content/de/", appProperties.getWebfilesURI());
        assertEquals("de", appProperties.getAppLanguage());
        assertEquals(-10000, appProperties.getiYearfrom());

        // WW2 puts ww2_ before the language folder, both on the device and on the server. It
        // narrows the years to 1933 through 1946 and starts at 1939, whereas MAP begins at -10000.
        appProperties.resetProperties(AppType.WW2, "en");
        assertEquals(filesDir + "/historybrowser/ww2_en/", appProperties.getHistoryBrowserPath());
        assertEquals("http://localhost:8123/content/ww2_en/", appProperties.getWebfilesURI());
        assertEquals(1933, appProperties.getiYearfrom());
        assertEquals(1946, appProperties.getiYearto());
        assertEquals(1939, appProperties.getiStartYear());
    }

    @Test
    public void mapTextsAreEditableInTestMapBuildsAndWikipediaLinksWhereOnlineContentIsOffered() {
        appProperties.resetProperties(AppType.MAP_TEST, "en");
        assertTrue(appProperties.isbEditTexts());
        assertTrue(appProperties.isAllowWikipediaLinks());

        // The same language gives both flags false in the demo build, so the flags follow the app
        // type.
        appProperties.resetProperties(AppType.MAP_DEMO, "en");
        assertFalse(appProperties.isbEditTexts());
        assertFalse(appProperties.isAllowWikipediaLinks());
    }
}
