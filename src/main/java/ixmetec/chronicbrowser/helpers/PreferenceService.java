package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.SourceType;

/**
 * Stores values that outlive the app, in the app's shared preferences.
 */
public class PreferenceService {

    private static final String PREFERENCES_NAME = "chronica";
    private static final String SOURCE_TYPE = "sourcetype";
    private static final String LAST_ONLINE_UPDATE_DATE = "lastonlineupdatedate";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final AppProperties appProperties;

    public PreferenceService(AppProperties appProperties) {
        this.appProperties = appProperties;
    }

    private static SharedPreferences getPreferences() {
        return ChronicaApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getPreferenceValue(String key) {
        return getPreferences().getString(key, null);
    }

    public static void setPreferenceValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void clear(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /**
     * The stored source type, UNDEFINED when none is stored yet.
     */
    public SourceType getSourceType() {
        String sourceType = getPreferenceValue(SOURCE_TYPE);
        try {
            return sourceType == null ? SourceType.UNDEFINED : SourceType.valueOf(sourceType);
        } catch (IllegalArgumentException e) {
            return SourceType.UNDEFINED;
        }
    }

    public void saveSourceType(SourceType sourceType) {
        setPreferenceValue(SOURCE_TYPE, sourceType.name());
    }

    /**
     * When the online data was last downloaded (to the second), or null if never.
     */
    public Date getLastOnlineUpdateDate() throws ParseException {
        String date = getPreferenceValue(LAST_ONLINE_UPDATE_DATE);
        if (date == null)
            return null;
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }

    /**
     * Called once online data is downloaded and unpacked: saves the date and the source type that
     * the properties now hold, so the next start reads the online data again.
     */
    public void saveLastOnlineUpdateDate(Date date) {
        setPreferenceValue(LAST_ONLINE_UPDATE_DATE, new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
        saveSourceType(appProperties.getSourceType());
    }
}
