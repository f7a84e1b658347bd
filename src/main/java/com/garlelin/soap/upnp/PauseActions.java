/*
 * Shared ready-made request holding a single Pause action, built once when the class loads.
 */
package com.garlelin.soap.upnp;

/**
 * The Pause action; REQUEST carries it alone.
 */
public class PauseActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.pause = new PauseActions();
    }

    public PauseActions() {
        super("Pause");
    }
}
