/*
 * Holds a fixed key and value; the push-response parser returns one per parsed message.
 */
package com.samsung.smartview.service.socket.message;

public class NameValue {

	private final String key;

	private final Object value;

	public NameValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

}
