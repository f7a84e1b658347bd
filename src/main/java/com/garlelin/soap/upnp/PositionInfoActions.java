/*
 * Shared request with only GetPositionInfo set, made once at class load, and with no arguments
 * beyond InstanceID.
 */
package com.garlelin.soap.upnp;

/**
 * The GetPositionInfo action; REQUEST carries it alone.
 */
public class PositionInfoActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.positionInfo = new PositionInfoActions();
    }

    public PositionInfoActions() {
        super("GetPositionInfo");
    }
}
