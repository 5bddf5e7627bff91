package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;

/** What the preferences keep between starts: bookmarks, the content source and the online update date. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceServiceTest {

    private final AppProperties appProperties = AppProperties.getInstance();

    @Test
    public void onlineDownloadKeepsItsSourceTypeAndDateForTheNextStart() throws Exception {
        PreferenceService preferenceService = new PreferenceService(appProperties);
        assertEquals(SourceType.UNDEFINED, preferenceService.getSourceType());
        assertNull(preferenceService.getLastOnlineUpdateDate());

        // as UpdateContentService does after the online data is unpacked
        appProperties.setSourceType(SourceType.ONLINE);
        Date downloaded = new Date(1_700_000_000_000L);
        try {
            new PreferenceService(appProperties).saveLastOnlineUpdateDate(downloaded);
        } finally {
            appProperties.setSourceType(SourceType.UNDEFINED);
        }

        PreferenceService nextStart = new PreferenceService(appProperties);
        assertEquals(SourceType.ONLINE, nextStart.getSourceType());
        assertEquals(downloaded, nextStart.getLastOnlineUpdateDate());

        // wiping the data
        nextStart.saveSourceType(SourceType.UNDEFINED);
        assertEquals(SourceType.UNDEFINED, new PreferenceService(appProperties).getSourceType());
    }
}
