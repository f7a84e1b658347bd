/*
 * Base of a Socket.IO client connection that subclasses specialise for one or many namespaces.
 * connect does the HTTP handshake and blocks until the Transport reports open; the Transport then
 * calls back through ConnectionListener, and every packet is queued onto one daemon executor that
 * dispatches it by type to the IoSocket registered for its endpoint. cleanUp is the single way
 * out: it marks the connection obsolete, drops it from ChannelInfo, closes the transport and stops
 * the executor, after which queued work is refused.
 */
package com.samsung.smartview.socketio;

import com.samsung.smartview.rpc.call.EmptyResponse;
import com.samsung.smartview.rpc.call.JsonCall;
import com.samsung.smartview.service.emp.crypto.Cipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Socket.IO connection to a server: the HTTP handshake, the transport, heartbeats and the
 * routing of packets to the sockets by endpoint. State: 0 new, 1 connecting, 2 open, 6 obsolete.
 * The sockets' listeners are called on the connection's own thread, in the order the packets
 * came, never under the transport's lock (a listener may itself send).
 */
abstract class SocketConnection implements ConnectionListener {

    private static final String logTag = SocketConnection.class.getSimpleName();
    private final Logger logger = Logger.getLogger(SocketConnection.class.getName());

    /**
     * Read by ChannelInfo and by subclasses. Nothing here moves it out of 6 again, and disconnect
     * uses getAndSet so only its first caller notifies the listeners.
     */
    protected final AtomicInteger state = new AtomicInteger(0);
    /**
     * Keyed by namespace, which is the endpoint carried by that socket's packets; the empty string
     * is the default namespace.
     */
    protected final ConcurrentMap<String, IoSocket> sockets = new ConcurrentHashMap<String, IoSocket>();
    /**
     * Handed to the transport when connect opens it.
     */
    protected final Cipher session;

    private final URL url;
    private final Transport transport;
    /**
     * A single thread keeps callbacks in arrival order; as a daemon it does not keep the process
     * alive if it is never shut down.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "socket.io");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * A new latch for each connect; volatile because connect waits on it while the transport's
     * thread counts it down.
     */
    private volatile CountDownLatch opening;
    /**
     * Set by failOrDisconnect before it releases the latch, so connect sees it once await returns.
     */
    private volatile boolean openFailed;

    SocketConnection(URL url, Cipher cipher, Transport transport) {
        this.url = url;
        this.session = cipher;
        this.transport = transport;
    }

    protected abstract void openSocket(IoSocket socket) throws IOException;

    protected abstract void handleConnectMessage(Packet packet);

    protected abstract void handleDisconnectMessage(Packet packet);

    /**
     * Asks the server for a session id, then opens the transport on it and waits until it is open.
     */
    protected void connect() throws IOException {
        try {
            // The path is absolute, so it replaces the path of url and keeps its scheme, host and
            // port; the time parameter makes every handshake URL different, so no cached reply is
            // used.
            HttpURLConnection http = (HttpURLConnection) new URL(url, "/socket.io/1/?t=" + System.currentTimeMillis()).openConnection();
            http.setConnectTimeout(15000);
            http.setReadTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
            // A reply such as "abc:60:60:websocket,xhr-polling" yields session id abc and, as its
            // fourth field, the offered transports; an empty body reads as null, becomes "null"
            // and fails the length check.
            String[] handshake = String.valueOf(in.readLine()).split(":");
            in.close();
            if (handshake.length < 4 || !Arrays.asList(handshake[3].split(",")).contains(transport.getName()))
                throw new IOException("Server offers no " + transport.getName() + " transport");

            // Made before open so that an onConnect arriving while open is still running is not
            // lost.
            opening = new CountDownLatch(1);
            openFailed = false;
            transport.open(new URL(url, "/socket.io/1/" + transport.getName() + "/" + handshake[0]), session, this);
            // A timeout and a reported failure both become an IOException, which the catch below
            // answers with cleanUp before rethrowing.
            if (!opening.await(15, TimeUnit.SECONDS) || openFailed)
                throw new IOException("Could not open " + transport.getName() + " to " + url);
        } catch (InterruptedException e) {
            cleanUp();
            throw new IOException(e);
        } catch (IOException e) {
            cleanUp();
            throw e;
        }
    }

    /**
     * Tells every socket that the connection is gone, then drops it.
     */
    protected void disconnect() {
        // Runs at most once, and the listeners hear of it before cleanUp clears the socket map.
        if (state.getAndSet(6) == 6)
            return;
        for (IoSocket socket : sockets.values()) {
            SocketListener listener = socket.getListener();
            if (listener != null)
                listener.onDisconnect();
        }
        cleanUp();
    }

