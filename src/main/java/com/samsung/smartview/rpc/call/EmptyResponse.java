/*
 * A Packet fixed to code 2, an empty string and null.
 */
package com.samsung.smartview.rpc.call;

import com.samsung.smartview.socketio.Packet;

public class EmptyResponse extends Packet {

    public EmptyResponse() {
        super(2, "", null);
    }

}
