/*
 * Callbacks for one socket: connect and disconnect, plain messages, and events as text, argument
 * list or JSON, each with an AckCallback.
 */
package com.samsung.smartview.socketio;

import org.json.JSONObject;

public interface SocketListener {

    public void onConnect();

    public void onMessage(String message);

    public void onEvent(String message, AckCallback ack);

    public void onEventWithArgs(String name, AckCallback ack, Object... args);

    public void onJsonEvent(JSONObject message, AckCallback ack);

    public void onDisconnect();
}
