/*
 * Immutable Socket.IO packet, with a parsing constructor and toString as its writer. A missing id
 * or endpoint becomes an empty string, while absent data stays null so that toString can leave out
 * the last colon.
 */
package com.samsung.smartview.socketio;

/**
 * One Socket.IO (protocol 1) packet, written on the wire as type:id:endpoint[:data]. Types: 0
 * disconnect, 1 connect, 2 heartbeat, 3 message, 4 json, 5 event, 6 ack, 7 error, 8 noop.
 */
public class Packet {

    private final int type;
    private final String id;
    private final String endpoint;
    private final String data;

    public Packet(int type, String endpoint, Object data) {
        // The id is always empty here, and data becomes its toString, so a JsonCall or a
        // JSONObject is carried as its text.
        this(type, "", endpoint, data == null ? null : data.toString());
    }

    public Packet(int type, String id, String endpoint, String data) {
        this.type = type;
        this.id = id == null ? "" : id;
        this.endpoint = endpoint == null ? "" : endpoint;
        this.data = data;
    }

    /**
     * Parses the wire form; throws IllegalArgumentException when it is not a packet.
     */
    public Packet(String wire) {
        // The limit of 4 keeps colons inside the data: "5::/tv:{"a":1}" gives type 5, an empty id,
        // endpoint /tv and data {"a":1}. Trailing empty parts are kept, so "1::" still has three
        // parts.
        String[] parts = wire == null ? new String[0] : wire.split(":", 4);
        if (parts.length < 3)
            throw new IllegalArgumentException("Not a socket.io packet: " + wire);
        // A type that is not a number throws NumberFormatException, which is an
        // IllegalArgumentException as well.
        this.type = Integer.parseInt(parts[0]);
        this.id = parts[1];
        this.endpoint = parts[2];
        this.data = parts.length > 3 ? parts[3] : null;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Null data gives "1::/tv"; empty data gives "1::/tv:", which parses back to empty data
        // rather than null.
        return type + ":" + id + ":" + endpoint + (data == null ? "" : ":" + data);
    }
}
