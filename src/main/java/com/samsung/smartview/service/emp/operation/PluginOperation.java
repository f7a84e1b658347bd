/*
 * Base for an EMP plugin operation. It holds the plugin's identity and the set of commands it
 * accepts. Subclasses turn a service message into a socket request and raw response data into a
 * result message. Callers can check supports before handing a command over.
 */
package com.samsung.smartview.service.emp.operation;

import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.socket.message.NameValue;
import com.samsung.smartview.service.socket.message.request.SocketRequest;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMP plugin operation with set of commands
 *
 */
public abstract class PluginOperation {

    private final String eventType;
    private final String plugin;
    private final String category;
    private final String version;
    /**
     * This may be an EnumSet or any other set, since supports relies only on contains.
     */
    private final Set<? extends OperationType> commands;


    protected PluginOperation(String eventType, String plugin, String category, String version,
                              Set<? extends OperationType> commands) {
        this.eventType = eventType;
        this.plugin = plugin;
        this.category = category;
        this.version = version;
        // A null command set becomes an empty one, so supports then returns false for every
        // operation.
        this.commands = commands == null ? new HashSet<OperationType>() : commands;
    }

    public String getPlugin() {
        return plugin;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public boolean supports(OperationType operation) {
        return commands.contains(operation);
    }

    public abstract ResultMessage parseResponse(Object... data) throws Exception;

    public abstract SocketRequest createRequest(ServiceMessage request) throws Exception;

    public abstract NameValue createResponse(Object... data) throws Exception;

    /**
     * Only eventType and plugin go into the JSON; category and version are left out. A
     * JSONException is rethrown as an unchecked RuntimeException.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", eventType);
            jsonObject.put("plugin", plugin);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jsonObject;
    }
}
