/*
 * Maps NNavi result strings to two codes through a table built from values() at class load.
 */
package com.samsung.smartview.service.command.json;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public enum ResultCode {
    BAD_REQUEST("0001"),
    SUCCESS("success");

    private final static Map<String, ResultCode> BY_CODE = new HashMap<>();

    static {
        for (ResultCode type : values()) {
            // Keys are the code strings, so two constants sharing a code would leave only the
            // later one in the table.
            BY_CODE.put(type.getCode(), type);
        }
    }

    @Getter
    private final String code;

    private ResultCode(String code) {
        this.code = code;
    }

    // Any unknown result is the returned value itself, so it counts as success.
    public static ResultCode fromCode(String code) {
        return BY_CODE.containsKey(code) ? BY_CODE.get(code) : SUCCESS;
    }

}
