/*
 * Shared request holding only a Stop action, built once at class load, with no extra arguments.
 */
package com.garlelin.soap.upnp;

/**
 * The Stop action; REQUEST carries it alone.
 */
public class TransportStateActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.stop = new TransportStateActions();
    }

    public TransportStateActions() {
        super("Stop");
    }
}
