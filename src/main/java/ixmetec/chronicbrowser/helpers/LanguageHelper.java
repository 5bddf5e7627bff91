package ixmetec.chronicbrowser.helpers;

import java.util.Locale;

public class LanguageHelper {

    /**
     * The language that the test start dialog chose in place of the device's, or null.
     */
    private static String simulatedDeviceLanguage;

    private LanguageHelper() {
    }

    /**
     * The device's language code, e.g. "de", unless a simulated language was set.
     */
    public static String getDeviceLanguage() {
        if (simulatedDeviceLanguage != null)
            return simulatedDeviceLanguage;
        return Locale.getDefault().getLanguage();
    }

    public static void setSimulatedDeviceLanguage(String language) {
        simulatedDeviceLanguage = language;
    }
}
