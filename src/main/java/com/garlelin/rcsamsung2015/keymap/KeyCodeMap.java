/*
 * The map is filled once, in the static block, when the class is first used. Looking up a number
 * that was never put returns null from the map.
 */
package com.garlelin.rcsamsung2015.keymap;

import com.samsung.smartview.service.input.KeyCode;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote's key numbers (its IR command codes) and the TV key that each one stands for. The
 * keypads and the zap screen send by these numbers; a number that is not here sends nothing.
 */
public class KeyCodeMap {
    /**
     * A plain HashMap that is written only in the static initialiser. The numbers are not
     * contiguous (3, 23 to 25 and others are absent), so callers must handle a null lookup.
     */
    public static final Map<Integer, KeyCode> keys = new HashMap<Integer, KeyCode>();

    static {
        keys.put(1, KeyCode.KEY_SOURCE);
        keys.put(2, KeyCode.KEY_POWER);
        keys.put(4, KeyCode.KEY_1);
        keys.put(5, KeyCode.KEY_2);
        keys.put(6, KeyCode.KEY_3);
        keys.put(7, KeyCode.KEY_VOLUP);
        keys.put(8, KeyCode.KEY_4);
        keys.put(9, KeyCode.KEY_5);
        keys.put(10, KeyCode.KEY_6);
        keys.put(11, KeyCode.KEY_VOLDOWN);
        keys.put(12, KeyCode.KEY_7);
        keys.put(13, KeyCode.KEY_8);
        keys.put(14, KeyCode.KEY_9);
        keys.put(15, KeyCode.KEY_MUTE);
        keys.put(16, KeyCode.KEY_CHDOWN);
        keys.put(17, KeyCode.KEY_0);
        keys.put(18, KeyCode.KEY_CHUP);
        keys.put(19, KeyCode.KEY_PRECH);
        keys.put(20, KeyCode.KEY_GREEN);
        keys.put(21, KeyCode.KEY_YELLOW);
        // The blue button's number maps to KEY_CYAN.
        keys.put(22, KeyCode.KEY_CYAN);
        keys.put(26, KeyCode.KEY_MENU);
        keys.put(31, KeyCode.KEY_INFO);
        keys.put(45, KeyCode.KEY_EXIT);
        keys.put(69, KeyCode.KEY_REWIND);
        keys.put(70, KeyCode.KEY_STOP);
        keys.put(71, KeyCode.KEY_PLAY);
        keys.put(72, KeyCode.KEY_FF);
        keys.put(73, KeyCode.KEY_REC);
        // No ButtonBindings entry uses 74.
        keys.put(74, KeyCode.KEY_PAUSE);
        keys.put(75, KeyCode.KEY_TOOLS);
        keys.put(79, KeyCode.KEY_GUIDE);
        keys.put(88, KeyCode.KEY_RETURN);
        keys.put(96, KeyCode.KEY_UP);
        keys.put(97, KeyCode.KEY_DOWN);
        keys.put(98, KeyCode.KEY_RIGHT);
        keys.put(101, KeyCode.KEY_LEFT);
        keys.put(104, KeyCode.KEY_ENTER);
        keys.put(107, KeyCode.KEY_CH_LIST);
        keys.put(108, KeyCode.KEY_RED);
        // The home button's 121 sends KEY_CONTENTS.
        keys.put(121, KeyCode.KEY_CONTENTS);
    }
}
