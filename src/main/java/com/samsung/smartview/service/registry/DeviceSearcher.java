package com.samsung.smartview.service.registry;

import android.content.Context;

import com.samsung.discovery.device.Device;
import com.samsung.discovery.device.DeviceError;
import com.samsung.discovery.device.ResultListener;
import com.samsung.smartview.service.wifi.NetworkStateCallback;
import com.samsung.smartview.service.wifi.NetworkStateMonitor;

import java.util.List;
import java.util.logging.Logger;

/**
 * Searches for devices on the network and adds them into the device registry.
 */
public class DeviceSearcher implements DeviceRegistryProvider {

    private static final String TAG = DeviceSearcher.class.getSimpleName();
    private final Logger logger = Logger.getLogger(DeviceSearcher.class.getName());
    private final DeviceRegistry registry;
    private final Object lock = new Object();
    protected NetworkStateMonitor networkMonitor;
    /**
     * Set when a search starts and cleared by the callback on a result or an error. While it is
     * set, search and searchFor do nothing.
     */
    private volatile boolean searching;

    protected ResultListener<List<Device>> searchCallback;

    /**
     * Constructor, instantiates element's members.
     */
    public DeviceSearcher(Context context) {
        registry = new DefaultDeviceRegistry();
        // SearchCallback is an inner class, so it uses this searcher's registry, lock and
        // searching flag.
        searchCallback = new SearchCallback();
        // Each time the network comes up, the devices on it are searched for.
        networkMonitor = new NetworkStateMonitor(context, new NetworkStateCallback() {
            @Override
            public void onStateChanged(boolean connected) {
                if (connected) {
                    search();
                }
            }
        });
    }

    @Override
    public DeviceRegistry getRegistry() {
        return registry;
    }

    /**
     * Trigger the search for all the devices.<br/>
     * If a search is already running, no additional search will be
     * initialized.
     */
    public void search() {
        logger.entering(TAG, "search");
        if (!searching) {
            searching = true;
            Device.search(searchCallback);
        }
    }

    /**
     * Trigger a search for the devices matching the given platform.<br/>
     * If a search is already running, no additional search will be
     * initialized.
     * 
     * @param platform
     *            The platform used as filter
     */
    public void searchFor(String platform) {
        logger.entering(TAG, "search");
        if (!searching) {
            searching = true;
            Device.searchFor(platform, searchCallback);
        }

    }

    /**
     * Shuts down the network state monitor.
     */
    public void shutdown() {
        networkMonitor.shutdown();
    }

    /**
     * Callback for the device search, adds discovered devices to the device
     * registry.
     */
    class SearchCallback implements ResultListener<List<Device>> {
        @Override
        public void onResult(List<Device> result) {
            logger.entering(TAG, "onResult");
            // This lock only serializes results within this searcher. addDevices also takes the
            // registry's own lock.
            synchronized (lock) {
                for (Device device : result) {
                    logger.entering(TAG, "onResult", device.toString());
                }
                registry.addDevices(result);
            }
            logger.exiting(TAG, "onResult");
            // Cleared only after the registry has been updated, so a follow-up search starts after
            // this result is stored.
            searching = false;
        }

        @Override
        public void onError(DeviceError deviceError) {
            logger.entering(TAG, "onError", deviceError.toString());
            // An error also ends the search, so a later call to search or searchFor can start a
            // new one.
            searching = false;
        }
    }

}
