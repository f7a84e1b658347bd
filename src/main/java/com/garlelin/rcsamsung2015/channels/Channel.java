/*
 * Holds one TV channel's data and converts it to and from the JSON object form that ChannelMap
 * stores in preferences and uploads. A channel is built empty, from such a JSON object through
 * fromJson, or from a device channel model through bindDevice, which copies only name and number.
 * toJson writes every numeric field as a decimal string and fromJson parses them back with
 * Integer.valueOf, so the two methods must keep the same keys and formats.
 */
package com.garlelin.rcsamsung2015.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    protected String number = "";
    protected String name = "";
    protected String alias = "";
    protected String channelHead = "";
    protected boolean favorite = false;
    protected int favoritePosition = -1;
    protected String language = "";
    protected String languageCode = "DE";
    protected int id = -1;
    protected int sdAlternativeChannelId = -1;
    protected int hdAlternativeChannelId = -1;
    protected int categoryId = -1;
    public String logoSmallPath = "";
    public String logoBigPath = "";
    protected String type = "";
    /**
     * Device channel model kept by bindDevice; null for channels built from JSON or with the empty
     * constructor.
     */
    public com.samsung.smartview.service.channel.model.Channel device;
    protected String livestream = "";
    protected String hbbSite = "";
    protected String website = "";
    protected long timestamp = 0;

    public Channel() {
    }

    public Channel(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }

    public Channel(com.samsung.smartview.service.channel.model.Channel channel) {
        this.bindDevice(channel);
    }

    @Override
    public String toString() {
        // Example: name ARD, number 1 and id 5 give "ARD (Kanal 1) - 5".
        return getName() + " (Kanal " + getNumber() + ") - " + getId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getId() {
        return id;
    }

    /**
     * A path without http gets the fixed logo host prefix ending in large; an empty path, or one
     * already holding http, is returned unchanged. The result is also written back to logoBigPath,
     * so a second call sees the full URL and returns it as is, and a later toJson stores the full
     * URL. Example: "/ard.png" becomes the prefix followed by "/ard.png".
     */
    public String getLogoBigUrl() {
        String result = "";
        String largeLogoPath = logoBigPath;
        if (!largeLogoPath.isEmpty() && !largeLogoPath.contains("http")) {
            result = "http://cdn.logos.example/broadcast_images/large" + largeLogoPath;
        }
        if (result.isEmpty()) {
            result = logoBigPath;
        }
        logoBigPath = result;
        return result;
    }

    public void setLogoBigPath(String logoBigPath) {
        this.logoBigPath = logoBigPath;
    }

    public String getLivestream() {
        return livestream;
    }

    public void setLivestream(String livestream) {
        this.livestream = livestream;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("Name", getName());
            json.put("Alias", alias);
            json.put("DispChNum", getNumber());
            // Numbers go out as strings, the form fromJson reads with getString.
            json.put("ID", Integer.toString(id));
            json.put("SDAlternativeChannelID", Integer.toString(sdAlternativeChannelId));
            json.put("HDAlternativeChannelID", Integer.toString(hdAlternativeChannelId));
            json.put("categoryid", Integer.toString(categoryId));
            json.put("Favorite", favorite);
            json.put("FavoritePosition", Integer.toString(favoritePosition));
            json.put("LogoSmallPath", logoSmallPath);
            json.put("LogoBigPath", logoBigPath);
            json.put("LanguageCode", languageCode);
            json.put("Language", language);
            json.put("Type", type);
            json.put("Livestream", livestream);
            json.put("HbbSite", hbbSite);
            json.put("Website", website);
            json.put("ChannelHead", channelHead);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Every key is read with the strict getters, so any missing key throws JSONException, which is
     * caught and turns the result to false. Fields read before that key keep their new values, and
     * later ones keep their old ones. Returns true only when all keys were present.
     */
    public boolean fromJson(JSONObject jsonObject) {
        boolean result = true;
        try {
            name = jsonObject.getString("Name");
            livestream = jsonObject.getString("Livestream");
            alias = jsonObject.getString("Alias");
            this.setNumber(jsonObject.getString("DispChNum"));
            id = Integer.valueOf(jsonObject.getString("ID"));
            sdAlternativeChannelId = Integer.valueOf(jsonObject.getString("SDAlternativeChannelID"));
            hdAlternativeChannelId = Integer.valueOf(jsonObject.getString("HDAlternativeChannelID"));
            favorite = jsonObject.getBoolean("Favorite");
            favoritePosition = Integer.valueOf(jsonObject.getString("FavoritePosition"));
            logoSmallPath = jsonObject.getString("LogoSmallPath");
            logoBigPath = jsonObject.getString("LogoBigPath");
            // Media/URI is read only when LogoBigPath is the empty string; if that key is then
            // missing, the whole read fails as above.
            if (logoBigPath.isEmpty()) {
                logoBigPath = jsonObject.getString("Media/URI");
            }
            languageCode = jsonObject.getString("LanguageCode");
            language = jsonObject.getString("Language");
            type = jsonObject.getString("Type");
            hbbSite = jsonObject.getString("HbbSite");
            website = jsonObject.getString("Website");
            channelHead = jsonObject.getString("ChannelHead");
            categoryId = Integer.parseInt(jsonObject.getString("categoryid"));


        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Takes display name and number from the device channel and keeps a reference to it; other
     * fields stay as they were. Always returns true.
     */
    public boolean bindDevice(com.samsung.smartview.service.channel.model.Channel channel) {
        name = channel.getDisplayChannelName();
        this.setNumber(channel.getDisplayChannelNumber());
        channel.getType();
        device = channel;

        return true;
    }
}
