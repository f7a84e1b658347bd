/* Stand-in for the TV maker's client SDK (not served by any registry): events of a service channel. */
package com.samsung.discovery.player;

public interface PlayerListener {
    void onConnected();

    void onDisconnected();

    void onMessage(ServiceChannel channel, String data);

    void onClientConnected(ServiceChannel channel);

    void onClientDisconnected(ServiceChannel channel);
}
