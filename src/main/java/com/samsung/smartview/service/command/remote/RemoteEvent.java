/*
 * Serializable value holding a keyboard event type and the two raw data strings of a RemoteControl
 * event message. RemoteControlPlugin.createResponse fills it from the "data1" and "data2" fields,
 * and it cannot change after construction.
 */
package com.samsung.smartview.service.command.remote;

import java.io.Serializable;

import lombok.Getter;

public class RemoteEvent implements Serializable {

	private static final long serialVersionUID = -6419667007175106876L;

	@Getter
	private final KeyboardEvent eventType;
	@Getter
	private final String data1;
	@Getter
	private final String data2;

	public RemoteEvent(KeyboardEvent eventType, String data1, String data2) {
		this.eventType = eventType;
		this.data1 = data1;
		this.data2 = data2;
	}
}
