package com.samsung.smartview.service.registry;

import com.samsung.discovery.device.Device;

/**
 * Allows to receive registry modification events.
 */
public interface RegistryListener {

    /**
     * Fired when the a new device is added to the registry.
     * 
     * @param registry
     *            Generator of the event
     * @param device
     *            The new device
     */
    void onDeviceAdded(DeviceRegistry registry, Device device);

    /**
     * Fired when a device that has been previously added to the registry has
     * been modified in the registry.
     * 
     * @param registry
     *            Generator of the event
     * @param device
     *            The modified device
     */
    void onDeviceUpdated(DeviceRegistry registry, Device device);
}
