/*
 * Outgoing socket message: an event plus the arguments to emit with it.
 */
package com.samsung.smartview.service.socket.message.request;

import com.samsung.smartview.service.socket.message.SocketEvent;

import java.util.Arrays;

public class SocketRequest {

	private final SocketEvent event;

	private final Object[] args;

	public SocketRequest(SocketEvent event, Object... args) {
		this.event = event;
		// Copies the caller's array, but getArgs hands out this internal copy itself.
		this.args = Arrays.copyOf(args, args.length);
	}

	public SocketEvent getEvent() {
		return event;
	}

	public Object[] getArgs() {
		return args;
	}
}
