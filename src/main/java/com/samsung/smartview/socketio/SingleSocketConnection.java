/*
 * Connection that holds at most one socket, stored under its namespace, which may be empty.
 * Opening runs the same 0, 1, 2 state steps as the multi-socket variant and connects only when
 * this call wins the first step. Connect and disconnect packets reach that socket's listener by
 * endpoint lookup.
 */
package com.samsung.smartview.socketio;

import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Wrapper for {@link Transport} class to handle a single {@link IoSocket}.
 */
class SingleSocketConnection extends SocketConnection {

    private final String logTag = SingleSocketConnection.class.getSimpleName();
    private final Logger logger = Logger.getLogger(SingleSocketConnection.class.getName());

    SingleSocketConnection(URL url, Cipher cipher, Transport transport) {
        super(url, cipher, transport);
    }

    @Override
    protected void openSocket(IoSocket socket) throws IOException {
        logger.entering(logTag, "openSocket");
        // State 6 means the connection is obsolete; cleanUp runs before the exception.
        if (state.get() == 6) {
            cleanUp();
            throw new IllegalStateException("This connection is obsolete!!!");
        }

        /*
         * SingleSocketIoConnection can contain only one IoSocket
         */
        if (!(sockets.isEmpty())) {
            cleanUp();
            throw new RuntimeException("Connection already has socket. You can have only one socket");
        }

        // No session is copied to the socket here, unlike in MultiSocketConnection.
        sockets.put(socket.getNamespace(), socket);
        // If the state is not 0, the socket is only registered; nothing is connected or announced.
        if (state.compareAndSet(0, 1)) {
            connect();
            if (state.compareAndSet(1, 2))
                onConnectionOpened();
            else
                disconnect();
        }
    }

    @Override
    protected void handleConnectMessage(final Packet packet) {
        logger.entering(logTag, "handleConnectMessage");

        final SocketListener listener = findListener(packet);
        if (listener != null)
            listener.onConnect();
    }

    @Override
    protected void handleDisconnectMessage(Packet packet) {
        logger.entering(logTag, "handleDisconnectMessage");
        // The lookup uses the packet endpoint, so a disconnect for another namespace finds no
        // socket and is ignored.
        IoSocket socket = sockets.remove(packet.getEndpoint());
        if (socket != null) {
            SocketListener listener = socket.getListener();
            if (listener != null)
                listener.onDisconnect();

            closeSocket(socket);
        }
    }
}
