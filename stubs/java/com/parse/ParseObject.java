/*
 * Stand-in for the Parse Android SDK (not served): a row of a class, kept with all others of the
 * local backend (see Parse) and written to its file on each save.
 */
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ParseObject {
    static final List<ParseObject> all = new ArrayList<>();

    final String className;
    final JSONObject values;
    private String objectId;

    public ParseObject(String className) {
        this(className, new JSONObject(), null);
    }

    private ParseObject(String className, JSONObject values, String objectId) {
        this.className = className;
        this.values = values;
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Object get(String key) {
        return values.opt(key);
    }

    /**
     * Here any stored value comes back in its string form, but the SDK's getString gives null for
     * a value that is not a String.
     */
    public String getString(String key) {
        return values.has(key) ? values.optString(key) : null;
    }

    public int getInt(String key) {
        return values.optInt(key);
    }

    /**
     * Writes the whole store at once on the calling thread and returns nothing; the SDK's
     * saveInBackground saves off the calling thread and returns a Task.
     */
    public void saveInBackground() {
        synchronized (all) {
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().substring(0, 10);
                all.add(this);
            }
            write(Parse.store);
        }
    }

    static void load(File file) {
        synchronized (all) {
            all.clear();
            try {
                JSONArray rows = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    all.add(new ParseObject(row.getString("className"), row.getJSONObject("values"), row.getString("objectId")));
                }
            } catch (IOException | JSONException e) {
                // no store yet: start empty
            }
        }
    }

    private static void write(File file) {
        if (file == null) {
            return;
        }
        JSONArray rows = new JSONArray();
        try {
            for (ParseObject o : all) {
                rows.put(new JSONObject().put("className", o.className).put("objectId", o.objectId).put("values", o.values));
            }
            Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean matches(String className, JSONObject where) {
        if (!this.className.equals(className)) {
            return false;
        }
        for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!String.valueOf(where.opt(key)).equals(String.valueOf(values.opt(key)))) {
                return false;
            }
        }
        return true;
    }
}
