/*
 * Stand-in for Google Play services Analytics (not served): records each hit, with the screen name
 * set at the time, and logs it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;
    private boolean exceptionReporting;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only keeps the flag; with it enabled, the library reports uncaught exceptions as hits.
     */
    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(hit);
        if (screenName != null) {
            recorded.put("&cd", screenName);
        }
        synchronized (hits) {
            hits.add(recorded);
        }
        Log.i("Analytics", recorded.toString());
    }
}
