package com.garlelin.rcsamsung2015.devices;

/**
 * A device entry built only from a display name and its paint flags, drawn in the secondary text
 * colour.
 */
public class DeviceStub extends BaseDevice {

    public DeviceStub(String name, int paintFlags) {
        super(name, android.R.color.secondary_text_dark_nodisable, paintFlags);
    }
}
