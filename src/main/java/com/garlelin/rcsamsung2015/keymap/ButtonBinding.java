/*
 * Pairs a keypad view id with its KeyCodeMap numbers; the array is stored as given, not copied.
 */
package com.garlelin.rcsamsung2015.keymap;

/**
 * A keypad view and the key codes (KeyCodeMap numbers) that it sends; the first one is sent.
 */
public class ButtonBinding {
    public final int viewId;
    public final int[] keyCodes;

    public ButtonBinding(int viewId, int... keyCodes) {
        this.viewId = viewId;
        this.keyCodes = keyCodes;
    }
}
