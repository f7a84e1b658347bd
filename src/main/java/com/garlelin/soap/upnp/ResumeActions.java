/*
 * Shared request holding a Play action. Its only argument after InstanceID is Speed 1.
 */
package com.garlelin.soap.upnp;

import java.util.Map;

/**
 * The Play action; REQUEST carries it alone.
 */
public class ResumeActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.resume = new ResumeActions();
    }

    public ResumeActions() {
        super("Play");
    }

    @Override
    void putArguments(Map<String, String> arguments) {
        arguments.put("Speed", "1");
    }
}
