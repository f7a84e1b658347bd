/*
 * Builds the socket call that asks the NNavi plugin for the device UID, and turns the reply into a
 * ResultMessage. createRequest ignores the message passed in. It always posts a body naming the
 * plugin, the version and the GetDUID api, wrapped in a CALL_COMMON socket request. parseResponse
 * reads the reply's "result" and "api" fields. Unless the result is the bad-request code, the
 * result string itself is stored as the UID under the api name. createResponse yields no event
 * value.
 */
package com.samsung.smartview.service.command.json;

import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.emp.operation.PluginOperation;
import com.samsung.smartview.service.socket.message.NameValue;
import com.samsung.smartview.service.socket.message.SocketEvent;
import com.samsung.smartview.service.socket.message.request.JsonRequest;
import com.samsung.smartview.service.socket.message.request.RequestMethod;
import com.samsung.smartview.service.socket.message.request.SocketRequest;

import java.util.EnumSet;

import org.json.JSONObject;

public class NNaviPlugin extends PluginOperation {

    public NNaviPlugin() {
        // Passes every PluginApi constant to the base class as this plugin's operations; the
        // version string matches the one written into each request body.
        super("EMP", "NNavi", null, "1.000", EnumSet.allOf(PluginApi.class));
    }

    @Override
    public SocketRequest createRequest(ServiceMessage serviceRequest) throws Exception {
        JsonRequest request = new JsonRequest();
        request.setMethod(RequestMethod.POST);
        JSONObject body = new JSONObject();
        body.put("plugin", "NNavi");
        body.put("version", "1.000");
        body.put("api", PluginApi.GET_DEVICE_UID.getName());
        request.setBody(body);
        return new SocketRequest(SocketEvent.CALL_COMMON, request.toJson());
    }

    @Override
    public NameValue createResponse(Object... event) throws Exception {
        // Returns null for every event, so this plugin produces no event name-value pair.
        return null;
    }

    @Override
    public ResultMessage parseResponse(Object... message) throws Exception {
        JSONObject responseMessage = (JSONObject) message[0];
        // getString throws JSONException when the field is absent, so a reply lacking "result" or
        // "api" fails the whole parse.
        String resultCode = responseMessage.getString("result");
        // An unrecognized api name gives null here; switching on a null enum below throws
        // NullPointerException unless the result is the bad-request code.
        PluginApi pluginApi = PluginApi.fromName(responseMessage.getString("api"));
        ResultMessage serviceResponse = new ResultMessage();
        serviceResponse.setOperation(pluginApi);
        // ResultCode.fromCode maps every string other than "0001" to SUCCESS, so a reply carrying
        // a UID counts as success.
        serviceResponse.setResult(new ResultResponse(ResultCode.fromCode(resultCode)));
        if (!resultCode.equals(ResultCode.BAD_REQUEST.getCode())) {
            switch (pluginApi) {
                case GET_DEVICE_UID:
                    // The UID is the result string itself: a reply
                    // {"result":"ABC123","api":"GetDUID"} stores "ABC123" under the key "GetDUID".
                    serviceResponse.getParams().putString(PluginApi.GET_DEVICE_UID.getName(), resultCode);
                    break;
            }
        }
        return serviceResponse;
    }
}
