/*
 * Holds a call as a name plus an argument array, built either from those values or by parsing a
 * JSON object with a required "name" and an optional "args" array. toString writes the same two
 * keys back as JSON and falls back to Object.toString if building that JSON fails.
 */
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
        // Shallow copy, so later replacing elements of the caller's array does not change this
        // call.
        this.args = new Object[args.length];
        System.arraycopy(args, 0, this.args, 0, args.length);
    }

    public JsonCall(String json) throws JSONException {
        JSONObject callJson = new JSONObject(json);
        this.name = callJson.getString("name");
        if (callJson.has("args")) {
            JSONArray argsJson = callJson.getJSONArray("args");
            this.args = new Object[argsJson.length()];
            for (int i = 0; i < argsJson.length(); i++) {
                // JSON nulls stay Java null instead of becoming JSONObject.NULL.
                if (!argsJson.isNull(i)) {
                    this.args[i] = argsJson.get(i);
                }
            }
        } else {
            // A missing "args" key gives an empty array, so args is never null.
            args = new Object[] {};
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal array itself, so a caller's edits change this call.
     */
    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        JSONObject callJson = new JSONObject();
        try {
            callJson.put("name", name);
            callJson.put("args", new JSONArray(Arrays.asList(args)));
            return callJson.toString();
        } catch (JSONException e) {
            // ignore
        }
        return super.toString();
    }

}
