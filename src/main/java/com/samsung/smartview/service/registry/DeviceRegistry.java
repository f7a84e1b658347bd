package com.samsung.smartview.service.registry;

import com.samsung.discovery.device.Device;

import java.util.Collection;

/**
 * Used to create a in memory devices registry.<br/>
 * Entities searching for devices should use this abstraction to notify
 * devices in order to populate the registry and hand it over as an
 * abstraction to other entities requiring to lookup for devices.
 */
public interface DeviceRegistry {

    /**
     * Clears all the registered devices.
     */
    void shutdown();

    /**
     * Add multiple devices.<br/>
     * Unknown devices will be added and notified.<br/>
     * Existing devices will be updated if attributes has changed, and the
     * listeners notified accordingly.
     * 
     * @param devices
     *            Collection of devices to be registered
     */
    void addDevices(Collection<Device> devices);

    /**
     * Gets a device by its id.
     * 
     * @param id
     *            The device id
     * @return The device found, {@code null} if not found.
     */
    Device getDevice(String id);

    /**
     * Gets a collection of the registered devices.<br/>
     * Modifications to this collection will cause it to become, perhaps
     * silently, out of synch with the registry.
     * 
     * @return The registered devices.
     */
    Collection<Device> getDevices();

}
