package com.garlelin.rcsamsung2015.devices;

/**
 * A device entry built only from a display name and an icon resource.
 */
public class DeviceStub extends BaseDevice {

    public DeviceStub(String name, int iconResId) {
        super(name, 17170438, iconResId);
    }
}
