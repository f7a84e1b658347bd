/* Stand-in for the TV maker's client SDK (not served by any registry): the connection to a TV app's service channel. */
package com.samsung.discovery.player;

import com.samsung.discovery.device.DeviceError;
import com.samsung.discovery.device.ResultListener;

import java.net.URI;

public class MediaPlayer {
    private final ServiceChannel channel;
    private final Session session = new Session();
    private ResultListener<MediaPlayer> pending;
    private PlayerListener listener;

    public class Session {
        public ServiceChannel getChannel() {
            return channel;
        }
    }

    private MediaPlayer(URI uri, ResultListener<MediaPlayer> pending) {
        this.pending = pending;
        this.channel = new ServiceChannel(uri, this);
    }

    /** Opens the channel at uri; the listener gets the player once it is open, or the error. */
    public static void connect(URI uri, ResultListener<MediaPlayer> listener) {
        new MediaPlayer(uri, listener).channel.connect();
    }

    public boolean isConnected() {
        return channel.isOpen();
    }

    public Session getSession() {
        return session;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    void opened() {
        ResultListener<MediaPlayer> result = pending;
        pending = null;
        if (result != null) {
            result.onResult(this);
        }
    }

    void received(String message) {
        if (listener != null) {
            listener.onMessage(channel, message);
        }
    }

    void closed(int code, String reason) {
        ResultListener<MediaPlayer> result = pending;
        pending = null;
        if (result != null) {
            result.onError(new DeviceError(code, reason));
        } else if (listener != null) {
            listener.onDisconnected();
        }
    }
}
