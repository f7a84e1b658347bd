/*
 * Encrypts and decrypts the arguments of event packets (type 5) with a Cipher and returns packets
 * of other types unchanged. encode turns the call's args into a JSON array, encrypts that text,
 * and sends a single argument object with the cipher's key index and the ciphertext. decode reads
 * the ciphertext from the "args" string and replaces it with a one-element array holding the
 * decrypted text. JSON errors are rethrown unchecked.
 */
package com.samsung.smartview.websocket;

import com.samsung.smartview.socketio.Packet;
import com.samsung.smartview.rpc.call.JsonCall;
import com.samsung.smartview.service.emp.crypto.Cipher;

import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket messages encoder/decoder.
 * <p/>
 * It encrypts Call Args and replaces them with JSONObject {"Session_Id": ..., "body": ...}
 */
public class EncryptedMessageCodec {

    private final static String logTag = EncryptedMessageCodec.class.getSimpleName();
    private final Logger logger = Logger.getLogger(EncryptedMessageCodec.class.getName());
    private final Cipher cipher;

    public EncryptedMessageCodec(Cipher cipher) {
        this.cipher = cipher;
    }

    public Packet encode(Packet packet) {
        logger.entering(logTag, "encode");
        switch (packet.getType()) {
            case 5: // event packet
                try {
                    JsonCall call = new JsonCall(packet.getData());
                    // Example: args [1, "a"] become the plaintext [1,"a"], which is encrypted as
                    // one string.
                    String body = cipher.encrypt(new JSONArray(Arrays.asList(call.getArgs())).toString());
                    JSONObject json = new JSONObject();
                    json.put("Session_Id", cipher.getKeyIndex());
                    json.put("body", body);
                    // The rebuilt packet keeps type, id and endpoint; only the data changes, to
                    // the call name plus the single {Session_Id, body} argument.
                    packet = new Packet(packet.getType(), packet.getId(), packet.getEndpoint(), new JsonCall(call.getName(), new Object[]{json}).toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
        }
        return packet;
    }

    public Packet decode(Packet packet) {
        logger.entering(logTag, "decode");

        switch (packet.getType()) {
            case 5: // event packet
                try {
                    JSONObject json = new JSONObject(packet.getData());
                    // The decrypted text is not parsed back into JSON, so the one array element is
                    // the plaintext string.
                    json.put("args", new JSONArray().put(cipher.decrypt(json.getString("args"))));
                    packet = new Packet(packet.getType(), packet.getId(), packet.getEndpoint(), json.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
        }
        return packet;
    }
}
