/*
 * Names the three viewing modes and maps each to the string it carries, with fromValue returning
 * the constant for an exact, case-sensitive match or null otherwise.
 */
package com.samsung.smartview.service.channel.model;

import java.util.HashMap;
import java.util.Map;

public enum CurrentMode {
    CLONE_VIEW("CloneView"),
    SECOND_TV_VIEW("SecondTVView"),
    EXT_SOURCE_VIEW("ExtSourceView");

    private static final Map<String, CurrentMode> MAP_BY_VALUE = new HashMap<String, CurrentMode>();

    private final String value;

    static {
        for (CurrentMode type : values()) {
            MAP_BY_VALUE.put(type.value(), type);
        }
    }

    CurrentMode(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static CurrentMode fromValue(String value) {
        return MAP_BY_VALUE.get(value);
    }

    /**
     * Wraps the value, as in "CurrentMode{CloneView}", so use value() rather than this when the
     * bare string is needed.
     */
    @Override
    public String toString() {
        return "CurrentMode{" + value + "}";
    }
}
