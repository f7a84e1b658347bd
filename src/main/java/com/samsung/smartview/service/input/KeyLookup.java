/*
 * Translates the Android view id of a remote-control button into the KeyCode it should send. The
 * SparseArray is filled once when the class loads and afterwards only read, through getKeyById,
 * which logs entry and exit with java.util.logging around the lookup.
 */
package com.samsung.smartview.service.input;

import android.util.SparseArray;

import com.samsung.smartview.R;

import java.util.logging.Logger;

public final class KeyLookup {

    private static final String TAG = KeyLookup.class.getSimpleName();
    private static final Logger LOGGER = Logger.getLogger(KeyLookup.class.getName());

    /**
     * SparseArray keys on primitive int ids, avoiding the boxing a HashMap<Integer, KeyCode> would
     * need; putting an id twice keeps only the later KeyCode.
     */
    private static final SparseArray<KeyCode> keysById = new SparseArray<KeyCode>();

    static {
        // The tablet remote's buttons (res/layout/activity_remote_*_onscreen, rc_keys_*) and their keys.
        keysById.put(R.id.rc_key_0, KeyCode.KEY_0);
        keysById.put(R.id.rc_key_1, KeyCode.KEY_1);
        keysById.put(R.id.rc_key_2, KeyCode.KEY_2);
        keysById.put(R.id.rc_key_3, KeyCode.KEY_3);
        keysById.put(R.id.rc_key_4, KeyCode.KEY_4);
        keysById.put(R.id.rc_key_5, KeyCode.KEY_5);
        keysById.put(R.id.rc_key_6, KeyCode.KEY_6);
        keysById.put(R.id.rc_key_7, KeyCode.KEY_7);
        keysById.put(R.id.rc_key_8, KeyCode.KEY_8);
        keysById.put(R.id.rc_key_9, KeyCode.KEY_9);
        keysById.put(R.id.rc_key_ch_list, KeyCode.KEY_CH_LIST);
        keysById.put(R.id.rc_key_chdown, KeyCode.KEY_CHDOWN);
        keysById.put(R.id.rc_key_chup, KeyCode.KEY_CHUP);
        keysById.put(R.id.rc_key_cyan, KeyCode.KEY_CYAN);
        keysById.put(R.id.rc_key_down, KeyCode.KEY_DOWN);
        keysById.put(R.id.rc_key_enter, KeyCode.KEY_ENTER);
        keysById.put(R.id.rc_key_exit, KeyCode.KEY_EXIT);
        keysById.put(R.id.rc_key_ff, KeyCode.KEY_FF);
        keysById.put(R.id.rc_key_green, KeyCode.KEY_GREEN);
        keysById.put(R.id.rc_key_guide, KeyCode.KEY_GUIDE);
        keysById.put(R.id.rc_key_home, KeyCode.KEY_HOME);
        keysById.put(R.id.rc_key_info, KeyCode.KEY_INFO);
        keysById.put(R.id.rc_key_left, KeyCode.KEY_LEFT);
        keysById.put(R.id.rc_key_mbr_bd_popup, KeyCode.KEY_MBR_BD_POPUP);
        keysById.put(R.id.rc_key_mbr_stb_guide, KeyCode.KEY_MBR_STB_GUIDE);
        keysById.put(R.id.rc_key_mbr_stbbd_menu, KeyCode.KEY_MBR_STBBD_MENU);
        keysById.put(R.id.rc_key_menu, KeyCode.KEY_MENU);
        keysById.put(R.id.rc_key_mute, KeyCode.KEY_MUTE);
        keysById.put(R.id.rc_key_pause, KeyCode.KEY_PAUSE);
        keysById.put(R.id.rc_key_play, KeyCode.KEY_PLAY);
        keysById.put(R.id.rc_key_prech, KeyCode.KEY_PRECH);
        keysById.put(R.id.rc_key_rec, KeyCode.KEY_REC);
        keysById.put(R.id.rc_key_red, KeyCode.KEY_RED);
        keysById.put(R.id.rc_key_return, KeyCode.KEY_RETURN);
        keysById.put(R.id.rc_key_rewind, KeyCode.KEY_REWIND);
        keysById.put(R.id.rc_key_right, KeyCode.KEY_RIGHT);
        keysById.put(R.id.rc_key_source, KeyCode.KEY_SOURCE);
        keysById.put(R.id.rc_key_stop, KeyCode.KEY_STOP);
        keysById.put(R.id.rc_key_tools, KeyCode.KEY_TOOLS);
        keysById.put(R.id.rc_key_up, KeyCode.KEY_UP);
        keysById.put(R.id.rc_key_voldown, KeyCode.KEY_VOLDOWN);
        keysById.put(R.id.rc_key_volup, KeyCode.KEY_VOLUP);
        keysById.put(R.id.rc_key_yellow, KeyCode.KEY_YELLOW);
        // The power key is the one entry whose id lies outside the rc_key_ series.
        keysById.put(R.id.remote_second_power, KeyCode.KEY_POWER);
    }

    /**
     * Returns null for any id not registered above, for example a view that is not a remote
     * button, so callers must check before sending. entering and exiting log at FINER, so these
     * records appear only when the logger is set that low; the exiting record includes the key, or
     * null.
     */
    public static KeyCode getKeyById(int id) {
        LOGGER.entering(TAG, "getKeyById");

        KeyCode key = keysById.get(id);

        LOGGER.exiting(TAG, "getKeyById", key);

        return key;
    }
}
