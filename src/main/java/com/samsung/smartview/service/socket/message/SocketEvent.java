/*
 * Enumerates the socket events exchanged with the peer, each with its name on the wire, and maps
 * incoming names back to constants through a table built once when the enum loads.
 */
package com.samsung.smartview.service.socket.message;

import java.util.HashMap;
import java.util.Map;

public enum SocketEvent {

	CONNECT("connect"),

	DISCONNECT("disconnect"),

	CALL_COMMON("callCommon"),

	RECEIVE_COMMON("receiveCommon"),

	REGISTER_PUSH("registerPush"),

	RECEIVE_PUSH("receivePush");
	
	private static final Map<String, SocketEvent> BY_NAME = new HashMap<String, SocketEvent>();
	
	static {
		for (SocketEvent event : values()) {
			BY_NAME.put(event.name, event);
		}
	}
	private final String name;

	private SocketEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null for a name no constant uses, including null.
	 */
	public static SocketEvent fromName(String name) {
		return SocketEvent.BY_NAME.get(name);
	}
}
