/*
 * Device-list row type that adds nothing to DeviceItem; both constructors pass straight through.
 */
package com.garlelin.rcsamsung2015.devices;

/**
 * A row that stands for a device or a way to reach one.
 */
public class BaseDevice extends DeviceItem {

    public BaseDevice(String name) {
        super(name);
    }

    public BaseDevice(String name, int colorRes, int paintFlags) {
        super(name, colorRes, paintFlags);
    }
}
