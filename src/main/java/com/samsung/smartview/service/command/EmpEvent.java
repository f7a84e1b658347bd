/*
 * Lists event kinds, each carrying a string identical to its constant name, and indexes every
 * constant by that string in a static map filled once when the enum loads.
 */
package com.samsung.smartview.service.command;

import java.util.HashMap;
import java.util.Map;

public enum EmpEvent {
    EMP_TV_POWER_OFF("EMP_TV_POWER_OFF"),
    EMP_NETWORK_CHANGED("EMP_NETWORK_CHANGED"),
    EMP_DISCONNECT_SOURCE("EMP_DISCONNECT_SOURCE"),
    EMP_TV_CHANNEL_CHANGED("EMP_TV_CHANNEL_CHANGED"),
    EMP_CHANNEL_LIST_CHANGED("EMP_CHANNEL_LIST_CHANGED"),
    EMP_SOURCE_LIST_CHANGED("EMP_SOURCE_LIST_CHANGED"),
    EMP_MBR_DEVICE_LIST_CHANGED("EMP_MBR_DEVICE_LIST_CHANGED"),
    EMP_CHANNEL_LIST_TYPE_CHANGED("EMP_CHANNEL_LIST_TYPE_CHANGED"),
    EMP_VIEW_DISCONNECT_PRIORITY("EMP_VIEW_DISCONNECT_PRIORITY"),
    EMP_FAVORITE_NAME_CHANGED("EMP_FAVORITE_NAME_CHANGED"),
    EMP_DISCONNECT_PRIORITY("EMP_DISCONNECT_PRIORITY"), 
    EMP_UNKNOWN("EMP_UNKNOWN");
    
    private final String name;

    private final static Map<String, EmpEvent> EVENT_MAP = new HashMap<String, EmpEvent>();

    static {
        for (EmpEvent event : values()) {
            EVENT_MAP.put(event.name, event);
        }
    }

    private EmpEvent(String name) {
        this.name = name;
    }

}
