/*
 * Wraps one received datagram, which is parsed into headers at construction. The constructor is
 * package-private, so instances are made only inside com.garlelin.ssdp.
 */
package com.garlelin.ssdp;

import com.koushikdutta.async.http.Headers;

/**
 * One answer to an SSDP search: the header lines of the datagram (ST, LOCATION, USN...).
 */
public class SsdpResponse {
    final Headers headers;

    SsdpResponse(String datagram) {
        headers = Headers.parse(datagram);
    }

    public Headers getHeaders() {
        return headers;
    }
}
