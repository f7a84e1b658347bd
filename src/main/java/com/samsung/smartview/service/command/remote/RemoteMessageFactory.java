/*
 * Builds ServiceMessages for RemoteControl commands. Each argument is stored in the message's
 * extras under a RemoteExtras key, which RemoteControlPlugin reads back when forming the JSON
 * body. Commands without arguments get a bare message carrying only the command.
 */
package com.samsung.smartview.service.command.remote;

import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.input.EventType;
import com.samsung.smartview.service.input.Region;
import com.samsung.smartview.service.input.TouchAction;

public final class RemoteMessageFactory implements RemoteExtras {

	/**
	 * keyType must be non-null because its label is read; the label becomes param2, keyCode param3
	 * and hold param4 of the request body.
	 */
	public static ServiceMessage createSendRemoteKey(String keyCode, TouchAction keyType, boolean hold) {
		ServiceMessage sendRemoteRequest = new ServiceMessage(RemoteCommand.SEND_REMOTE_KEY);
		sendRemoteRequest.getExtras().putString(KEY_CODE_KEY, keyCode);
		sendRemoteRequest.getExtras().putString(KEY_TYPE_KEY, keyType.getLabel());
		sendRemoteRequest.getExtras().putBoolean(KEY_HOLD_KEY, hold);
		return sendRemoteRequest;
	}

	public static ServiceMessage createCreateTouchDevice() {
		return new ServiceMessage(RemoteCommand.CREATE_TOUCH_DEVICE);
	}

	/**
	 * Both arguments must be non-null; deviceType.getValue() becomes param2 and region.toString()
	 * param3.
	 */
	public static ServiceMessage createProcessTouchDevice(EventType deviceType, Region region) {
		ServiceMessage processTouchDeviceRequest = new ServiceMessage(RemoteCommand.PROCESS_TOUCH_DEVICE);
		processTouchDeviceRequest.getExtras().putString(TOUCH_DEVICE_KEY, deviceType.getValue());
		processTouchDeviceRequest.getExtras().putString(TOUCH_EVENT_KEY, region.toString());
		return processTouchDeviceRequest;
	}

	public static ServiceMessage createDestroyTouchDevice() {
		return new ServiceMessage(RemoteCommand.DESTROY_TOUCH_DEVICE);
	}

	/**
	 * The string is stored as given; the request labels it base64, so callers pass already-encoded
	 * text.
	 */
	public static ServiceMessage createSendKeyString(String keyString) {
		ServiceMessage sendKeyString = new ServiceMessage(RemoteCommand.SEND_KEY_STRING);
		sendKeyString.getExtras().putString(KEY_STRING_KEY, keyString);
		return sendKeyString;
	}

	public static ServiceMessage createSendInputEnd() {
		return new ServiceMessage(RemoteCommand.SEND_INPUT_END);
	}
}
