/*
 * Immutable row of the device list, holding its display text, a colour resource and paint flags
 * for drawing.
 */
package com.garlelin.rcsamsung2015.devices;

/**
 * One row of the device list: its text, the colour resource it is drawn in and its paint flags.
 */
public class DeviceItem {
    private final String text;
    private final int colorRes;
    private final int paintFlags;

    public DeviceItem(String text) {
        // A plain row uses the light theme's primary text colour and no paint flags.
        this(text, android.R.color.primary_text_light, 0);
    }

    public DeviceItem(String text, int colorRes, int paintFlags) {
        this.text = text;
        this.colorRes = colorRes;
        this.paintFlags = paintFlags;
    }

    public String getText() {
        return text;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getPaintFlags() {
        return paintFlags;
    }
}
