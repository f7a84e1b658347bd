/*
 * Stand-in for the Parse Android SDK (not served): a plain local backend. Objects are kept on the
 * device, in one JSON file under the app's files folder, and queries are answered from them.
 */
package com.parse;

import android.content.Context;

import java.io.File;

public final class Parse {
    static File store;

    public static void enableLocalDatastore(Context context) {
        store = new File(context.getFilesDir(), "parse.json");
    }

    /**
     * Reads no application id or client key, unlike the SDK.
     */
    public static void initialize(Context context) {
        if (store == null) {
            enableLocalDatastore(context);
        }
        ParseObject.load(store);
    }
}
