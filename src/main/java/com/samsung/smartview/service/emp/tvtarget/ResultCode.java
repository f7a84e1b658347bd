/*
 * Maps status strings from the TV target plugin to codes.
 */
package com.samsung.smartview.service.emp.tvtarget;

import java.util.HashMap;
import java.util.Map;

/**
 * TVTarget plugin status codes
 */
public enum ResultCode {

    BAD_REQUEST("0001"),
    BAD_TARGET_LOCATION("-1"),
    SUCCESS("success");

    private final String code;

    private ResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private static final Map<String, ResultCode> byCode;
    static {
        byCode = new HashMap<>();
        for (ResultCode resultCode : ResultCode.values()) {
            byCode.put(resultCode.getCode(), resultCode);
        }
    }

    public static ResultCode fromCode(String resultCode) {
        // Any string not listed, including null, counts as SUCCESS. For example, a location code
        // "2" yields SUCCESS, while "0001" yields BAD_REQUEST.
        return byCode.containsKey(resultCode) ? byCode.get(resultCode) : SUCCESS;
    }
}