    protected void cleanUp() {
        // Marked obsolete first, so ChannelInfo stops handing it out even before its entry is
        // removed.
        state.set(6);
        ChannelInfo.getInstance().remove(this);
        sockets.clear();
        transport.close();
        // After shutdown, later refuses new tasks, so packets or failures that arrive afterwards
        // are only logged.
        events.shutdown();
    }

    protected void onConnectionOpened() {
        logger.info("Connection opened: " + url);
    }

    protected void sendMessage(Packet packet) {
        // A failed send is logged and dropped; the caller gets no error.
        try {
            transport.send(packet);
        } catch (IOException e) {
            logger.logp(Level.WARNING, logTag, "sendMessage", e.getMessage(), e);
        }
    }

    protected SocketListener findListener(Packet packet) {
        // Null when no socket is open on the packet's endpoint, and dispatch then ignores the
        // packet.
        IoSocket socket = sockets.get(packet.getEndpoint());
        return socket == null ? null : socket.getListener();
    }

    /**
     * Leaves the socket's namespace; the last socket to go closes the connection.
     */
    protected void closeSocket(IoSocket socket) {
        sockets.remove(socket.getNamespace());
        // Only a named namespace on an open connection sends its own disconnect packet, such as
        // 0::/tv; the default namespace leaves without one.
        if (!socket.getNamespace().equals("") && state.get() == 2)
            sendMessage(new Packet(0, socket.getNamespace(), null));
        // With no namespace left, nothing else uses the connection, so it is closed and forgotten.
        if (sockets.isEmpty())
            cleanUp();
    }

    InetSocketAddress getLocalAddress() {
        return transport.getLocalAddress();
    }

    InetSocketAddress getRemoteAddress() {
        return transport.getRemoteAddress();
    }

    void emit(IoSocket socket, String event, AckCallback ack, Object[] args) {
        try {
            // An event packet to the socket's namespace carrying the JsonCall's text; a
            // JSONException while building it is rethrown unchecked.
            sendMessage(new Packet(5, socket.getNamespace(), new JsonCall(event, args)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    boolean isConnected() {
        return state.get() == 2;
    }

    @Override
    public void onConnect() {
        // Copied to a local so the null check and the countDown act on the same latch; before
        // connect has made one the call does nothing, and a second call after open finds the count
        // already at zero.
        CountDownLatch latch = opening;
        if (latch != null)
            latch.countDown();
    }

    @Override
    public void onPacket(final Packet packet) {
        // Queued rather than handled on the transport's thread, so packets are handled one at a
        // time in the order they came.
        later(new Runnable() {
            @Override
            public void run() {
                dispatch(packet);
            }
        });
    }

    private void later(Runnable task) {
        try {
            events.execute(task);
        } catch (RejectedExecutionException e) {
            logger.fine("Connection already closed");
        }
    }

    private void dispatch(Packet packet) {
        try {
            SocketListener listener;
            // Types 6 (ack) and 8 (noop), and any unknown type, fall to default and are ignored.
            switch (packet.getType()) {
                case 0:
                    handleDisconnectMessage(packet);
                    break;
                case 1:
                    handleConnectMessage(packet);
                    break;
                case 2:
                    // Every server heartbeat is answered at once, from the event thread.
                    sendMessage(new EmptyResponse());
                    break;
                case 3:
                    if ((listener = findListener(packet)) != null)
                        listener.onMessage(packet.getData());
                    break;
                case 4:
                    if ((listener = findListener(packet)) != null)
                        listener.onJsonEvent(new JSONObject(packet.getData()), null);
                    break;
                case 5:
                    if ((listener = findListener(packet)) != null) {
                        JsonCall call = new JsonCall(packet.getData());
                        // An event without arguments goes to onEvent and one with arguments to
                        // onEventWithArgs; the second argument is always null.
                        if (call.getArgs().length == 0)
                            listener.onEvent(call.getName(), null);
                        else
                            listener.onEventWithArgs(call.getName(), null, call.getArgs());
                    }
                    break;
                case 7:
                    logger.warning("Server error: " + packet);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A malformed packet is logged and skipped, and the event thread goes on with the next
            // one.
            logger.logp(Level.WARNING, logTag, "onPacket", "Bad packet: " + packet, e);
        }
    }

    @Override
    public void onDisconnect() {
        failOrDisconnect();
    }

    @Override
    public void onError() {
        failOrDisconnect();
    }

    private void failOrDisconnect() {
        CountDownLatch latch = opening;
        // Still waiting in connect: the attempt is marked failed and the latch released, so
        // connect throws now instead of waiting out its 15 seconds.
        if (state.get() == 1 && latch != null && latch.getCount() > 0) {
            openFailed = true;
            latch.countDown();
        } else {
            // Otherwise the close is queued behind packets already received, so listeners get
            // those before onDisconnect.
            later(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            });
        }
    }
}
