/*
 * Turns RemoteCommand service messages into JSON POST bodies for the RemoteControl plugin, sent as
 * CALL_COMMON socket requests, and decodes replies and keyboard events. createRequest dispatches
 * on the command to a builder. The builder reads arguments from the message's Bundle extras under
 * RemoteExtras keys and puts the host from setHost in param1. Replies become ResultMessages
 * holding a RemoteResult. Events with a known keyboard code become a RemoteEvent paired with the
 * plugin name.
 */
package com.samsung.smartview.service.command.remote;

import android.os.Bundle;

import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.emp.operation.PluginOperation;
import com.samsung.smartview.service.socket.message.NameValue;
import com.samsung.smartview.service.socket.message.SocketEvent;
import com.samsung.smartview.service.socket.message.request.JsonRequest;
import com.samsung.smartview.service.socket.message.request.RequestMethod;
import com.samsung.smartview.service.socket.message.request.SocketRequest;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlPlugin extends PluginOperation {

    /**
     * Read by every builder as param1; stays null until setHost is called.
     */
    private String host;

    public RemoteControlPlugin() {
        super("EMP", "RemoteControl", null, "1.000", EnumSet.allOf(RemoteCommand.class));
    }

    @Override
    public SocketRequest createRequest(ServiceMessage serviceRequest) throws Exception {
        JsonRequest request = new JsonRequest();
        request.setMethod(RequestMethod.POST);
        // The cast requires the message's request to be a RemoteCommand; any other operation type
        // throws ClassCastException here.
        request.setBody(buildRequest((RemoteCommand) serviceRequest.getRequest(), serviceRequest));

        return new SocketRequest(SocketEvent.CALL_COMMON, request.toJson());
    }

    private JSONObject buildRequest(RemoteCommand remoteCommand, ServiceMessage serviceRequest) throws JSONException {
        // Every current RemoteCommand constant has a case, so result ends non-null whenever
        // remoteCommand is non-null; a null command makes the switch throw.
        JSONObject result = null;
        Bundle extras = serviceRequest.getExtras();
        switch (remoteCommand) {
            case SEND_REMOTE_KEY:
                result = buildRemoteKeyRequest(host, remoteCommand.getName(), extras);
                break;
            case CREATE_TOUCH_DEVICE:
            // These three commands carry no arguments, so only plugin, version, api and host are
            // sent.
            case DESTROY_TOUCH_DEVICE:
            case SEND_INPUT_END:
                result = buildBasicRequest(host, remoteCommand.getName());
                break;
            case PROCESS_TOUCH_DEVICE:
                result = buildTouchRequest(host, remoteCommand.getName(), extras);
                break;
            case SEND_KEY_STRING:
                result = buildKeyStringRequest(host, remoteCommand.getName(), extras);
                break;
            case PROCESS_MOUSE_DEVICE:
                result = buildMouseRequest(host, remoteCommand.getName(), extras);
                break;
        }
        return result;
    }

    private static JSONObject buildBasicRequest(String host, String api) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("plugin", "RemoteControl");
        body.put("version", "1.000");
        body.put("api", api);
        body.put("param1", host);
        return body;
    }

    /**
     * Missing Bundle strings read as null and a missing hold flag reads as false; with null extras
     * the returned body is empty, without even plugin or api.
     */
    private static JSONObject buildRemoteKeyRequest(String host, String api, Bundle extras) throws JSONException {
        JSONObject body = new JSONObject();
        if (extras != null) {
            String keyType = extras.getString(RemoteExtras.KEY_TYPE_KEY);
            String keyCode = extras.getString(RemoteExtras.KEY_CODE_KEY);
            boolean hold = extras.getBoolean(RemoteExtras.KEY_HOLD_KEY);

            body.put("plugin", "RemoteControl");
            body.put("version", "1.000");
            body.put("api", api);
            body.put("param1", host);
            // param2 is the TouchAction label and param3 the key code, as written by
            // RemoteMessageFactory.createSendRemoteKey.
            body.put("param2", keyType);
            body.put("param3", keyCode);
            // hold is sent as a JSON boolean, not a string.
            body.put("param4", hold);
        }
        return body;
    }

    private static JSONObject buildTouchRequest(String host, String api, Bundle extras) throws JSONException {
        JSONObject body = new JSONObject();
        if (extras != null) {
            // Reads the EventType value and Region string stored by
            // RemoteMessageFactory.createProcessTouchDevice.
            String deviceType = extras.getString(RemoteExtras.TOUCH_DEVICE_KEY);
            String event = extras.getString(RemoteExtras.TOUCH_EVENT_KEY);

            body.put("plugin", "RemoteControl");
            body.put("version", "1.000");
            body.put("api", api);
            body.put("param1", host);
            body.put("param2", deviceType);
            body.put("param3", event);
        }
        return body;
    }

    private static JSONObject buildMouseRequest(String host, String api, Bundle extras) throws JSONException {
        JSONObject body = new JSONObject();
        if (extras != null) {
            // Same keys and body layout as the touch request; only the api name passed in differs.
            String deviceType = extras.getString(RemoteExtras.TOUCH_DEVICE_KEY);
            String event = extras.getString(RemoteExtras.TOUCH_EVENT_KEY);

            body.put("plugin", "RemoteControl");
            body.put("version", "1.000");
            body.put("api", api);
            body.put("param1", host);
            body.put("param2", deviceType);
            body.put("param3", event);
        }
        return body;
    }

    private static JSONObject buildKeyStringRequest(String host, String api, Bundle extras) throws JSONException {
        JSONObject body = new JSONObject();
        if (extras != null) {
            String keyString = extras.getString(RemoteExtras.KEY_STRING_KEY);

            body.put("plugin", "RemoteControl");
            body.put("version", "1.000");
            body.put("api", api);
            body.put("param1", host);
            body.put("param2", keyString);
            // param3 declares param2 as base64, yet keyString is passed unchanged, so the caller
            // has to supply text already encoded.
            body.put("param3", "base64");
        }
        return body;
    }

    @Override
    public NameValue createResponse(Object... event) throws Exception {
        JSONObject eventMessage = (JSONObject) event[0];
        // getInt throws when "event" is missing or not numeric; codes outside 100–102 give null
        // and no event value is returned.
        KeyboardEvent keyboardEvent = KeyboardEvent.fromCode(eventMessage.getInt("event"));
        // data1 and data2 are read with getString, which throws when either field is absent.
        return keyboardEvent == null ? null : new NameValue(getPlugin(), new RemoteEvent(keyboardEvent, eventMessage.getString("data1"), eventMessage.getString("data2")));
    }

    @Override
    public ResultMessage parseResponse(Object... message) throws Exception {
        JSONObject responseMessage = (JSONObject) message[0];
        String resultCode = responseMessage.getString("result");
        // An unknown api name yields a null operation rather than an exception.
        RemoteCommand remoteCommand = RemoteCommand.fromApiName(responseMessage.getString("api"));
        ResultMessage serviceResponse = new ResultMessage();
        serviceResponse.setOperation(remoteCommand);
        // Unlike the NNavi plugin, unknown result strings map to UNDEFINED here, which
        // RemoteResult does not count as an error.
        serviceResponse.setResult(new RemoteResult(ResponseCode.fromCode(resultCode)));
        return serviceResponse;
    }

    /**
     * Call before the first createRequest; the field is read each time a request body is built.
     */
    public void setHost(String host) {
        this.host = host;
    }
}
