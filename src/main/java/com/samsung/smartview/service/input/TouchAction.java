/*
 * Touch action kinds, each with the capitalized label that getLabel returns, such as "Click".
 */
package com.samsung.smartview.service.input;

public enum TouchAction {
    CLICK("Click"), PRESS("Press"), RELEASE("Release");

    private final String label;

    public String getLabel() {
        return label;
    }

    private TouchAction(String label) {
        this.label = label;
    }
}
