/*
 * Shares one transport link among several sockets, each registered under a distinct non-empty
 * namespace. The first socket to open moves the state from 0 through 1 to 2 and connects. Later
 * sockets only announce their namespace over the link. Connect and disconnect packets with an
 * empty endpoint refer to the whole link; any other endpoint is routed to the socket with that
 * namespace.
 */
package com.samsung.smartview.socketio;

import com.samsung.smartview.rpc.call.TextResponse;
import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Wrapper for {@link Transport} class to handle several {@link IoSocket}s connected to the same URL server with different namespaces.
 */
class MultiSocketConnection extends SocketConnection {

    private final String logTag = MultiSocketConnection.class.getSimpleName();
    private final Logger logger = Logger.getLogger(MultiSocketConnection.class.getName());

    MultiSocketConnection(URL url, Cipher cipher, Transport transport) {
        super(url, cipher, transport);
    }

    @Override
    protected void openSocket(IoSocket socket) throws IOException {
        logger.entering(logTag, "openSocket");
        // State 6 marks a connection that can't be used again; each failed check here calls
        // cleanUp before throwing.
        if (state.get() == 6) {
            cleanUp();
            throw new IllegalStateException("This connection is obsolete!!!");
        }

        // The empty namespace is reserved for the link-wide endpoint handled in
        // handleConnectMessage and handleDisconnectMessage, so a socket can't use it.
        if (socket.getNamespace().equals("")) {
            cleanUp();
            throw new RuntimeException("MultiSocketIoConnection can't contain socket with empty namespace!!!");
        }

        // putIfAbsent checks and registers in one atomic step; a second socket with the same
        // namespace is rejected.
        if (sockets.putIfAbsent(socket.getNamespace(), socket) != null) {
            cleanUp();
            throw new RuntimeException("Connection already has socket with such namespace: " + socket.getNamespace());
        }

        socket.setSession(session);
        // Only the caller that wins the 0-to-1 step connects; if the state moved away from 1 while
        // connect() ran, the link is dropped instead of reported open.
        if (state.compareAndSet(0, 1)) {
            connect();
            if (state.compareAndSet(1, 2))
                onConnectionOpened();
            else
                disconnect();
        } else {
            // Another socket has already started the link, so this one only sends its namespace
            // for the server to connect it.
            sendMessage(new TextResponse(socket.getNamespace()));
        }
    }

    @Override
    protected void handleConnectMessage(final Packet packet) {
        logger.entering(logTag, "handleConnectMessage");
        // The link itself was acknowledged: every registered namespace is announced, including
        // those added before the link was up.
        if ("".equals(packet.getEndpoint())) {
            for (IoSocket socket : sockets.values()) {
                sendMessage(new TextResponse(socket.getNamespace()));
            }
        } else {
            final SocketListener listener = findListener(packet);
            if (listener != null)
                listener.onConnect();
        }
    }

    @Override
    protected void handleDisconnectMessage(Packet packet) {
        logger.entering(logTag, "handleDisconnectMessage");
        // A link-wide disconnect drops the whole connection; a namespaced one notifies and closes
        // only that socket.
        if ("".equals(packet.getEndpoint())) {
            disconnect();
        } else {
            IoSocket socket = sockets.get(packet.getEndpoint());
            if (socket != null) {
                SocketListener listener = socket.getListener();
                if (listener != null)
                    listener.onDisconnect();
                closeSocket(socket);
            }
        }
    }
}
