/*
 * Wraps one private SharedPreferences file named companion_preferences: every SharedPreferences
 * method forwards unchanged to it. The helper methods store the last paired device as JSON text
 * and the installation checkbox flag under keys from PreferenceKeys. The helpers write with
 * commit, which blocks until the value is persisted. getPairingInfo turns both a missing entry and
 * an unparsable entry into null.
 */
package com.samsung.smartview.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.smartview.service.pairing.PairingInfo;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 * <p>{@code CompanionPreferences} wraps the Android {@link SharedPreferences} mechanism and
 * provides convenience methods to store and retrieve objects from it.</p>
 * 
 */
public class CompanionPreferences implements SharedPreferences, PreferenceKeys
{
    private final static String tag = CompanionPreferences.class.getSimpleName();

    private final Logger logger = Logger.getLogger(CompanionPreferences.class.getName());

    /** SharedPreferences access */
    private final SharedPreferences prefs;

    /**
     * <p>Creates a new companion preferences instance with the given context.</p>
     * @param context an application context
     */
    public CompanionPreferences(final Context context)
    {
        super();
        // Instances built from any context of the app open the same named file, so writes through
        // one are visible through the others.
        this.prefs = context.getSharedPreferences("companion_preferences", Context.MODE_PRIVATE);
    }

    public PairingInfo getPairingInfo()
    {
        // The null default marks a missing key, meaning no pairing has been saved yet, and null is
        // returned.
        final String info = prefs.getString(lastConnectedDevice, null);
        if (info == null)
        {
            return null;
        }
        try
        {
            // Parses the text written by savePairingInfo; a JSONException is logged as a warning
            // and reported to the caller as null, the same as a missing entry.
            return new PairingInfo(info);
        }
        catch (final JSONException e)
        {
            logger.logp(Level.WARNING, tag, "getPairingInfo", e.getMessage(), e);
            return null;
        }
    }

    public void savePairingInfo(final PairingInfo pairingInfo)
    {
        // Stored as the JSON string from toJsonString so getPairingInfo can rebuild it with the
        // string constructor; a later save overwrites the earlier device.
        final String jsonString = pairingInfo.toJsonString();
        // commit runs synchronously on the calling thread, and its success flag is not checked.
        prefs.edit().putString(lastConnectedDevice, jsonString).commit();
    }
    
    public void setInstallationCheckBoxState(boolean checkBoxState)
    {
    	prefs.edit().putBoolean(installationCheckBoxState, checkBoxState).commit();
    }

    /***********************************************************************
    * Methods delegating to shared preferences wrapped by this instance
    * 
    ***********************************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, ?> getAll()
    {
        return prefs.getAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(final String key, final String defValue)
    {
        return prefs.getString(key, defValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues)
    {
        return prefs.getStringSet(key, defValues);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(final String key, final int defValue)
    {
        return prefs.getInt(key, defValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong(final String key, final long defValue)
    {
        return prefs.getLong(key, defValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getFloat(final String key, final float defValue)
    {
        return prefs.getFloat(key, defValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean(final String key, final boolean defValue)
    {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(final String key)
    {
        return prefs.contains(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Editor edit()
    {
        // Edits made through the returned editor go to the same file the helper methods use, so
        // they can overwrite lastConnectedDevice or installationCheckBoxState.
        return prefs.edit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
    {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
    {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
