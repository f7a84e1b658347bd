/*
 * Probes and caches what the device supports: a phone or tablet screen, TrustZone and DPlayer
 * flags from shell getprop output, View and IR support, plus a random UUID. The constructor runs
 * initializeDeviceInfo, which on first run probes everything and commits the results to the
 * "companion_preferences" file, and on later runs only reloads them, so the shell probes run once
 * until those preferences are cleared. Every field is set during construction, so the getters just
 * read cached values.
 */
package com.samsung.smartview.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a device and get information that associated with this device.
 */
public class DeviceInfo {

    private final Logger logger = Logger.getLogger(DeviceInfo.class.getName());

    private volatile DeviceType deviceType;

    private volatile boolean trustZoneSupported;
    private volatile boolean dPlayerSupported;
    private volatile boolean irSupported;
    private volatile boolean viewSupported;

    private volatile String uuid;

    /**
     * Mirrors PREFERENCE_KEY_WAS_INITED; true once a probe run has been saved.
     */
    private boolean wasInitialized;

    /**
     * Holds the application context, so this long-lived instance keeps no Activity alive.
     */
    private Context context;

    private SharedPreferences preferences;

    /**
     * All probing runs synchronously here, including shell processes on first run, so construction
     * can block.
     */
    DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        initializeDeviceInfo();
    }

    /**
     * Returns the TrustZone support status for the current device.
     * 
     * @return TrustZone is supported for the current device
     */

    public boolean isTrustZoneSupported() {
        return trustZoneSupported;
    }

    /**
     * Returns the View support status for the current device.
     * 
     * @return View mode is supported for the current device
     */
    public boolean isViewSupported() {
        return viewSupported;
    }

    private void initializeDeviceInfo() {
        logger.entering(getClass().getSimpleName(), "initializeDeviceInfo");
        preferences = context.getSharedPreferences("companion_preferences", Context.MODE_PRIVATE);
        wasInitialized = preferences.getBoolean("PREFERENCE_KEY_WAS_INITED", false);
        // Once the flag is set, stored values are used without re-probing, so a later change such
        // as a new screen configuration is not picked up.
        if (wasInitialized) {
            loadParamsFromPreference();
        } else {
            // Must precede saving, since saveParamsToPreference calls deviceType.name(), which
            // throws NullPointerException while the type is unset.
            firstInitialization();
            saveParamsToPreference();
        }
    }

    private void firstInitialization() {
        logger.entering(getClass().getSimpleName(), "firstInitialization");
        // Setting the flag first makes the save write true, so the next construction takes the
        // load branch.
        wasInitialized = true;
        deviceType = detectDeviceType();
        trustZoneSupported = querySupportTrustZone();
        dPlayerSupported = querySupportDPlayer();
        // querySupportView calls the TrustZone and DPlayer probes again, so their getprop commands
        // may run twice.
        viewSupported = querySupportView();
        irSupported = queryIrSupport();
        uuid = generateUuid();
    }

    private void saveParamsToPreference() {
        logger.entering(getClass().getSimpleName(), "saveParamsToPreference");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PREFERENCE_KEY_DEVICE_TYPE", deviceType.name());
        editor.putBoolean("PREFERENCE_KEY_IS_SUPPORT_TRUST_ZONE", trustZoneSupported);
        editor.putBoolean("PREFERENCE_KEY_IS_SUPPORT_DPLAYER", dPlayerSupported);
        editor.putBoolean("PREFERENCE_KEY_IS_SUPPORT_VIEW", viewSupported);
        editor.putBoolean("PREFERENCE_KEY_IS_SUPPORT_IRDA", irSupported);
        editor.putString("PREFERENCE_DEVICE_UUID", uuid);
        editor.putBoolean("PREFERENCE_KEY_WAS_INITED", wasInitialized);
        editor.commit();
    }

    private void loadParamsFromPreference() {
        logger.entering(getClass().getSimpleName(), "loadParamsFromPreference");
        // A missing type falls back to PHONE; a stored name matching no constant makes valueOf
        // throw IllegalArgumentException.
        String deviceTypeName = preferences.getString("PREFERENCE_KEY_DEVICE_TYPE", DeviceType.PHONE.name());
        deviceType = DeviceType.valueOf(deviceTypeName);
        trustZoneSupported = preferences.getBoolean("PREFERENCE_KEY_IS_SUPPORT_TRUST_ZONE", false);
        dPlayerSupported = preferences.getBoolean("PREFERENCE_KEY_IS_SUPPORT_DPLAYER", false);
        viewSupported = preferences.getBoolean("PREFERENCE_KEY_IS_SUPPORT_VIEW", false);
        irSupported = preferences.getBoolean("PREFERENCE_KEY_IS_SUPPORT_IRDA", false);
        // No fallback here: uuid is null if the key is absent.
        uuid = preferences.getString("PREFERENCE_DEVICE_UUID", null);
    }

    private DeviceType detectDeviceType() {
        // LARGE and XLARGE both count as a tablet, so a NORMAL screen is a phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SMALL and UNDEFINED sizes also sit below LARGE and give PHONE.
        return (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? DeviceType.TABLET : DeviceType.PHONE;
    }

    private boolean querySupportTrustZone() {
        logger.entering(getClass().getSimpleName(), "getSupportTrustZoneParam");
        // getSystemProperty returns "" on failure, which never equals "tz", so errors read as
        // unsupported; the field is also assigned here as a side effect.
        trustZoneSupported = "tz".equalsIgnoreCase(getSystemProperty("getprop ro.hdcp2.rx"));
        logger.config("getSupportTrustZoneParam: " + trustZoneSupported);
        return trustZoneSupported;
    }

    private boolean querySupportDPlayer() {
        logger.entering(getClass().getSimpleName(), "getSupportDPlayerParam");
        String commonSrc = getSystemProperty("getprop media.enable-commonsource");
        // Both "true" and "ture" count, in any letter case; empty output gives false.
        dPlayerSupported = commonSrc != null
                && (commonSrc.equalsIgnoreCase("true") || commonSrc.equalsIgnoreCase("ture"));
        logger.config("getSupportDPlayerParam: " + dPlayerSupported);
        return dPlayerSupported;
    }

    private boolean queryIrSupport() {
        logger.entering(getClass().getSimpleName(), "getIrSupportParam");
        boolean res = false;
        // Without an "irda" system service the answer is false, before any file or shell access.
        if (context.getSystemService("irda") == null) {
            return false;
        }
        try {
            String irSendPath = "/sys/class/sec/sec_ir/ir_send";
            File irSendFile = new File(irSendPath);
            // The feature listing runs only when the sysfs IR send node exists.
            if (irSendFile != null && irSendFile.exists()) {

                Process p = null;
                BufferedReader bufferedReader = null;
                try {
                    // List the system features to look for the IR service
                    p = Runtime.getRuntime().exec("pm list features");

                    bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

                    String curLine = bufferedReader.readLine();

                    while (curLine != null) {
                        logger.info("getPropertyValue: " + curLine);
                        if (curLine.contains("com.sec.feature.irda_service")) {
                            // finally still runs on this return, so the process is destroyed and
                            // the reader closed first.
                            return true;
                        }
                        curLine = bufferedReader.readLine();
                    }

                } catch (IOException e) {
                    logger.logp(Level.SEVERE, getClass().getSimpleName(), "getIrSupportParam", "isIRSender", e);
                } finally {
                    if (p != null) {
                        p.destroy();
                    }
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        logger.logp(Level.SEVERE, getClass().getSimpleName(), "getIrSupportParam", "isIRSender", e);
                    }
                }

            }
        } catch (Exception ex) {
            res = false;

        }
        // Reaching here means the feature was not listed or something failed, so the result is
        // false.
        return res;
    }

    private String generateUuid() {
        // A random version 4 UUID, made once and stored, so it stays the same across launches.
        return UUID.randomUUID().toString();
    }
    
    private boolean querySupportView() {
    	logger.entering(getClass().getSimpleName(), "getSupportViewParam");
        final boolean viewSupported;
        // Needs a manufacturer containing SAMSUNG in any case, plus TrustZone, DPlayer or API
        // level 14 or higher, and || stops at the first true. A Samsung device on API 21 without
        // TrustZone runs both getprop probes, fails both, and passes on the SDK check.
        if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG") 
        		&& (querySupportTrustZone() || querySupportDPlayer() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            viewSupported = true;
        } else {
            viewSupported = false;
        }
        logger.config("isViewSupported: " + viewSupported);
        return viewSupported;
    }

    private String getSystemProperty(String propName) {
        logger.config("getPropertyValue: " + propName);
        Process p = null;
        BufferedReader bufferedReader = null;
        // Callers get "" rather than null when the command fails or prints nothing.
        String propValue = "";

        try {
            // Run the given command
            p = Runtime.getRuntime().exec(propName);

            // Access the output from the command
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Read the first line of the output
            String curLine = bufferedReader.readLine();

            // Only the first line is kept; any further output is dropped when the process is
            // destroyed.
            if (curLine != null) {
                propValue = curLine;
            }

        } catch (IOException e) {
            logger.logp(Level.SEVERE, getClass().getSimpleName(), "getPropertyValue", "IOException", e);
        } finally {
            // Close the process
            if (p != null) {
                p.destroy();
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "getPropertyValue", e);
            }
        }
        logger.config("getPropertyValue: " + propValue);
        return propValue;

    }
}
