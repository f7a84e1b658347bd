/*
 * Process-wide registry of SocketConnections keyed by server origin. IoSockets ask it for a
 * connection, and a connection removes itself through remove when it cleans up, so the next
 * request for that origin builds a new one.
 */
package com.samsung.smartview.socketio;

import com.samsung.smartview.websocket.WebSocketTransport;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one connection per server (scheme, host and port), which the sockets of its namespaces
 * share. An obsolete connection is replaced by a new one.
 */
final class ChannelInfo {

    private static final ChannelInfo INSTANCE = new ChannelInfo();

    private final ConcurrentMap<String, SocketConnection> connections = new ConcurrentHashMap<String, SocketConnection>();

    static ChannelInfo getInstance() {
        return INSTANCE;
    }

    synchronized SocketConnection getConnection(IoSocket socket) {
        URL url = socket.getUrl();
        String key = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
        SocketConnection connection = connections.get(key);
        // A connection in state 6 is obsolete and is replaced, not returned. The first socket's
        // namespace picks the kind: the empty namespace gets a SingleSocketConnection, any other a
        // MultiSocketConnection.
        if (connection == null || connection.state.get() == 6) {
            connection = socket.getNamespace().equals("")
                    ? new SingleSocketConnection(url, socket.getSession(), new WebSocketTransport())
                    : new MultiSocketConnection(url, socket.getSession(), new WebSocketTransport());
            connections.put(key, connection);
        }
        return connection;
    }

    /**
     * Removes an entry whose value equals this connection, so an obsolete one that was already
     * replaced leaves the newer entry in place.
     */
    void remove(SocketConnection connection) {
        connections.values().remove(connection);
    }
}
