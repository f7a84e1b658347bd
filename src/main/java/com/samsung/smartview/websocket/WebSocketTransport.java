/*
 * Transport that carries socket.io packets over a WebSocket client and can encrypt event packets
 * through EncryptedMessageCodec. open builds the client from the URL with http switched to ws,
 * stores the listener and starts connecting. The inner handler then reports open, messages, close
 * and errors back to that listener. One lock guards client, listener and codec across caller
 * threads and the client's callback threads. close clears all three before closing the client, so
 * later callbacks find no listener.
 */
package com.samsung.smartview.websocket;

import com.samsung.smartview.socketio.ConnectionListener;
import com.samsung.smartview.socketio.Packet;
import com.samsung.smartview.socketio.Transport;
import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketTransport implements Transport {

    private final static String logTag = WebSocketTransport.class.getSimpleName();
    private final Logger logger = Logger.getLogger(WebSocketTransport.class.getName());
    /**
     * Guards client, listener and codec; taken by open, close, send, the address getters,
     * isEncrypted and every handler callback.
     */
    private final Object lock = new Object();
    private volatile ConnectionListener listener;
    private volatile WebSocketHandler client;
    /**
     * Null when no cipher was given, which turns encryption off for both sending and receiving.
     */
    private volatile EncryptedMessageCodec codec;

    @Override
    public InetSocketAddress getLocalAddress() {
        synchronized (lock) {
            // Null before open or after close.
            return client != null ? client.getLocalAddress() : null;
        }
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        synchronized (lock) {
            return client != null ? client.getRemoteSocketAddress(client.getConnection()) : null;
        }
    }

    @Override
    public void open(URL url, Cipher cipher, ConnectionListener listener) {
        logger.info("opening...");
        synchronized (lock) {
            try {
                // The WebSocket client takes only ws and wss addresses.
                client = new WebSocketHandler(new URI(url.toString().replaceFirst("^http", "ws")));
                this.listener = listener;
                if (cipher != null)
                    codec = new EncryptedMessageCodec(cipher);
                // connect() returns without waiting; the outcome arrives later through onOpen or
                // onError.
                client.connect();
            } catch (URISyntaxException ex) {
                logger.logp(Level.SEVERE, logTag, "open", "", ex);
                listener.onError();
            }
        }
    }

    @Override
    public void close() {
        logger.info("shutdown...");
        WebSocketHandler closing;
        synchronized (lock) {
            listener = null;
            codec = null;
            closing = client;
            client = null;
        }
        // Closed outside the lock: the client's read thread holds its own lock while it calls
        // onClose, which takes this one.
        if (closing != null) {
            closing.close();
        }
    }

    @Override
    public void send(Packet packet) throws IOException {
        synchronized (lock) {
            // Packets sent before open or after close are dropped without error.
            if (client != null) {
                // isEncrypted takes the same lock again, which Java's intrinsic locks allow from
                // the thread already holding it.
                if (isEncrypted()) {
                    packet = codec.encode(packet);
                    logger.fine("Encrypted message: " + packet);
                }
                client.send(packet.toString());
            }
        }
    }

    @Override
    public boolean supportsBulk() {
        return false;
    }

    /**
     * @return true if a cipher was given on open, so messages are encrypted.
     */
    public boolean isEncrypted() {
        synchronized (lock) {
            return codec != null;
        }
    }

    @Override
    public void sendBulk(Packet[] packets) throws IOException {
        throw new UnsupportedOperationException("sendBulk is not supported!!!");
    }

    @Override
    public String getName() {
        return "websocket";
    }

    private class WebSocketHandler extends WebSocketClient {

        private final Logger logger = Logger.getLogger(WebSocketHandler.class.getName());

        private WebSocketHandler(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (lock) {
                logger.info("Socket connected!!!");
                if (listener != null)
                    listener.onConnect();
            }
        }

        @Override
        public void onMessage(String message) {
            synchronized (lock) {
                if (listener != null) {
                    try {
                        Packet packet = new Packet(message);
                        // plugin messages are not encrypted
                        if (isEncrypted() && !Pattern.compile("plugin").matcher(packet.toString()).find()) {
                            logger.fine("Encrypted message: " + packet);
                            packet = codec.decode(packet);
                        }
                        listener.onPacket(packet);
                    } catch (IllegalArgumentException ex) {
                        logger.logp(Level.SEVERE, logTag, "onReceiveMessage", "Error on parsing message", ex);
                        listener.onDisconnect();
                    }
                }
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (lock) {
                logger.info("Socket closed!!!");
                // Without a listener, the transport's own close clears its fields and closes any
                // client still stored.
                if (listener != null)
                    listener.onDisconnect();
                else
                    WebSocketTransport.this.close();
            }
        }

        @Override
        public void onError(Exception ex) {
            synchronized (lock) {
                logger.logp(Level.SEVERE, logTag, "onError", "", ex);
                // As in onClose, a missing listener means the transport is shut down instead of
                // reporting the error.
                if (listener != null)
                    listener.onError();
                else
                    WebSocketTransport.this.close();
            }
        }

        public InetSocketAddress getLocalAddress() {
            // Address of this client's local end, returned through the outer getLocalAddress under
            // the lock.
            return getLocalSocketAddress(getConnection());
        }
    }
}
