/*
 * Implements the TV target plugin operation. createRequest wraps a command in a POST JSON body
 * sent as a CALL_COMMON socket event. parseResponse turns the plugin's JSON reply into a
 * ResultMessage whose params carry the numeric result. toJson and createResponse are overridden to
 * return null.
 */
package com.samsung.smartview.service.emp.tvtarget;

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

public class TargetLocationOperation extends PluginOperation {

    public TargetLocationOperation() {
        // Declares event type "EMP", plugin "TV", no category, version "1.000", and support for
        // every Command constant.
        super("EMP", "TV", null, "1.000", EnumSet.allOf(Command.class));
    }

    @Override
    public SocketRequest createRequest(ServiceMessage request) throws Exception {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.setMethod(RequestMethod.POST);
        // The service message's request must be a Command; any other type throws
        // ClassCastException.
        jsonRequest.setBody(buildRequest((Command) request.getRequest()));

        return new SocketRequest(SocketEvent.CALL_COMMON, jsonRequest.toJson());
    }

    private JSONObject buildRequest(Command command) throws JSONException {
        // This stays null for any command without a case below.
        JSONObject result = null;
        switch (command) {
            case GET_TARGET_LOCATION:
                result = buildParams(command.getName());
                break;

            default:
                break;
        }

        return result;
    }

    private static JSONObject buildParams(String api) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("plugin", "TV");
        params.put("version", "1.000");
        params.put("api", api);

        return params;
    }

    @Override
    public ResultMessage parseResponse(Object... data) throws Exception {
        JSONObject jsonResp = (JSONObject) data[0];
        // getString throws JSONException when result or api is missing. An unknown api yields a
        // null command.
        String resultCode = jsonResp.getString("result");
        Command command = Command.fromApiName(jsonResp.getString("api"));

        ResultMessage response = new ResultMessage();
        response.setOperation(command);
        response.setResult(new ResultPayload(ResultCode.fromCode(resultCode)));

        // The null check keeps the switch from running on a null enum, which would throw.
        // BAD_REQUEST replies store no value.
        if (command != null && !resultCode.equals(ResultCode.BAD_REQUEST.getCode())) {
            switch (command) {
                case GET_TARGET_LOCATION:
                    // The result must be a decimal integer here, or NumberFormatException
                    // propagates. A reply with result "2" stores 2 under "GetTargetLocation", and
                    // "-1" stores -1.
                    response.getParams().putInt(Command.GET_TARGET_LOCATION.getName(), Integer.parseInt(resultCode));
                    break;

                default:
                    break;
            }
        }

        return response;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public NameValue createResponse(Object... data) throws Exception {
        return null;
    }
}
