/*
 * Seek action built for each call with its own position. It goes in an ActionRequest's seek field.
 */
package com.garlelin.soap.upnp;

import java.util.Map;

/**
 * The Seek action to a position in milliseconds, sent as REL_TIME "hh:mm:ss".
 */
public class SeekPayload extends AvTransportAction {
    final long positionMillis;

    public SeekPayload(long positionMillis) {
        super("Seek");
        this.positionMillis = positionMillis;
    }

    @Override
    void putArguments(Map<String, String> arguments) {
        long seconds = positionMillis / 1000;
        arguments.put("Unit", "REL_TIME");
        // Fractions of a second are dropped. For example, 3,723,500 ms is 3723 s, which is written
        // as 01:02:03.
        arguments.put("Target", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
