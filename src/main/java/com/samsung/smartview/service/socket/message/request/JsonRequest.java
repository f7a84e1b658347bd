/*
 * Builds the JSON envelope for an execute request: the caller sets a method and a body, then
 * toJson wraps them with fixed "type" and "API" fields.
 */
package com.samsung.smartview.service.socket.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {

	private RequestMethod method;

	private JSONObject body;

	public void setMethod(RequestMethod method) {
		this.method = method;
	}

	public void setBody(JSONObject body) {
		this.body = body;
	}

	public JSONObject toJson() {
		// Both setters must be called first; otherwise toJson throws instead of emitting a partial
		// envelope.
		if (method == null || body == null) {
			throw new IllegalArgumentException("JsonRequestArg is not fully initialized. Some parameters are null!!!");
		}
		JSONObject res = new JSONObject();
		try {
			res.put("method", method.toString());
			res.put("body", body);
			res.put("type", "EMP");
			res.put("API", "Execute");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return res;
	}
}
