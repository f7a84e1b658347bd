/*
 * Encrypts and decrypts strings through a native pairing API, keyed by the session key of the
 * current pairing session. Ciphertext travels as text: encrypt turns the encrypted bytes into a
 * bracketed, comma-separated list of unsigned values, and decrypt parses that list back into bytes
 * before calling the native decrypt.
 */
package com.samsung.smartview.service.emp.crypto;

import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.api.PairingNativeApi;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Cipher using pairing info
 *
 */
public class PairingCipher implements Cipher {

    private final Logger logger = Logger.getLogger(PairingCipher.class.getName());

    private final PairingInfo pairingInfo;

    private final PairingNativeApi cryptoApi;

    public PairingCipher(PairingInfo pairingInfo, PairingNativeApi cryptoApi) {
        this.pairingInfo = pairingInfo;
        this.cryptoApi = cryptoApi;
    }

    @Override
    public int getKeyIndex() {
        // The key index is the pairing session id.
        return pairingInfo.getSessionInfo().getSessionId();
    }

    @Override
    public String encrypt(String content) {
        logger.fine("contentToEncrypt = " + content);

        byte[] rawContent = content.getBytes();

        byte[] contentEncrypted = cryptoApi.encryptbody1(pairingInfo.getSessionInfo().getSessionKey().getBytes(), rawContent,
                rawContent.length);

        int[] intArray = new int[contentEncrypted.length];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = PairingCipher.toUnsigned(contentEncrypted[i]);
        }

        // Example: bytes {-56, 3} become ints {200, 3}, Arrays.toString gives "[200, 3]", and
        // removing spaces yields "[200,3]".
        return Arrays.toString(intArray).replace(" ", "");
    }

    @Override
    public String decrypt(String content) {
        logger.fine("contentToDecrypt = " + content);

        // unwrap square brackets
        String[] intArray = content.substring(1, content.length()-1).split(",");

        byte[] rawContent = new byte[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            // Each value is trimmed and parsed, then byteValue narrows it back to a signed byte,
            // so 200 becomes -56, undoing toUnsigned.
            rawContent[i] = Integer.valueOf(intArray[i].trim()).byteValue();
        }

        byte[] contentDecrypted = cryptoApi.decryptbody1(pairingInfo.getSessionInfo().getSessionKey().getBytes(), rawContent,
                rawContent.length);

        return new String(contentDecrypted);
    }

    public static int toUnsigned(byte b) {
        // Masking with 0xff reads the byte as 0..255, so -56 becomes 200.
        return b & 0xff;
    }

}
