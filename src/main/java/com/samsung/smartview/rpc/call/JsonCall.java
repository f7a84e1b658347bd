package com.samsung.smartview.rpc.call;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCall {

    private final String name;
    private final Object[] args;

    public JsonCall(String name, Object[] args) throws JSONException {
        this.name = name;
        // The array is copied, so later changes to the caller's array don't reach this call. A
        // null args throws NullPointerException.
        this.args = new Object[args.length];
        System.arraycopy(args, 0, this.args, 0, args.length);
    }

    public JsonCall(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        this.name = obj.getString("name");
        if (obj.has("args")) {
            JSONArray temp = obj.getJSONArray("args");
            this.args = new Object[temp.length()];
            for (int i = 0; i < temp.length(); i++) {
                // JSON null entries stay as Java null rather than JSONObject.NULL.
                if (!temp.isNull(i)) {
                    this.args[i] = temp.get(i);
                }
            }
        } else {
            // When "args" is missing the result is an empty array, never null.
            args = new Object[] {};
        }
    }

    public String getName() {
        return name;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("args", new JSONArray(Arrays.asList(args)));
            return obj.toString();
        } catch (JSONException e) {
            // ignore
        }
        // Falls back to Object.toString only if building the JSON fails.
        return super.toString();
    }

}
