/* Stand-in for the TV maker's client SDK (not served by any registry): a channel to a TV app, a WebSocket (Java-WebSocket). */
package com.samsung.discovery.player;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public class ServiceChannel extends WebSocketClient {
    private final MediaPlayer player;

    ServiceChannel(URI uri, MediaPlayer player) {
        super(uri);
        this.player = player;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        player.opened();
    }

    @Override
    public void onMessage(String message) {
        player.received(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        player.closed(code, reason);
    }

    @Override
    public void onError(Exception e) {
    }
}
