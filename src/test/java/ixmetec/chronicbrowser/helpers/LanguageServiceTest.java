/*
 * Sets the JVM default locale, and optionally LanguageHelper's simulated device language, and then
 * asks LanguageService for the content language of the current app type. A German locale gives
 * "de" and a French one falls back to "en". A simulated "de" overrides the French locale and is
 * also what getDeviceLanguage reports.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.version.VersionService;

/** The content language follows the device where the app has it, else English. */
@RunWith(RobolectricTestRunner.class)
public class LanguageServiceTest {

    /**
     * The locale at construction is stored so that restoreDevice can put it back and clear the
     * simulation, since both are global and would otherwise carry into later tests.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreDevice() {
        Locale.setDefault(deviceLocale);
        LanguageHelper.setSimulatedDeviceLanguage(null);
    }

    private static String appLanguage() {
        return LanguageService.evalAppLanguage(VersionService.getAppType(), AppProperties.getInstance());
    }

    @Test
    public void deviceLanguageWhenSupportedElseEnglish() {
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", appLanguage());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("en", appLanguage());
    }

    @Test
    public void simulatedLanguageOfTheTestStartDialogWins() {
        Locale.setDefault(Locale.FRANCE);
        LanguageHelper.setSimulatedDeviceLanguage("de");
        assertEquals("de", appLanguage());
        assertEquals("de", LanguageHelper.getDeviceLanguage());
    }
}
