/*
 * Reads ConnectivityManager's TYPE_WIFI_P2P value by reflection at runtime.
 */
package com.samsung.smartview.device;

import android.net.ConnectivityManager;

import java.util.logging.Logger;

public final class ConnectivityHelper {

    private static final Logger logger = Logger.getLogger(ConnectivityHelper.class.getName());

    private ConnectivityHelper() {
    }

    public static int getWifiP2pType() {
        try {
            // Reflection lets this compile without the field; a missing or inaccessible field
            // surfaces as IllegalStateException.
            return ConnectivityManager.class.getField("TYPE_WIFI_P2P").getInt(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
