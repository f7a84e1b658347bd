package com.samsung.smartview.service.wifi;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * Allows classes interested in Wi-Fi network usage and management actions to be
 * notified.
 */
public interface WifiEventListener {

    /**
     * Whenever a signaling event occurs, <code>onEvent</code> will be called for
     * every <code>WifiEventListener</code> that has it's name inside {@code
     * getActions()}
     * 
     * @param context
     *            The application's context
     * @param intent
     *            Signalling event
     */
    public void onEvent(Context context, Intent intent);


    /**
     * Provides the list of signaling events that the observer is interested to
     * receive.
     * <p>
     * These will be followed when an event is published on any of the
     * <code>WifiConnectivityObservable</code> instances.
     * </p>
     * 
     * @return Set of the actions that the observer wants to receive
     */
    public Set<String> getActions();
}
