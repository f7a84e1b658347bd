/*
 * Stand-in for the Parse Android SDK (not served): a query over the local backend's rows of one
 * class; the callback runs on the main thread, as the SDK's does.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final JSONObject where = new JSONObject();

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        try {
            where.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        final List<T> found = new ArrayList<>();
        synchronized (ParseObject.all) {
            for (ParseObject o : ParseObject.all) {
                if (o.matches(className, where)) {
                    found.add((T) o);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.done(found, null));
    }
}
