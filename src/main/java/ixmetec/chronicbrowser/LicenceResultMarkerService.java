package ixmetec.chronicbrowser;

import android.app.Activity;

import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Records the result of the licence check in the preferences, per app type. Nothing reads it to
 * pass a later check: each start that needs the licence checks it again.
 */
public class LicenceResultMarkerService {

    public static final String LICENCE_RESULT_KEY = "licence_result";
    public static final String LICENSED = "licensed";
    public static final String NOT_LICENSED = "not_licensed";

    /**
     * The preferences are reached through PreferenceService's static access, so the arguments
     * are not kept.
     */
    public LicenceResultMarkerService(Activity activity, PreferenceService preferenceService, AppProperties appProperties) {
    }

    private String getPreferenceName() {
        return LICENCE_RESULT_KEY + "_" + VersionService.getAppType().toString();
    }

    public void markLicenseCheckedAndOk() {
        PreferenceService.setPreferenceValue(getPreferenceName(), LICENSED);
    }

    public void markLicenceNotOk() {
        PreferenceService.setPreferenceValue(getPreferenceName(), NOT_LICENSED);
    }
}
