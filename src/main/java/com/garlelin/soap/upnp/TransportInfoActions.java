package com.garlelin.soap.upnp;

/**
 * The GetTransportInfo action; REQUEST carries it alone.
 */
public class TransportInfoActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.transportInfo = new TransportInfoActions();
    }

    public TransportInfoActions() {
        super("GetTransportInfo");
    }
}
