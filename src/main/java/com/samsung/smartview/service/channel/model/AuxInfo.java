/*
 * Maps status strings to constants and back; each constant holds the exact string it is matched on
 * rather than its own name.
 */
package com.samsung.smartview.service.channel.model;

import java.util.HashMap;
import java.util.Map;

public enum AuxInfo {
    AUX_INFO_NO_SIGNAL("NO_SIGNAL"),
    AUX_INFO_LOCKED("LOCKED"),
    AUX_INFO_SERVICE_NOT_AVAILABLE("SERVICE_NOT_AVAILABLE"),
    AUX_INFO_3D_NOT_AVAILABLE("3D_NOT_AVAILABLE"),
    AUX_INFO_SCRAMBLED_CHANNEL("SCRAMBLED_CHANNEL"),
    AUX_INFO_DATA_SERVICE("DATA_SERVICE"),
    AUX_INFO_CHECK_CABLE("CHECK_CABLE"),
    AUX_INFO_ADULT_SCENE_BLOCK("ADULT_SCENE_BLOCK"),
    AUX_INFO_PARENTAL_LOCK("PARENTAL_LOCK"),
    AUX_INFO_NOT_AVAILABLE("NOT_AVAILABLE"),
    AUX_INFO_OK("OK"),
    /**
     * The constant name and its string differ here: "BAD_REQUEST" resolves to INPUT_PARAM.
     */
    INPUT_PARAM("BAD_REQUEST");

    private static final Map<String, AuxInfo> AUX_MAP_BY_VALUE = new HashMap<String, AuxInfo>();

    static {
        for (AuxInfo auxInfo : AuxInfo.values()) {
            AUX_MAP_BY_VALUE.put(auxInfo.value(), auxInfo);
        }
    }

    private final String value;

    AuxInfo(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown string returns null.
     */
    public static AuxInfo fromValue(String auxInfoValue) {
        return AUX_MAP_BY_VALUE.get(auxInfoValue);
    }

    @Override
    public String toString() {
        // Prints the string value, not the constant name.
        return "AuxInfo{" + value + "}";
    }

}
