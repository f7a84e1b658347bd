/*
 * Holds the channel list keyed by channel name, plus a separate list of favorite names, and
 * persists both to shared preferences and optionally to a Parse ChannelSettings row. load fills
 * the map from a JSON array and a semicolon-joined favorites string; save writes the same two
 * forms back under ChannelMap and Favorites, so loadFromPreferences can restore what save wrote.
 * saveChannel and deleteChannel change one entry and then save locally without uploading.
 */
package com.garlelin.rcsamsung2015.channels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.garlelin.rcsamsung2015.AppHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a list of Channel objects in a hash map.
 * Key is the channel name.
 */
public class ChannelMap extends ConcurrentHashMap<String, Channel> {
    protected long lastSaved = 0;
    protected String country = "";
    /**
     * Favorite channel names as given; matching against them ignores case.
     */
    protected ArrayList<String> favorites = new ArrayList<>();
    protected ArrayList<String> hiddenChannels = new ArrayList<>();
    protected boolean saving = false;
    protected long timestamp = 0;
    protected int serviceId = 0;
    protected String countryCode = "";

    public ArrayList<String> getFavorites() {
        return favorites;
    }

    /**
     * Checks if a channel is in a favorites list
     */
    public boolean isFavorite(Channel channel) {
        // A channel with an empty name is never a favorite. The loop checks every entry without
        // stopping at the first match.
        boolean result = false;
        String name = channel.getName();
        if (!name.isEmpty()) {
            for (int i = 0; i < this.favorites.size(); i++) {
                if (name.equalsIgnoreCase(this.favorites.get(i))) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Removes a channel from favorites list
     */
    public boolean removeFavorite(Channel channel) {
        if (isFavorite(channel)) {
            String name = channel.getName();
            for (int i = 0; i < favorites.size(); i++) {
                if (name.equalsIgnoreCase(favorites.get(i))) {
                    // Stepping i back re-checks the index the next entry has moved into, so every
                    // case-insensitive duplicate is removed, e.g. both ARD and ard.
                    favorites.remove(i--);
                }
            }
        }

        return true;
    }

    /**
     * Adds a channel object to favorites list
     */
    public boolean addFavorite(Channel channel) {

        if (!isFavorite(channel)) {
            favorites.add(channel.getName());
        }

        return true;
    }

    /**
     * Build the info map from the JSON array
     */
    public boolean load(JSONArray jsonChannelMap, String favorites) throws JSONException {
        // Both collections are cleared first. A JSONException from getJSONObject leaves the map
        // holding the channels read before it. Channel's constructor swallows its own key errors,
        // so an incomplete object is still stored under whatever name it read, or the empty
        // default; equal names overwrite each other.
        this.clear(); // empty the map
        this.favorites.clear();
        for (int i = 0; i < jsonChannelMap.length(); i++) {
            JSONObject jsonObject = jsonChannelMap.getJSONObject(i);
            Channel channel = new Channel(jsonObject);
            put(channel.getName(), channel);
        }
        // Example: "ARD;ZDF;" yields ARD and ZDF; empty pieces from a leading or doubled separator
        // are skipped.
        String[] favs = favorites.split(";");
        for (int i = 0; i < favs.length; i++) {
            if (!favs[i].isEmpty()) {
                this.favorites.add(favs[i]);
            }
        }
        return true;
    }

    /**
     * Load the channel map from shared preferences
     */
    public void loadFromPreferences(SharedPreferences preferences) {
        JSONArray channelMap = null;
        try {
            String favoritesString = preferences.getString("Favorites", "");
            // With no stored map the empty default is not valid JSON, so the constructor throws
            // and the map is left as it was.
            channelMap = new JSONArray(preferences.getString("ChannelMap", ""));
            this.load(channelMap, favoritesString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save(SharedPreferences preferences, Context context, boolean uploadToParse) {
        JSONArray json = new JSONArray();

        // The map's enumeration reflects entries as of some point during the loop, so channels
        // added or removed while saving may or may not appear.
        Enumeration<String> keys = this.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Channel info = get(key);
            try {
                json.put(info.toJson());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                //continue in loop
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        String favs = "";
        try {
            for (int i = 0; i < this.favorites.size(); i++) {
                // Each name is followed by a separator, the trailing one included, matching the
                // split in load.
                favs += this.favorites.get(i) + ";";
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error while joining is reported on the local "garlelin" broadcast,
            // which ChannelFragment listens to, and the save continues with the names joined so
            // far.
            Intent intent = new Intent("garlelin");
            intent.putExtra("error", "Saving Channel Map failed");
            LocalBroadcastManager.getInstance(AppHelper.appContext).sendBroadcast(intent);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            editor.putString("ChannelMap", json.toString());
            editor.putString("Favorites", favs);
            // serviceId and countryCode are stored as strings; ChannelFragment reads serviceId and
            // countryTV back when uploading.
            editor.putString("serviceId", Integer.toString(serviceId));
            editor.putString("countryTV", countryCode);
            editor.commit();

            if (uploadToParse) {
                saveToParse(json.toString(), favs, this.serviceId, countryCode, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.saving = false;
    }

    /**
     * Puts the channel under its name, shows it among the favorites and saves the map.
     */
    public void saveChannel(Channel channel) {
        // The channel also becomes a favorite; a channel already in the map under the same name is
        // replaced.
        put(channel.getName(), channel);
        addFavorite(channel);
        save(PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext), AppHelper.appContext, false);
    }

    /**
     * Takes the channel out of the map and the favorites and saves the map.
     */
    public void deleteChannel(Channel channel) {
        remove(channel.getName());
        removeFavorite(channel);
        save(PreferenceManager.getDefaultSharedPreferences(AppHelper.appContext), AppHelper.appContext, false);
    }

    private void saveToParse(String json, final String favorites, final int serviceId, final String country, final Context context) {
        // Looks up this installation's ChannelSettings row in the background; the first match is
        // updated, otherwise, including when the query fails, a new row with device details is
        // created.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ChannelSettings");
        final String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        query.whereEqualTo("MobileDeviceID", installationId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> channelSettings, ParseException error) {
                ParseObject setting = null;

                if (error == null) {
                    if (channelSettings.size() > 0) {
                        setting = channelSettings.get(0);
                    }
                } else {
                    Log.e("SetupSelectService", error.getMessage());
                }
                if (setting == null) {
                    setting = new ParseObject("ChannelSettings");
                    setting.put("MobileDeviceID", installationId);
                    String osname = new String(System.getProperty("os.name") + "/" + System.getProperty("os.version"));
                    setting.put("MobileDeviceOS", osname);
                    setting.put("MobileDevice", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
                    setting.put("AndroidVersion", android.os.Build.VERSION.RELEASE);
                }
                // These fields are overwritten on every save, so the row holds the latest list and
                // favorites.
                setting.put("Country", country);
                setting.put("ServiceId", serviceId);
                setting.put("Channels", json);
                setting.put("Favorites", favorites);
                if (ParseUser.getCurrentUser() != null) {
                    setting.put("User", ParseUser.getCurrentUser().getObjectId());
                }
                setting.saveInBackground();
                // The broadcast is sent right after the save is started, without waiting for it to
                // finish.
                AppHelper.broadcastExtra("message", "channellist saved", context);

            }
        });

    }
}
