/*
 * Connects by registering one socket listener, handing the push plugins to the message parser,
 * building the OperationHandler, and then starting the TV service over HTTP before the socket
 * opens. Each send becomes a DispatchTask on a one-thread executor, which either dispatches
 * through the parser and transport or parks the message in queue while not connected. The CONNECT
 * event registers the push plugins, sets the flag and drains that queue. Replies and pushes are
 * routed by type to OperationHandler, and the ServiceEvent it returns is posted as a NotifyTask
 * unless it is EMPTY.
 */
package com.samsung.smartview.service.event;

import android.os.Handler;

import com.samsung.smartview.service.command.json.PluginApi;
import com.samsung.smartview.service.command.remote.RemoteCommand;
import com.samsung.smartview.service.emp.tvtarget.Command;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.emp.operation.PluginOperation;
import com.samsung.smartview.service.remote.emp.socket.SocketListener;
import com.samsung.smartview.service.socket.client.SocketClient;
import com.samsung.smartview.service.socket.message.NameValue;
import com.samsung.smartview.service.socket.message.SocketEvent;
import com.samsung.smartview.service.socket.message.SocketMessageParser;
import com.samsung.smartview.service.socket.message.request.SocketRequest;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

/**
 * Links the TV socket to the app's listeners. Outgoing messages run in order on one thread and
 * wait in a queue until CONNECT. Incoming socket events are parsed into ServiceEvents and posted
 * to the Handler, so listeners run on that Handler's thread.
 */
public class DefaultEventService implements EventService {

    private static final String TAG = DefaultEventService.class.getSimpleName();

    private final Logger logger = Logger.getLogger(DefaultEventService.class.getName());

    /**
     * The single EventHandler, registered for every SocketEvent in connect and removed again in
     * disconnect.
     */
    private final SocketListener rawListener = new EventHandler();

    /**
     * One worker thread, so DispatchTasks run one at a time in the order send was called; after
     * shutdownNow in disconnect, send throws RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Handed to the parser only in connect, so a plugin added later is still registered on CONNECT
     * and passed to OperationHandler but is never known to the parser.
     */
    private final Collection<PluginOperation> pushListeners = new HashSet<PluginOperation>();

    /**
     * Copy-on-write, so NotifyTask iterates a snapshot on the handler thread while listeners are
     * added or removed elsewhere; adding the same listener twice keeps one entry.
     */
    private final Collection<ServiceEventListener> listeners = new CopyOnWriteArraySet<ServiceEventListener>();

    private final SocketMessageParser messageParser = new SocketMessageParser();

    /**
     * Guards connected and queue together, so no message can be queued after CONNECT has drained
     * the queue.
     */
    private final Object lock = new Object();

    /**
     * Messages sent while not connected, kept in arrival order; only a CONNECT event empties it,
     * and disconnect leaves it as it is.
     */
    private final Collection<ServiceMessage> queue = new LinkedList<ServiceMessage>();

    /**
     * Volatile so that isConnected can read it without taking lock.
     */
    private volatile boolean connected;

    private SocketClient transport;

    private HttpClient httpClient;

    private SessionState session;

    private OperationHandler operationHandler;

    /**
     * Thread on which every listener callback and the deferred session disconnect run.
     */
    private Handler handler;

    public void setHttpClient(final HttpClient client) {
        this.httpClient = client;
    }

    public void setSession(final SessionState session) {
        this.session = session;
    }

    public void setTransport(final SocketClient transport) {
        this.transport = transport;
    }

    public void setHandler(final Handler handler) {
        this.handler = handler;
    }

