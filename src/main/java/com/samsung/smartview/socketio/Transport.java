/*
 * Contract for the channel under one Socket.IO connection: open starts it on the session URL and
 * reports back through the listener, send and sendBulk write packets, and getName is matched
 * against the transports the server offers in its handshake.
 */
package com.samsung.smartview.socketio;

import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * Carries packets of one Socket.IO connection; events come back through the ConnectionListener.
 */
public interface Transport {

    InetSocketAddress getLocalAddress();

    InetSocketAddress getRemoteAddress();

    void open(URL url, Cipher cipher, ConnectionListener listener);

    void close();

    void send(Packet packet) throws IOException;

    boolean supportsBulk();

    void sendBulk(Packet[] packets) throws IOException;

    String getName();
}
