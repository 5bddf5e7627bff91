/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served by any
 * registry this build can use. It keeps the calls the app makes; every hit is written to the log
 * and nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
