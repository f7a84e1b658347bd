package com.samsung.smartview.device;

import android.content.Context;
import android.content.res.Resources;

/**
 * Access to the Android's resources.
 */
public final class ResourceProvider {

    /* Package */volatile static Context context;

    /**
     * Method returns string from resources with given resource id and handle
     * resources without content.
     * 
     * @param resourceId
     *            Resource id of string declared in strings.xml
     * @return String value or empty text inline
     */
    public static String getStringOrEmpty(int resourceId) {
        String value;
        // Id 0 means no resource and gives "" without a lookup. Other ids need context set by
        // ContextInitializer.
        if (resourceId == 0) {
            value = "";
        } else {
            value = context.getString(resourceId);
        }
        return value;
    }

    public static Resources getResources() {
        return context.getResources();
    }

}
