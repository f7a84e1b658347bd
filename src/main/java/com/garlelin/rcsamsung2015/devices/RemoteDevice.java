/*
 * Wraps a discovered network service as a device entry named after the service and keeps it for
 * getDevice.
 */
package com.garlelin.rcsamsung2015.devices;

import com.samsung.discovery.ServiceInfo;

public class RemoteDevice extends BaseDevice {
    private ServiceInfo device;

    public ServiceInfo getDevice() {
        return device;
    }

    public RemoteDevice(ServiceInfo device) {
        super(device.getName());
        this.device = device;
    }

}
