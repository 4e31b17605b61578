/*
 * Stand-in for Google Analytics (play-services-analytics, served only as an AAR): makes trackers
 * that keep and log their hits and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** configResId names the tracker's settings file; the stand-in has none to apply. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
