/*
 * Adapts an IoSocket to the SocketClient contract. Outgoing events are emitted under their wire
 * names, while the socket's callbacks go to an inner listener that resolves each incoming name to
 * a SocketEvent and calls every listener registered for it. The event-to-listeners map is filled
 * with an empty set for each event in the constructor and is then shared by the registration
 * methods and that inner listener. Local and remote addresses are reported as IP strings, empty
 * when unknown.
 */
package com.samsung.smartview.service.socket.client;

import com.samsung.smartview.service.remote.emp.socket.SocketListener;
import com.samsung.smartview.service.socket.message.SocketEvent;
import com.samsung.smartview.socketio.AckCallback;
import com.samsung.smartview.socketio.IoSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WebSocketClient implements SocketClient {

	private final Logger logger = Logger.getLogger(WebSocketClient.class.getName());

	private static final String tag = WebSocketClient.class.getSimpleName();

	private final IoSocket socket;

	/**
	 * One listener set per event, ordered by ListenerComparator; the sets are concurrent, so
	 * dispatch can iterate while listeners are added or removed elsewhere.
	 */
	private final Map<SocketEvent, NavigableSet<SocketListener>> listenersByEvent;

	public WebSocketClient(IoSocket socket) {
		this.socket = socket;
		this.socket.setListener(new WebSocketListener());
		listenersByEvent = new EnumMap<SocketEvent, NavigableSet<SocketListener>>(
				SocketEvent.class);
		// Filling a set for every constant lets onConnect and onDisconnect iterate without a null
		// check.
		for (SocketEvent socketEvent : SocketEvent.values()) {
			listenersByEvent.put(socketEvent,
					new ConcurrentSkipListSet<SocketListener>(
							new ListenerComparator()));
		}
	}

	@Override
	public URL getUrl() {
		return socket.getUrl();
	}

	@Override
	public String getLocalAddress() {
		InetSocketAddress sa = socket.getLocalAddress();
		return hostAddress(sa);
	}

	@Override
	public String getRemoteAddress() {
		InetSocketAddress sa = socket.getRemoteAddress();
		return hostAddress(sa);
	}

	/**
	 * Returns the textual IP, or an empty string when there is no socket address or the address is
	 * unresolved.
	 */
	private String hostAddress(InetSocketAddress sa) {
		String hostAddress = "";
		if (sa != null) {
			InetAddress address = sa.getAddress();
			hostAddress = address == null ? "" : address.getHostAddress();
		}
		return hostAddress;
	}

	@Override
	public void send(SocketEvent event, Object... args) {
		// Emits under the event's wire name, e.g. CALL_COMMON goes out as "callCommon".
		socket.emit(event.getName(), args);
	}

	@Override
	public void addListener(EnumSet<SocketEvent> events,
			SocketListener listener) {
		// The same listener object can be registered under several events in one call.
		Iterator<SocketEvent> it = events.iterator();
		while (it.hasNext()) {
			NavigableSet<SocketListener> listeners = listenersByEvent.get(it
					.next());
			if (listeners != null) {
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeListener(SocketListener socketListener) {
		// Drops the listener from every event's set, whichever events it was added for.
		for (NavigableSet<SocketListener> listeners : listenersByEvent.values()) {
			listeners.remove(socketListener);
		}
	}

	@Override
	public void open() throws IOException {
		logger.info("Open socket...");
		socket.open();
	}

	@Override
	public void close() throws IOException {
		logger.info("Close socket...");
		// Skipped when the socket reports it is not connected, so calling close then does nothing.
		if (socket.isConnected()) {
			socket.close();
		}
	}

	private class WebSocketListener implements
			com.samsung.smartview.socketio.SocketListener {

		@Override
		public void onConnect() {
			logger.fine("Connected to WebSocket!!!");
			// CONNECT and DISCONNECT are passed on with no arguments.
			for (SocketListener listener : listenersByEvent
					.get(SocketEvent.CONNECT)) {
				listener.onEvent(SocketEvent.CONNECT);
			}
		}

		@Override
		public void onDisconnect() {
			logger.fine("Disconnected from WebSocket!!!");
			for (SocketListener listener : listenersByEvent
					.get(SocketEvent.DISCONNECT)) {
				listener.onEvent(SocketEvent.DISCONNECT);
			}
		}

		/**
		 * Plain text messages, events without arguments and JSON events are only logged; no
		 * registered listener hears them.
		 */
		@Override
		public void onMessage(String text) {
			logger.logp(Level.SEVERE, tag, "onError", text);
		}

		@Override
		public void onEvent(String event, AckCallback ackCallback) {
			logger.entering(tag, "onMessage", event);
		}

		@Override
		public void onEventWithArgs(String event, AckCallback ackCallback,
				Object... args) {
			logger.entering(tag, "on", event);
			// An unknown name gives a null event, EnumMap.get(null) returns null and the event is
			// dropped; e.g. "receivePush" reaches the RECEIVE_PUSH listeners with the raw args.
			SocketEvent evt = SocketEvent.fromName(event);
			NavigableSet<SocketListener> listeners = listenersByEvent.get(evt);
			if (listeners != null) {
				for (SocketListener listener : listeners) {
					listener.onEvent(evt, args);
				}
			}
		}

		@Override
		public void onJsonEvent(JSONObject payload, AckCallback ackCallback) {
			logger.entering(tag, "onMessage", payload);
		}
	}

	// Orders listeners by hash code; listeners with equal hash codes count as one.
	class ListenerComparator implements Comparator<Object> {

		@Override
		public int compare(Object first, Object second) {
			return compareListeners((SocketListener) first,
					(SocketListener) second);
		}

		public int compareListeners(SocketListener first, SocketListener second) {
			return first.hashCode() - second.hashCode();
		}
	}
}
