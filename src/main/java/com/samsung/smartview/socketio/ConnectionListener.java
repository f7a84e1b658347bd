/*
 * Events a Transport raises toward the connection that opened it: opened, a packet received,
 * closed, or failed.
 */
package com.samsung.smartview.socketio;

/**
 * What a Transport reports to its connection.
 */
public interface ConnectionListener {

    void onConnect();

    void onPacket(Packet packet);

    void onDisconnect();

    void onError();
}
