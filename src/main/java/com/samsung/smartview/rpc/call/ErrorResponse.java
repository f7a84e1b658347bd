/*
 * A Packet with code 6 and an empty string, carrying the given message and trace.
 */
package com.samsung.smartview.rpc.call;

import com.samsung.smartview.socketio.Packet;

public class ErrorResponse extends Packet {

    public ErrorResponse(String message, String trace) {
        super(6, "", message, trace);
    }

}