    public DefaultEventService addPushListener(PluginOperation listener) {
        pushListeners.add(listener);
        return this;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * setTransport, setSession, setHttpClient and setHandler must be called first. The listener,
     * the plugins and the operation handler are set up before the socket opens, so the first CONNECT and
     * RECEIVE_COMMON events find them.
     */
    public boolean connect() throws Exception {
        // Returns true once the HTTP start request and transport.open both succeed; a failure in
        // either is thrown, never returned as false.
        logger.info("initializing...");
        // bind event listeners
        transport.addListener(EnumSet.allOf(SocketEvent.class), rawListener);
        // init event to operation parser
        for (PluginOperation listener : pushListeners) {
            messageParser.addPlugin(listener);
        }
        // init runnable api task
        operationHandler = new OperationHandler(this, session, transport);
        // establish SOCKET connection!
        return new SocketStarter(transport.getUrl().getHost(), httpClient, transport).startService();
    }

    /**
     * Leaves the instance unable to send again: the executor cannot restart, and tasks still
     * waiting in it are dropped by shutdownNow.
     */
    public void disconnect() {
        logger.info("shutting down...");
        // clean up thread executor
        executor.shutdownNow();
        // clean up application listeners
        listeners.clear();
        // Listeners are cleared before the socket closes, so any NotifyTask still waiting on the
        // handler finds no listener to call.
        pushListeners.clear();
        // clean up event listeners
        transport.removeListener(rawListener);
        // disconnect from TV
        try {
            transport.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public void send(final ServiceMessage action) {
        // Returns at once; whether the message goes out now or waits for CONNECT is decided later
        // on the executor thread.
        executor.execute(new DispatchTask(action));
    }

    class DispatchTask implements Runnable {

        private final ServiceMessage message;

        DispatchTask(final ServiceMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (connected) {
                    // A failing dispatch is printed and dropped, not requeued or retried.
                    try {
                        dispatch(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // held until the socket connects
                    queue.add(message);
                }
            }
        }

    }

    private void dispatch(final ServiceMessage action) {
        logger.entering(TAG, "sendHelper", action);
        // The parser can return null for a message it cannot build a request for; such a message
        // is dropped without notice.
        final SocketRequest request = messageParser.buildSocketRequest(action);
        if (null != request) {
            transport.send(request.getEvent(), request.getArgs());
            System.gc();
        }
    }

    @Override
    public void addListener(final ServiceEventListener listener) {
        logger.fine("subscribeListener");
        listeners.add(listener);
    }

    @Override
    public void removeListener(final ServiceEventListener listener) {
        logger.fine("unSubscribeListener");
        listeners.remove(listener);
    }

    @Override
    public SessionState getSession() {
        return session;
    }

    private class EventHandler implements SocketListener {

        @Override
        public void onEvent(final SocketEvent event, final Object... args) {
            logger.entering(TAG, "onEvent", new Object[] { event, args });
            // Runs on whatever thread the transport calls back on; session updates happen here,
            // while listener callbacks reach the handler only through posted tasks.
            switch (event) {

            case CONNECT: {
                // Push registrations are sent before the flag is set, so they go out ahead of
                // every queued message.
                for (final PluginOperation plugin : pushListeners) {
                    if (plugin.toJson() != null) {
                        transport.send(SocketEvent.REGISTER_PUSH, plugin.toJson());
                    }
                }
                // "flush" operation queue
                final Collection<ServiceMessage> messages = new LinkedList<ServiceMessage>();
                synchronized (lock) {
                    connected = true;
                    session.setConnected(true);
                    // Queued messages are copied out under the lock and then sent from this event
                    // thread, not from the executor.
                    messages.addAll(queue);
                    queue.clear();
                }
                for (final ServiceMessage msg : messages) {
                    dispatch(msg);
                }
                break;
            }

            case DISCONNECT: {
                synchronized (lock) {
                    connected = false;
                }
                // The session's flag drops on the handler, after the events that came before the
                // disconnect, so that their listeners still see the session connected.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        session.setConnected(false);
                    }
                });
                handler.post(new NotifyTask(ServiceEvent.DISCONNECT));
                break;
            }

            case RECEIVE_COMMON:
                handleCommonResponse(args);
                break;

            case RECEIVE_PUSH:
                handlePushResponse(args);
                break;

            default:
                logger.fine("Unhandled event: " + event);
                break;
            }

            onEventComplete();

            System.gc();

        }

        public void onEventComplete() {
        }

        private void handleCommonResponse(Object... args) {
            ResultMessage result = messageParser.parseCommonResponse(args);
            if (result != null) {
                ServiceEvent event = ServiceEvent.EMPTY;
                OperationType operation = result.getOperation();
                // Two unrelated RemoteCommand types are checked: the one in service.command goes
                // to handleSecondTvOperation, the imported one in service.command.remote to
                // handleRemoteControlOperation; an operation of none of the four types leaves
                // event EMPTY.
                if (operation instanceof com.samsung.smartview.service.command.RemoteCommand) {
                    event = operationHandler.handleSecondTvOperation(result);
                } else if (operation instanceof RemoteCommand) {
                    event = operationHandler.handleRemoteControlOperation(result);
                } else if (operation instanceof PluginApi) {
                    event = operationHandler.handleNNaviOperation(result, pushListeners);
                } else if (operation instanceof Command) {
                    event = operationHandler.handleTvOperation(result);
                }
                // Stored for every parsed result, even when no event follows, and before any
                // NotifyTask is posted.
                session.setLastResult(result);
                if (event != ServiceEvent.EMPTY) {
                    handler.post(new NotifyTask(event));
                }
            }
        }

        private void handlePushResponse(Object... args) {
            NameValue response = messageParser.parsePushResponse(args);
            if (response != null) {
                ServiceEvent event = ServiceEvent.EMPTY;
                String type = response.getKey();
                // Only the keys SecondTV and RemoteControl lead to events; any other push key is
                // parsed and then ignored.
                if ("SecondTV".equals(type)) {
                    event = operationHandler.handleSecondTvEvent(response);
                } else if ("RemoteControl".equals(type)) {
                    event = operationHandler.handleRemoteControlEvent(response);
                }
                if (event != ServiceEvent.EMPTY) {
                    handler.post(new NotifyTask(event));
                }
            }
        }

    }

    private class NotifyTask implements Runnable {

        private final ServiceEvent event;

        private NotifyTask(final ServiceEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Each listener gets the same session object, whose fields may have changed again
            // since the event was posted.
            for (final ServiceEventListener listener : listeners) {
                listener.onServiceEvent(event, session);
            }
        }

    }

}
