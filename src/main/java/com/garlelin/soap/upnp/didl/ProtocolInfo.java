/*
 * Immutable four-part protocolInfo value. toString joins the parts with colons, so HTTP_GET, "*",
 * "video/mp4", "*" gives http-get:*:video/mp4:*.
 */
package com.garlelin.soap.upnp.didl;

/**
 * A DIDL protocolInfo: "protocol:network:contentFormat:additionalInfo".
 */
public class ProtocolInfo {
    final ProtocolType protocol;
    final String network;
    final String contentFormat;
    final String additionalInfo;

    public ProtocolInfo(ProtocolType protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
