package com.samsung.smartview.service.registry;

/**
 * Service that allows access to the {@link DeviceRegistry}.
 */
public interface DeviceRegistryProvider {

    /**
     * Gets the device registry provided by this service.
     * 
     * @return the device registry
     * */
    public DeviceRegistry getRegistry();

}
