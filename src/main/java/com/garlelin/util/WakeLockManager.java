package com.garlelin.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockManager {
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Releasing first means repeated calls never stack locks. At most one wake lock and one Wi-Fi
     * lock are held by this manager.
     */
    public void acquireLocks(Context context) {
        // Make sure the existing locks are released.
        releaseLocks();

        Log.i("AllCast", "Acquiring partial lock.");
        wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AllCast");
        wakeLock.acquire();

        // Also keep the WiFi connection active.
        wifiLock = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
                "AllCast");
        wifiLock.acquire();
    }

    /**
     * Release the locks that the WakeLock Manager is holding.
     */
    public void releaseLocks() {
        Log.i("AllCast", "Releasing locks.");
        // Each lock is released in its own try, so a failure on the Wi-Fi lock still lets the wake
        // lock go. A field is cleared only after its release succeeds. This is a no-op when
        // nothing is held.
        try {
            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
        } catch(Exception ex) { /* don't care */ }
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch(Exception ex) { /* don't care */ }
    }
}
