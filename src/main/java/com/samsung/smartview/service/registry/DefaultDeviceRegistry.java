package com.samsung.smartview.service.registry;

import com.samsung.discovery.device.Device;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Implements the device registry.
 * <p>
 * Should be notified about the found devices.<br/>
 * The changes will be then dispatched to it's listeners if any..
 * </p>
 * <p>
 * Provides a way to notify whenever a new device has been found, and whenever
 * an existing device updates is information.
 * </p>
 */
public class DefaultDeviceRegistry implements DeviceRegistry {

    private final Logger logger = Logger.getLogger(DefaultDeviceRegistry.class
        .getName());

    /**
     * Guards items and listeners. addDevice, updateDevice and findDeviceById do not take it
     * themselves; addDevices calls them while holding it.
     */
    private final Object lock = new Object();

    /**
     * Items match by key only, so the set holds at most one entry per device id.
     */
    protected final Set<RegistryItem<String, Device>> items;
    protected final Set<RegistryListener> listeners;

    /**
     * Instantiates the registry.
     */
    public DefaultDeviceRegistry() {
        items = new HashSet<RegistryItem<String, Device>>();
        listeners = new HashSet<RegistryListener>();
        logger.entering(getClass().getSimpleName(), "DefaultDeviceRegistryImpl");
    }

    @Override
    public void shutdown() {
        logger.entering(getClass().getSimpleName(), "shutdown");
        synchronized (lock) {
            listeners.clear();
            items.clear();
        }
    }

    /**
     * Add a collection of devices.
     */
    @Override
    public void addDevices(Collection<Device> devices) {
        // Iterates over a copy of the given devices
        Set<Device> copy = new HashSet<Device>(devices);
        // The whole batch is applied under one hold of the lock, so getDevice and getDevices never
        // see a partly applied batch.
        synchronized (lock) {
            for (Device device : copy) {
                addDevice(device);
            }
        }
    }

    /**
     * Add a single device if already doesn't exists, otherwise updates it.
     */
    public void addDevice(Device device) {
        boolean unknownDevice = true;
        // A device with a null id is never stored, because findDeviceById calls getId().equals on
        // every stored device.
        if (device.getId() == null) {
            unknownDevice = false;
            logger.config("Ignoring addition, device id is null");
        } else if (updateDevice(device)) {
            unknownDevice = false;
            logger.config("Ignoring addition, device already registered: "
                + device.getId());
        }
        if (unknownDevice) {
            RegistryItem<String, Device> item = new RegistryItem<String, Device>(
                device.getId(), device);
            logger.config("Adding device to registry: " + device);
            items.add(item);
            // Listeners are copied to an array before being called, so a listener may change the
            // listener set during its callback without breaking the loop.
            RegistryListener[] array = new RegistryListener[listeners.size()];
            listeners.toArray(array);
            logger.config("Remote device added, calling listeners.");
            for (RegistryListener listener : array) {
                listener.onDeviceAdded(this, device);
            }
        }
    }

    /**
     * Update a single device.
     * 
     * @param device
     *            The device to be updated
     * @return {@code true} if the device was known, {@code false} otherwise
     */
    public boolean updateDevice(Device device) {
        boolean knownDevice = false;
        // A device counts as known when its id is found. Listeners are called only when
        // isSameDevice reports a difference.
        Device old = findDeviceById(device.getId());
        if (old != null) {
            knownDevice = true;
            if (!isSameDevice(device, old)) {
                // This item is built only to match the stored entry by id, since removal compares
                // keys alone.
                RegistryItem<String, Device> item = new RegistryItem<String, Device>(
                    old.getId(), old);
                items.remove(item);
                // The removal above is needed: HashSet.add keeps an existing equal element, so
                // adding alone would leave the old device in place.
                items.add(new RegistryItem<String, Device>(device.getId(), device));
                RegistryListener[] array = new RegistryListener[listeners
                    .size()];
                listeners.toArray(array);
                logger.config("Remote device updated, calling listeners: "
                    + device);
                for (RegistryListener listener : array) {
                    listener.onDeviceUpdated(this, device);
                }
            }
        }
        return knownDevice;
    }

    /**
     * Gets a device given it's id.
     */
    @Override
    public Device getDevice(String id) {
        synchronized (lock) {
            return findDeviceById(id);
        }
    }

    /**
     * Gets a collection of the devices.
     */
    @Override
    public Collection<Device> getDevices() {
        Collection<Device> coll = new HashSet<Device>();
        synchronized (lock) {
            for (RegistryItem<String, Device> item : items) {
                coll.add(item.getItem());
            }
        }
        // A fresh set is returned, so callers can change it without affecting the registry.
        return coll;
    }

    /**
     * Finds a device in the registry given it's id.
     */
    protected Device findDeviceById(String id) {
        Device device = null;
        Iterator<RegistryItem<String, Device>> it = items.iterator();
        while (it.hasNext()) {
            device = it.next().getItem();
            // Returns null when nothing matches, including when id is null, since equals(null) is
            // false.
            if (device.getId().equals(id))
                break;
            else {
                device = null;
            }
        }
        return device;
    }

    /**
     * Checks whether the old device is equal to the new one.
     */
    protected boolean isSameDevice(Device newDevice, Device deviceToBeChecked) {
        // The devices are the same only if uuid, name, model, icon URI and IP address all match,
        // with null matching only null. The id is not compared here.
        boolean same = false;

        String newDeviceId = newDevice.getUuid();
        String deviceToBeCheckedId = deviceToBeChecked.getUuid();
        if (newDeviceId != null ? newDeviceId.equals(deviceToBeCheckedId) : deviceToBeCheckedId == null) {
            String newDeviceName = newDevice.getName();
            String deviceToBeCheckedName = deviceToBeChecked.getName();
            if (newDeviceName != null ? newDeviceName.equals(deviceToBeCheckedName) : deviceToBeCheckedName == null) {
                String newDeviceModel = newDevice.getModel();
                String deviceToBeCheckedModel = deviceToBeChecked.getModel();
                if (newDeviceModel != null ? newDeviceModel.equals(deviceToBeCheckedModel) : deviceToBeCheckedModel == null) {
                    URI newDeviceIconURI = newDevice.getIconUri();
                    URI deviceToBeCheckedIconURI = deviceToBeChecked.getIconUri();
                    if (newDeviceIconURI != null ? newDeviceIconURI.equals(deviceToBeCheckedIconURI) : deviceToBeCheckedIconURI == null) {
                        String newDeviceIp = newDevice.getIpAddress();
                        String deviceToBeCheckedIp = deviceToBeChecked.getIpAddress();
                        if (newDeviceIp != null ? newDeviceIp.equals(deviceToBeCheckedIp) : deviceToBeCheckedIp == null) 
                            same = true;
                    }
                }
            }
        }
        return same;
    }

}
