/*
 * Table that maps each keypad button id to one KeyCodeMap number for the keypad layouts. Every
 * number here must be a key in KeyCodeMap, or that button sends nothing.
 */
package com.garlelin.rcsamsung2015.keymap;

import com.garlelin.tvistedremotecontrolsamsung2015.R;

/**
 * Every keypad button (layouts keypad_10 and keypad_nav) with its KeyCodeMap number.
 */
public class ButtonBindings {
    /**
     * Each binding carries exactly one code, and the array order does not change which code a
     * button sends. Some buttons land on keys named differently from the button: btn_home sends
     * 121 (KEY_CONTENTS) and btn_blue sends 22 (KEY_CYAN). Number 74 (KEY_PAUSE) exists in
     * KeyCodeMap, but no button here uses it.
     */
    public static final ButtonBinding[] all = {
            new ButtonBinding(R.id.btn_pwr_off, 2),
            new ButtonBinding(R.id.btn_source, 1),
            new ButtonBinding(R.id.btn_home, 121),
            new ButtonBinding(R.id.btn_menu, 26),
            new ButtonBinding(R.id.btn_up, 96),
            new ButtonBinding(R.id.btn_down, 97),
            new ButtonBinding(R.id.btn_left, 101),
            new ButtonBinding(R.id.btn_right, 98),
            new ButtonBinding(R.id.btn_enter, 104),
            new ButtonBinding(R.id.btn_return, 88),
            new ButtonBinding(R.id.btn_exit, 45),
            new ButtonBinding(R.id.btn_volup, 7),
            new ButtonBinding(R.id.btn_voldown, 11),
            new ButtonBinding(R.id.btn_mute, 15),
            new ButtonBinding(R.id.btn_chup, 18),
            new ButtonBinding(R.id.btn_chdown, 16),
            new ButtonBinding(R.id.btn_1, 4),
            new ButtonBinding(R.id.btn_2, 5),
            new ButtonBinding(R.id.btn_3, 6),
            new ButtonBinding(R.id.btn_4, 8),
            new ButtonBinding(R.id.btn_5, 9),
            new ButtonBinding(R.id.btn_6, 10),
            new ButtonBinding(R.id.btn_7, 12),
            new ButtonBinding(R.id.btn_8, 13),
            new ButtonBinding(R.id.btn_9, 14),
            new ButtonBinding(R.id.btn_0, 17),
            new ButtonBinding(R.id.btn_prech, 19),
            new ButtonBinding(R.id.btn_chlist, 107),
            new ButtonBinding(R.id.btn_rew, 69),
            new ButtonBinding(R.id.btn_play, 71),
            new ButtonBinding(R.id.btn_stop, 70),
            new ButtonBinding(R.id.btn_ff, 72),
            new ButtonBinding(R.id.btn_rec, 73),
            new ButtonBinding(R.id.btn_red, 108),
            new ButtonBinding(R.id.btn_green, 20),
            new ButtonBinding(R.id.btn_yellow, 21),
            new ButtonBinding(R.id.btn_blue, 22),
            new ButtonBinding(R.id.btn_tools, 75),
            new ButtonBinding(R.id.btn_info, 31),
            new ButtonBinding(R.id.btn_guide, 79),
    };
}
