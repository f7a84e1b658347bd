package com.samsung.smartview.service.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Observable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import com.samsung.smartview.device.ConnectivityHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Tracks and notifies network connection usage and management changes.
 * <p>
 * The application's components will subscribe themselves as listeners for a
 * specific signalling event, or set of events, detected by the Wi-Fi chip while
 * on operation.<br/>
 * The subscription should be performed using the <code>addListener</code>
 * method.<br/>
 * The events which the listener wants to capture shall be provided via the
 * {@code WifiEventListener.getActions()} method, and their identifiers usually
 * contain annotations, such as <b>WIFI_STATE_CHANGED</b> or <b>
 * WIFI_P2P_STATE_CHANGED</b>, which can be found in the corresponding
 * Intent.ACTION_XX of {@code android.net.wifi.WifiManager} and {@code
 * android.net.wifi.p2p.WifiP2pManager}.
 * </p>
 * <p>
 * Each event will be sent to it's listeners via an Android <code>Intent</code>
 * argument, and thus, allow to have access to the event's type as well as
 * additional information if available on the <code>Intent</code>.
 * </p>
 */
public class WifiConnectivityObservable extends Observable<WifiEventListener> {

    private static final Logger logger = Logger.getLogger(WifiConnectivityObservable.class.getName());

    /**
     * wifiActions and p2pActions together hold the same eight actions as the intent filter.
     * onReceive routes by these sets and drops any other action.
     */
    protected final Set<String> wifiActions;
    protected final Set<String> p2pActions;

    private final Context context;
    private final IntentFilter intentFilter;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    
    
    /**
     * Network type used by {@link #getWifiP2pNetworkInfo()}, provided by
     * {@link ConnectivityHelper}.
     */
    public final static int wifiP2pNetworkType;
    static {
        // Resolved once when the class loads, and used by getWifiP2pNetworkInfo.
        wifiP2pNetworkType = ConnectivityHelper.getWifiP2pType();
    }

    private final BroadcastReceiver wifiReceiver;

    /**
     * Create an instance that will provide a way to subscribe/unsubscribe
     * listeners or observers to the changes that will occur on the Wi-Fi network
     * channels.
     * 
     * @param context
     *            Application's context
     */
    public WifiConnectivityObservable(Context context) {
        this.wifiReceiver = new WifiStateReceiver();
        this.context = context;

        // Keep these actions in step with the two sets below. An action missing from the filter
        // never arrives, and one missing from both sets is ignored in onReceive.
        intentFilter = new IntentFilter();
        // Wi-Fi
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Wi-Fi P2P
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        Set<String> set = new HashSet<String>();
        set.add(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        set.add(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        set.add(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        set.add(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The set is unmodifiable, so subclasses can read the routing sets but cannot change them.
        p2pActions = Collections.unmodifiableSet(set);

        set = new HashSet<String>();
        set.add(WifiManager.WIFI_STATE_CHANGED_ACTION);
        set.add(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        set.add(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        set.add(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiActions = Collections.unmodifiableSet(set);

        wifiManager = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Unregisters the broadcast receiver from the context.
     */
    public void stop() {
        // Android throws IllegalArgumentException if this receiver is not currently registered
        // with the context.
        context.unregisterReceiver(wifiReceiver);
    }

    /**
     * Provide the event to the observers.
     * 
     * @param context
     *            Application's context
     * @param intent
     *            Signalling event
     */
    protected void dispatchEvent(Context context, Intent intent) {
        WifiEventListener[] array;
        // mObservers is the Observable base list. Copying it under its lock lets listeners
        // register or unregister from inside onEvent, and keeps the lock out of listener code.
        synchronized (mObservers) {
            array = new WifiEventListener[mObservers.size()];
            mObservers.toArray(array);
        }
        for (WifiEventListener listener : array) {
            // Each listener only receives actions in its own getActions set. That set is read
            // again for every event.
            if (listener.getActions().contains(intent.getAction()))
                listener.onEvent(context, intent);
        }
    }

    @Override
    public void registerObserver(WifiEventListener observer) {
        // This goes through addListener so that both entry points log. Observable.registerObserver
        // throws on a null observer or on one that is already registered.
        addListener(observer);
    }

    @Override
    public void unregisterObserver(WifiEventListener observer) {
        removeListener(observer);
    }

    /**
     * Register the given listener for further notification of events and
     * signalling.
     */
    public void addListener(WifiEventListener listener) {
        // The call has to go to super, because registerObserver here would call addListener again
        // without end.
        super.registerObserver(listener);
        logger.config("registerObserver: " + listener.toString());
    }

    /**
     * Disconnect the given listener for further notification of events and
     * signalling.
     */
    public void removeListener(WifiEventListener listener) {
        // The call has to go to super, because unregisterObserver here would call removeListener
        // again without end. Observable throws if the listener was never registered.
        super.unregisterObserver(listener);
        logger.config("unregisterObserver: " + listener.toString());
    }

    private void onP2pEvent(Context context, Intent intent, String action) {
        logger.config("Received: " + action);
        dispatchEvent(context, intent);
    }

    private void onWifiEvent(Context context, Intent intent, String action) {
        logger.config("Received: " + action);
        dispatchEvent(context, intent);
    }

    /**
     * Whether the Wi-Fi network is enabled or disabled.
     * 
     * @return {@code true} if it's enabled, {@code false} otherwise
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Checks if the device is connected to the wifi network, or to the network
     * of type {@link #wifiP2pNetworkType}.
     * 
     * @return {@code true} if the device is connected, {@code false} otherwise
     * 
     * @see <a
     *      href="http://developer.android.com/reference/android/net/ConnectivityManager.html#TYPE_WIFI">ConnectivityManager.TYPE_WIFI</a>
     * @see <a
     *      href="http://developer.android.com/reference/android/net/NetworkInfo.html#isConnected()">NetworkInfo.isConnected()</a>
     */
    public boolean isConnected() {
        NetworkInfo wifiP2p = getWifiP2pNetworkInfo();
        NetworkInfo wifi = getWifiNetworkInfo();
        // Wi-Fi counts only when it is enabled and connected. The other network type counts when
        // it is available and connected. Either one is enough.
        return (isWifiEnabled() && wifi != null && wifi.isConnected())
            || (wifiP2p != null && wifiP2p.isAvailable() && wifiP2p.isConnected());
    }

    public NetworkInfo getWifiP2pNetworkInfo() {
        // getNetworkInfo returns null for a type the device lacks, and isConnected checks for
        // that.
        return connectivityManager.getNetworkInfo(wifiP2pNetworkType);
    }

    public NetworkInfo getWifiNetworkInfo() {
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A Broadcast receiver that notifies of wifi and p2p events, including
     * type, state, and more info on the event.
     */
    class WifiStateReceiver extends BroadcastReceiver {

        /**
         * Constructor used to initialize the <code>WifiStateReceiver</code>
         * class.
         */
        public WifiStateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // P2P actions are checked first. Both branches end in dispatchEvent and differ only in
            // the log path.
            if (p2pActions.contains(action)) {
                onP2pEvent(context, intent, action);
            } else if (wifiActions.contains(action)) {
                onWifiEvent(context, intent, action);
            }
        }
    }
}
