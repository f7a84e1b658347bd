/*
 * Lists the NNavi plugin APIs. Each constant has a wire name and creates a ServiceMessage naming
 * itself, and a map built once from values() resolves wire names in replies back to constants.
 */
package com.samsung.smartview.service.command.json;

import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.emp.message.OperationType;

import java.util.HashMap;
import java.util.Map;

public enum PluginApi implements OperationType {
	GET_DEVICE_UID("GetDUID") {
		@Override
		public ServiceMessage createRequest() {
			return new ServiceMessage(GET_DEVICE_UID);
		}
	};

	private final static Map<String, PluginApi> BY_NAME = new HashMap<String, PluginApi>();

	static {
		for (final PluginApi type : values()) {
			BY_NAME.put(type.name, type);
		}
	}

	public static PluginApi fromName(String name) {
		// Exact, case-sensitive lookup; an unknown or null name returns null.
		return BY_NAME.get(name);
	}

	private final String name;

	private PluginApi(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public abstract ServiceMessage createRequest();
}
