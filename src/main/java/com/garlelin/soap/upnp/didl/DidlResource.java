/*
 * Data for one res element: its protocolInfo attribute and its URI text.
 */
package com.garlelin.soap.upnp.didl;

/**
 * A DIDL res element: where the item is fetched and in what format.
 */
public class DidlResource {
    public String protocolInfo;
    public String uri;
}
