/*
 * Wraps a value as a Packet with code 1 and a null last argument.
 */
package com.samsung.smartview.rpc.call;

import com.samsung.smartview.socketio.Packet;

public class TextResponse extends Packet {

    public TextResponse(String value) {
        super(1, value, null);
    }

}
