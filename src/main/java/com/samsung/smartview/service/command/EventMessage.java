/*
 * Serializable, immutable record pairing an id, an EmpEvent type and a string payload; only the
 * type is exposed by a getter.
 */
package com.samsung.smartview.service.command;

import java.io.Serializable;

public class EventMessage implements Serializable {

    private final int id;
    private final EmpEvent type;
    private final String payload;

    public EventMessage(int id, EmpEvent type, String payload) {
        this.id = id;
        this.type = type;
        this.payload = payload;
    }

    public EmpEvent getType() {
        return type;
    }
}
