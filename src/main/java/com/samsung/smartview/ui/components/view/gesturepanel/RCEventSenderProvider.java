/*
 * Takes the gesture panel's output: touch events with their region, and key events sent by code.
 */
package com.samsung.smartview.ui.components.view.gesturepanel;

import com.samsung.smartview.service.input.EventType;
import com.samsung.smartview.service.input.KeyCode;
import com.samsung.smartview.service.input.Region;

public interface RCEventSenderProvider {
    void processTouchDevice(EventType eventType, Region region);
    void sendKeyEvent(final KeyCode code);
}
