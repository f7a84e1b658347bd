/*
 * Keyboard event kinds keyed by the integer codes 100, 101 and 102 found in the "event" field of
 * remote-control event messages.
 */
package com.samsung.smartview.service.command.remote;

public enum KeyboardEvent {
	KEYBOARD_SHOW(100),
	KEYBOARD_HIDE(101),
	KEYBOARD_SYNC(102);

	private final int code;

	private KeyboardEvent(int code) {
		this.code = code;
	}

	/**
	 * Linear scan over the three constants; any other code returns null, and
	 * RemoteControlPlugin.createResponse then drops the event.
	 */
	public static KeyboardEvent fromCode(int code) {
		for (KeyboardEvent event : values()) {
			if (event.code == code) {
				return event;
			}
		}
		return null;
	}
}
