/*
 * Wraps the map of a TV's device description: the id, name, model and IP entries are read once
 * into typed fields, and the whole map stays for any other key.
 */
package com.samsung.discovery;

import java.util.Map;

/**
 * The TV's own description, the "device" object of the service document that
 * {@link ServiceInfo#fetchDevice} reads.
 */
public class DeviceInfo {
    private final String id;
    private final String name;
    private final String model;
    private final String ipAddress;
    private final Map<String, Object> attributes;

    /**
     * Each named key is cast to String, so a value of another type throws ClassCastException here,
     * and a missing key leaves its getter returning null.
     */
    private DeviceInfo(Map<String, Object> map) {
        this.id = (String) map.get("id");
        this.name = (String) map.get("name");
        this.model = (String) map.get("modelName");
        this.ipAddress = (String) map.get("ip");
        // Holds the caller's map itself, not a copy, so getAttribute sees later changes to it
        // while the typed fields keep what was read here.
        this.attributes = map;
    }

    static DeviceInfo fromMap(Map<String, Object> map) {
        if (map == null) {
            throw new NullPointerException();
        }
        return new DeviceInfo(map);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }
}
