/*
 * Kinds of pointer and key input events, each paired with the lower-case string getValue returns,
 * such as "key_press".
 */
package com.samsung.smartview.service.input;

public enum EventType {
    PRESS("press"), MOVE("move"), RELEASE("release"), KEY_PRESS("key_press"), KEY_RELEASE("key_release");

    private final String value;

    public String getValue() {
        return value;
    }

    private EventType(String value) {
        this.value = value;
    }
}
