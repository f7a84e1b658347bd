/*
 * Shared request with only the GetTransportInfo action, in its transportInfo field, built when the
 * class loads.
 */
package com.garlelin.soap.upnp;

/**
 * The GetTransportInfo action; REQUEST carries it alone.
 */
public class PositionActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.transportInfo = new PositionActions();
    }

    public PositionActions() {
        super("GetTransportInfo");
    }
}
