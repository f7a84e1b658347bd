package com.garlelin.soap.upnp;

/**
 * The Stop action; REQUEST carries it alone.
 */
public class StopActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.stop = new StopActions();
    }

    public StopActions() {
        super("Stop");
    }
}
