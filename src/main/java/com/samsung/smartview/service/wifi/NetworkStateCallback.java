package com.samsung.smartview.service.wifi;

/**
 * Callback to retrieve information about the state of the network.
 */
public interface NetworkStateCallback {

    /**
     * Provides the network connection state.
     * 
     * @param value
     *            {@code true} if the network is connected, {@code false}
     *            otherwise
     */
    void onStateChanged(boolean value);
}
