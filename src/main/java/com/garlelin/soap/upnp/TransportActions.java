/*
 * Shared SetAVTransportURI request whose action carries the media URI and its metadata text.
 */
package com.garlelin.soap.upnp;

import java.util.Map;

/**
 * The SetAVTransportURI action; REQUEST carries it alone.
 */
public class TransportActions extends AvTransportAction {
    public static final ActionRequest REQUEST = new ActionRequest();
    static {
        REQUEST.setAvTransportUri = new TransportActions();
    }

    /**
     * These fields live on the shared REQUEST action, so a value set for one call stays until it
     * is set again. A null value is sent as an empty element.
     */
    public String currentUri;
    public String currentUriMetaData;

    public TransportActions() {
        super("SetAVTransportURI");
    }

    @Override
    void putArguments(Map<String, String> arguments) {
        arguments.put("CurrentURI", currentUri);
        arguments.put("CurrentURIMetaData", currentUriMetaData);
    }
}
