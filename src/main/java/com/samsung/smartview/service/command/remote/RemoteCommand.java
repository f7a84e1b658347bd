/*
 * Names the RemoteControl plugin APIs; each constant holds the exact api string sent in request
 * bodies and echoed in replies. The constants also act as operation types on ServiceMessage.
 * fromApiName maps a reply's api field back to a constant through a map filled once at class load.
 * Implementing RemoteExtras only brings its key constants into scope.
 */
package com.samsung.smartview.service.command.remote;

import com.samsung.smartview.service.emp.message.OperationType;

import java.util.HashMap;
import java.util.Map;

public enum RemoteCommand implements RemoteExtras, OperationType {
	SEND_REMOTE_KEY("SendRemoteKey"),
	CREATE_TOUCH_DEVICE("CreateTouchDevice"),
	PROCESS_TOUCH_DEVICE("ProcessTouchDevice"),
	DESTROY_TOUCH_DEVICE("DestroyTouchDevice"),
	PROCESS_MOUSE_DEVICE("ProcessMouseDevice"),
	SEND_KEY_STRING("SendKeyString"),
	SEND_INPUT_END("SendInputEnd");

	private final static Map<String, RemoteCommand> BY_API_NAME = new HashMap<String, RemoteCommand>();

	static {
		for (final RemoteCommand type : values()) {
			BY_API_NAME.put(type.apiName, type);
		}
	}

	/**
	 * Unknown names give null, which parseResponse then stores as the operation.
	 */
	public static RemoteCommand fromApiName(String name) {
		return BY_API_NAME.get(name);
	}

	private final String apiName;

	private RemoteCommand(String apiName) {
		this.apiName = apiName;
	}

	@Override
	public String getName() {
		return apiName;
	}
}
