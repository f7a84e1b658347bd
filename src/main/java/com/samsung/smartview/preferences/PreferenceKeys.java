/*
 * Preference key names, each formed by prefixing the interface's simple name PreferenceKeys to a
 * suffix. The getSimpleName call makes them runtime values rather than compile-time constants, and
 * renaming the interface would change every key and leave stored values under the old names.
 */
package com.samsung.smartview.preferences;

/**
 *  <p>Keys for the different preferences.</p>
 * 
 */
public interface PreferenceKeys
{
    public static final String lastConnectedDevice =
        PreferenceKeys.class.getSimpleName() + ".last.connected.device";

    /**
     * No separating dot: the value is PreferenceKeysdevice.country.code_, unlike
     * lastConnectedDevice, which is PreferenceKeys.last.connected.device.
     */
    public static final String countryCode = PreferenceKeys.class.getSimpleName() + "device.country.code_";

    public static final String ccDataEnabled =
        PreferenceKeys.class.getSimpleName() + "com.samsung.companion.secondtv.player.ccdata.enabled";

    public static final String ccDataSupportedCode =
        PreferenceKeys.class.getSimpleName() + "com.samsung.companion.secondtv.player.ccdata.supported.code";
    
    public static final String channelChangeDialog =
        PreferenceKeys.class.getSimpleName() + "channel.change.dialog";
    
    public static final String channelChangeDialogCheckBoxState = 
        PreferenceKeys.class.getSimpleName() + "check.box.state.channel.change.dialog";
    
    public static final String showInstallationDialog = 
    		PreferenceKeys.class.getSimpleName() + ".SHOW_INSTALLATION_DIALOG";
    
    /**
     * Written by CompanionPreferences.setInstallationCheckBoxState.
     */
    public static final String installationCheckBoxState = 
    		PreferenceKeys.class.getSimpleName() + ".INSTALLATION_CHECK_BOX_STATE";
}
