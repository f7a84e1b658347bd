package com.garlelin.rcsamsung2015.devices;

import com.samsung.discovery.i_2;

/**
 * Keeps the discovered device object so callers can reach it through getDevice().
 */
public class RemoteDevice extends BaseDevice {
    private i_2 device;

    public i_2 getDevice() {
        return device;
    }

    public RemoteDevice(i_2 device) {
        super(device.c());
        this.device = device;
    }

}
