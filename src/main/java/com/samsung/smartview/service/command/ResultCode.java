/*
 * Maps each result string such as "OK" or "NOTOK_InvalidArgs" to a constant, with fromValue
 * resolving a string through a map built at class load.
 */
package com.samsung.smartview.service.command;

import java.util.HashMap;
import java.util.Map;

public enum ResultCode {
    OK("OK"), 
    NOT_OK("NOTOK"),
    NOT_OK_INVALID_ARGS("NOTOK_InvalidArgs"),
    NOT_OK_NOT_SUPPORT("NOTOK_NotSupport"),
    NOT_OK_NOT_STREAMING("NOTOK_NotStreaming"),
    NOT_OK_OTHER_MODE("NOTOK_OtherMode"),
    NOT_OK_EMPTY_CH_LIST("NOTOK_EmptyChList"),
    NOT_OK_INVALID_DEVICE("NOTOK_InvalidDevice"),
    NOT_OK_USE_AD_OFF("NOTOK_UseADOff"),
    NOT_OK_RECORDING("NOTOK_Recording"), 
    NOT_OK_3D("NOTOK_3D"),
    NOT_OK_LOW_PRIORITY("NOTOK_LowPriority"),
    NOT_OK_INVALID_CH("NOTOK_InvalidCh"),
    NOT_OK_NOT_CONNECTED("NOTOK_NotConnected"),
    NOT_OK_SOURCE_CONFLICT("NOTOK_SourceConflict"),
    NOT_OK_USE_CLONE_VIEW("NOTOK_UseCloneView"),
    NOT_OK_NOT_RECORDING("NOTOK_NotRecording"),
    NOT_OK_USE_FORCED("NOTOK_UseForced"),
    NOT_OK_INVALID_ANT_MODE("NOTOK_InvalidAntMode"),
    NOT_OK_SHORT_DURATION("NOTOK_ShortDuration"),
    NOT_OK_INVALID_START_TIME("NOTOK_InvalidStartTime"),
    NOT_OK_SET_TIME_FIRST("NOTOK_SetTimeFirst");
    private final String value;

    private final static Map<String, ResultCode> VALUE_MAP = new HashMap<String, ResultCode>();

    static {
        // Constants are fully constructed before this block runs, so getValue() already returns
        // each final string here.
        for (ResultCode resultCode : values()) {
            VALUE_MAP.put(resultCode.getValue(), resultCode);
        }
    }

    private ResultCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Case-sensitive exact match: "NOTOK_InvalidCh" gives NOT_OK_INVALID_CH and plain "NOTOK"
     * gives NOT_OK, but any string not listed above, or null, gives null rather than a fallback
     * constant.
     */
    public static ResultCode fromValue(String value) {
        return VALUE_MAP.get(value);
    }
}
