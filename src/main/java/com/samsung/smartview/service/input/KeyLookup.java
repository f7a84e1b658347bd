package com.samsung.smartview.service.input;

import android.util.SparseArray;

import java.util.logging.Logger;

public final class KeyLookup {

    private static final String TAG = KeyLookup.class.getSimpleName();
    private static final Logger LOGGER = Logger.getLogger(KeyLookup.class.getName());

    private static final SparseArray<KeyCode> keysById = new SparseArray<KeyCode>();

    /**
     * Returns null when nothing is stored under id, so callers must handle a missing key.
     */
    public static KeyCode getKeyById(int id) {
        LOGGER.entering(TAG, "getKeyById");

        KeyCode retVal = null;
        // SparseArray.get gives null for an absent id; that null is what gets returned.
        KeyCode key = keysById.get(id);

        if (key != null) {
            retVal = key;
        }

        LOGGER.exiting(TAG, "getKeyById", retVal);

        return retVal;
    }
}
