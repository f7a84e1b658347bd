/*
 * Routes messages between the service layer and the socket through registered PluginOperation
 * objects. An outgoing ServiceMessage goes to a plugin that supports its operation type, which
 * builds a SocketRequest; incoming common and push payloads are matched to a plugin by their
 * "plugin" field and parsed by it. Plugins must be added with addPlugin before any lookup can
 * succeed, and the public methods log a warning and return null when no plugin matches or the
 * plugin throws.
 */
package com.samsung.smartview.service.socket.message;

import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.emp.operation.PluginOperation;
import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.socket.message.request.SocketRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageParser {

	private final Logger logger = Logger.getLogger(SocketMessageParser.class.getName());

	private static final String tag = SocketMessageParser.class.getSimpleName();

	/**
	 * A HashSet, so when several plugins match a lookup, which one is returned is not fixed.
	 */
	private final Collection<PluginOperation> plugins;

	public SocketMessageParser() {
		plugins = new HashSet<PluginOperation>();
	}

	public void addPlugin(PluginOperation plugin) {
		plugins.add(plugin);
	}

	public SocketRequest buildSocketRequest(ServiceMessage message) {
		PluginOperation plugin = findPluginByOperation(message.getRequest());
		SocketRequest res = null;
		if (plugin == null) {
			logError("buildSocketRequest", "No plugin for event: " + message.getRequest());
		} else {
			try {
				res = plugin.createRequest(message);
			} catch (Exception e) {
				logError("buildSocketRequest", e.getMessage(), e);
			}
		}
		return res;
	}

	public ResultMessage parseCommonResponse(Object... args) {
		ResultMessage result;
		try {
			JSONObject json;
			// args[0] may be a JSON string or already a JSONObject; any other type fails the cast
			// and, like an empty args array, ends in the catch with a null result.
			if (args[0] instanceof String) {
				json = new JSONObject((String) args[0]);
			} else {
				json = (JSONObject) args[0];
			}
			PluginOperation plugin = findPluginFor(json);
			if (plugin == null) {
				logError("parseCommonSocketResponse", "No plugin");
				result = null;
			} else {
				result = plugin.parseResponse(json);
			}
		} catch (Exception e) {
			logError("parseCommonSocketResponse", e.getMessage(), e);
			result = null;
		}
		return result;
	}

	public NameValue parsePushResponse(Object... args) {
		NameValue nameValue;
		try {
			JSONObject json;
			if (args[0] instanceof String) {
				json = new JSONObject((String) args[0]);
			} else {
				json = (JSONObject) args[0];
			}
			PluginOperation plugin = findPluginFor(json);
			if (plugin == null) {
				logError("parsePushSocketResponse", "No plugin");
				nameValue = null;
			} else {
				// Same lookup as for common responses, but the plugin turns the payload into a
				// NameValue instead of a ResultMessage.
				nameValue = plugin.createResponse(json);
			}
		} catch (Exception e) {
			logError("parsePushSocketResponse", e.getMessage(), e);
			nameValue = null;
		}
		return nameValue;
	}

	/**
	 * A missing "plugin" field throws JSONException to the caller; a found plugin is looked up
	 * again by its own getPlugin() name.
	 */
	protected PluginOperation findPluginFor(JSONObject json) throws JSONException {
		String pluginName = json.getString("plugin");
		PluginOperation plugin = findPluginByName(pluginName);
		if (plugin != null) {
			plugin = findPluginByName(plugin.getPlugin());
		}
		return plugin;
	}

	/**
	 * Linear search; a plugin whose getPlugin() throws or returns null is skipped, and a null name
	 * matches none.
	 */
	protected PluginOperation findPluginByName(String pluginName) {
		for (PluginOperation plugin : plugins) {
			try {
				if (plugin.getPlugin().equals(pluginName)) {
					return plugin;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	protected PluginOperation findPluginByOperation(OperationType operationType) {
		for (PluginOperation plugin : plugins) {
			try {
				if (plugin.supports(operationType)) {
					return plugin;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void logError(String method, String msg, Throwable e) {
		logger.logp(Level.WARNING, tag, method, msg, e);
	}

	private void logError(String method, String msg) {
		logError(method, msg, null);
	}
}
