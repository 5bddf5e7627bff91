/*
 * Starts MainActivity for the MAP edition with no content on the device and checks how it reacts
 * to a refused licence. setUp starts the local servers, resets the properties to MAP in English
 * and wipes the data for those paths. The test idles the main looper so that the start-up check
 * and its dialog run before any assert. tearDown stops the servers and clears their URL
 * properties.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.stubs.ContentServer;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * A full build without content must pass the licence check before it downloads; the licence
 * stand-in refuses, so MainActivity shows the not-licensed alert and loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    private StandIns standIns;

    @Before
    public void setUp() throws IOException {
        standIns = StandIns.start();
        AppProperties appprop = AppProperties.getInstance();
        appprop.resetProperties(AppType.MAP, "en");
        // Wiping after the reset removes data under the paths that were just set, so the start
        // finds no version file.
        WipeDataService.wipeData(appprop);
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void theStartWithoutContentIsRefusedWithTheNotLicensedAlert() {
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the start-up's posted work so that the alert is on screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        String notLicensed = ResourceHelper.getStringResourceByName(mainActivity, "notlicensed_en");
        assertTrue(shadowOf(alert).getMessage().toString().startsWith(notLicensed));
        // The refusal is stored per app type under the result key, joined to the type by an
        // underscore.
        assertEquals(LicenceResultMarkerService.NOT_LICENSED,
                PreferenceService.getPreferenceValue(LicenceResultMarkerService.LICENCE_RESULT_KEY + "_" + AppType.MAP));
        // Because of the refusal nothing was downloaded, so there is still no version file.
        assertFalse(VersionService.doesVersionFileExist(AppProperties.getInstance()));
    }
}
