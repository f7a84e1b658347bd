package com.samsung.smartview.service.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Monitors network connectivity changes using the Wi-Fi service.
 */
public class NetworkStateMonitor {

    private final Logger logger = Logger.getLogger(NetworkStateMonitor.class.getName());

    private WifiConnectivityObservable wifiMonitor;
    private final WifiEventListener wifiListener;
    private NetworkStateCallback callback;
    private final Set<String> actions;

    private boolean connected;

    /**
     * Creates an instance of {@link NetworkStateMonitor}.
     * 
     * <p>
     * Subscribes to network state changes through a
     * {@link WifiConnectivityObservable} created with the given <b>context</b>.
     * </p>
     * 
     * @param context
     *            Context used for the network state changes
     * @param theCallback
     *            Callback notified when the connection state changes
     */
    public NetworkStateMonitor(Context context, NetworkStateCallback theCallback) {
        wifiListener = new NetworkStateListener();
        callback = theCallback;
        wifiMonitor = new WifiConnectivityObservable(context);
        // The initial state is read before listening, so the first callback fires only on a real
        // change from this value.
        connected = wifiMonitor.isConnected();

        // Only connection-level changes are followed. dispatchEvent filters out other Wi-Fi and
        // P2P events.
        actions = new HashSet<String>();
        actions.add(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        actions.add(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // The listener is added last, so actions is already filled when the first event is
        // dispatched.
        wifiMonitor.addListener(wifiListener);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Closes and free the <code>NetworkStateMonitor</code> object.
     */
    public void shutdown() {
        logger.entering(getClass().getSimpleName(), "shutdown");
        wifiMonitor.removeListener(wifiListener);
        wifiMonitor.stop();
        callback = null;
        wifiMonitor = null;
    }

    /**
     * Updates the state of the network, notifying the callback when it
     * changes.
     * 
     * @param state
     *            The network state
     */
    void updateState(boolean state) {
        // Repeated events with an unchanged state are ignored, so the callback fires only on a
        // transition.
        if (state != connected) {
            logger.fine("Value changed to: " + state);
            connected = state;
            callback.onStateChanged(connected);
        }
    }

    /**
     * Listens to P2p and Wi-Fi state events.
     */
    class NetworkStateListener implements WifiEventListener {

        @Override
        public void onEvent(Context context, Intent intent) {
            // The full state is read again rather than taken from the intent, so Wi-Fi and P2P
            // events update the same flag.
            updateState(wifiMonitor.isConnected());
        }

        @Override
        public Set<String> getActions() {
            return actions;
        }
    }
}
