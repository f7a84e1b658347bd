/*
 * Wraps a value as a Packet with code 0 and a null last argument.
 */
package com.samsung.smartview.rpc.call;

import com.samsung.smartview.socketio.Packet;

public class OkResponse extends Packet {

    public OkResponse(String value) {
        super(0, value, null);
    }

}
