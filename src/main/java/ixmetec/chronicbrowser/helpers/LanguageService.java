package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.version.AppType;

public class LanguageService {

    /**
     * The language used when the device's language is not supported.
     */
    public static final String DEFAULT_LANGUAGE = "en";

    private LanguageService() {
    }

    /**
     * The content language of the app: the device's (or the simulated) language when the app
     * supports it, else English.
     */
    public static String evalAppLanguage(AppType appType, AppProperties appProperties) {
        String deviceLanguage = LanguageHelper.getDeviceLanguage();
        if (appProperties.getSupportedLanguages().contains(deviceLanguage))
            return deviceLanguage;
        return DEFAULT_LANGUAGE;
    }
}
