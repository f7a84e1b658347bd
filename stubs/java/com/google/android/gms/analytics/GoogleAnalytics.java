/*
 * Stand-in for Google Play services Analytics (not served): hands out trackers that record their
 * hits on the device instead of sending them.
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

    /**
     * configResId is ignored; the library configures the tracker from that XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
