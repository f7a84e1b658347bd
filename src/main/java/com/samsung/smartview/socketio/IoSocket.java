/*
 * Client handle for one namespace on a server URL: it keeps a listener and a cipher session, and
 * passes all traffic to a SocketConnection. The namespace comes from the URL path, with a bare "/"
 * turned into the empty string. open() gets a connection from ChannelInfo and registers this
 * socket with it. close() unregisters it. A closed socket can't be opened again. emit and the
 * address getters use the connection that open() stored.
 */
package com.samsung.smartview.socketio;

import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class IoSocket {

    /**
     * Set once by close(); open() checks it, so a closed socket can never be reopened.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    private final URL url;
    private volatile SocketListener listener;
    private volatile SocketConnection connection;
    private String namespace;
    /**
     * Set by the connection when the socket is opened; MultiSocketConnection copies its own
     * session in.
     */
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

        connection = ChannelInfo.getInstance().getConnection(this);
        // A null result means no connection is available for this socket, so open fails rather
        // than keep a socket with nothing behind it.
        if (connection == null)
            throw new RuntimeException("Socket has no connection");

        connection.openSocket(this);
    }

    public void close() throws IOException {
        // closed is set before the connection check, so a close that throws for lack of a
        // connection still leaves the socket closed.
        if (!closed.compareAndSet(false, true))
            throw new SocketException("Socket already closed. You can't close it again!!!");

        if (connection == null)
            throw new RuntimeException("Socket has no connection.");

        connection.closeSocket(this);
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Needs a prior open(); before that connection is null.
     */
    public InetSocketAddress getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    public InetSocketAddress getLocalAddress() {
        return connection.getLocalAddress();
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    public void emit(String event, Object... args) {
        connection.emit(this, event, null, args);
    }

    /**
     * Package-private so connections can read the listener when they dispatch connect and
     * disconnect callbacks.
     */
    SocketListener getListener() {
        return listener;
    }

    public String getNamespace() {
        return namespace;
    }

    public boolean isConnected() {
        // Safe to call before open(): a socket without a connection reports false.
        return connection != null && connection.isConnected();
    }
}
