/*
 * Callback taking any number of arguments, handed to SocketListener event methods with each event.
 */
package com.samsung.smartview.socketio;

public interface AckCallback {

    public void call(Object... args);
}
