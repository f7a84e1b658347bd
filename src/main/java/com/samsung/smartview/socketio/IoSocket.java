package com.samsung.smartview.socketio;

import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One namespace on a Socket.IO connection. A socket can be closed only once and cannot be opened
 * again after close.
 */
public class IoSocket {

    private final AtomicBoolean closed = new AtomicBoolean(false);

    private final URL url;
    private volatile SocketListener listener;
    private volatile SocketConnection transport;
    private String namespace;
    private Cipher session;

    public IoSocket(URL url) {
        this(url, null);
    }

    public IoSocket(URL url, SocketListener listener) {
        if (url == null)
            throw new RuntimeException("url can not be null.");

        this.url = url;
        this.listener = listener;
        namespace = this.url.getPath();
        // A path of "/" is stored as the empty namespace, the same as a URL with no path.
        if (namespace.equals("/"))
            namespace = "";
    }

    public void setSession(Cipher cipher) {
        this.session = cipher;
    }

    public Cipher getSession() {
        return session;
    }

    public void open() throws IOException {
        if (closed.get())
            throw new SocketException("Socket was already closed. You can't open it again!!!");

        transport = ChannelInfo.getInstance().getConnection(this);
        if (transport == null)
            throw new RuntimeException("Socket has no connection");

        transport.openSocket(this);
    }

    public void close() throws IOException {
        // closed is set before the transport check, so a close that throws for lack of a
        // connection still leaves the socket closed.
        if (!closed.compareAndSet(false, true))
            throw new SocketException("Socket already closed. You can't close it again!!!");

        if (transport == null)
            throw new RuntimeException("Socket has no connection.");

        transport.closeSocket(this);
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Needs a prior open(); before that transport is null.
     */
    public InetSocketAddress getRemoteAddress() {
        return transport.getRemoteAddress();
    }

    public InetSocketAddress getLocalAddress() {
        return transport.getLocalAddress();
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    public void emit(String event, Object... args) {
        transport.emit(this, event, null, args);
    }

    SocketListener getListener() {
        return listener;
    }

    public String getNamespace() {
        return namespace;
    }

    public boolean isConnected() {
        return transport != null && transport.isConnected();
    }
}
