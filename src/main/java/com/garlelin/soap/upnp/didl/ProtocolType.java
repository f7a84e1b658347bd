/*
 * Protocol values whose toString gives the text that is sent, so HTTP_GET prints as http-get.
 */
package com.garlelin.soap.upnp.didl;

/**
 * The first field of a DIDL protocolInfo.
 */
public enum ProtocolType {
    HTTP_GET("http-get");

    final String protocol;

    ProtocolType(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return protocol;
    }
}
