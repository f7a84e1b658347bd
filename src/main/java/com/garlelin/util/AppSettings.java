/*
 * Reads the cast options from the app's default SharedPreferences through one shared instance: the
 * target image size as a Point and the media server's options packed into a new Bundle. Nothing
 * here writes the preferences, and every getter reads them again, so a change made elsewhere shows
 * on the next call.
 */
package com.garlelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Cast settings kept in the default preferences: the resolution that images are scaled to and
 * the media server's options.
 */
public class AppSettings {
    private static AppSettings instance;

    final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AppSettings getInstance(Context context) {
        // Only the first call builds the instance, and it keeps the application context, so a
        // later caller's context is ignored and no Activity is held.
        if (instance == null)
            instance = new AppSettings(context.getApplicationContext());
        return instance;
    }

    /** "WxH", 1920x1080 unless set. */
    public Point getResolution() {
        // A stored "1280x720" gives Point(1280, 720); a value without an x, or with a part that is
        // not a number, throws from the index or from parseInt.
        String[] size = preferences.getString("cast_resolution", "1920x1080").split("x");
        return new Point(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    /** The bitrate (-1 serves files as they are) and whether GIFs are transcoded. */
    public Bundle getServerOptions() {
        Bundle options = new Bundle();
        options.putInt("bitrate", preferences.getInt("cast_bitrate", -1));
        options.putBoolean("gifTranscode", preferences.getBoolean("cast_gif_transcode", true));
        return options;
    }
}
