/*
 * Implements the pairing contract with JNI native methods, so loadLibraries has to run, and load
 * the libraries, before any of them is called; otherwise a native call throws
 * UnsatisfiedLinkError.
 */
package com.samsung.smartview.service.pairing.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SecurePairingApi implements PairingNativeApi {
    private static final Logger logger = Logger.getLogger(SecurePairingApi.class.getName());

    public void loadLibraries() {
        // Each library is loaded in its own try, so a failure to load Pairing is logged at SEVERE
        // and does not stop the attempt to load crypto; nothing is rethrown, so the caller cannot
        // tell whether loading worked.
        try {
            System.loadLibrary("Pairing");
        } catch (UnsatisfiedLinkError ule) {
            logger.logp(Level.SEVERE, SecurePairingApi.class.getSimpleName(), "loadLibrary", "PairingServiceImpl", ule);
        }
        try {
            System.loadLibrary("crypto");
        } catch (UnsatisfiedLinkError ule) {
            logger.logp(Level.SEVERE, SecurePairingApi.class.getSimpleName(), "loadLibrary", "crypto", ule);
        }
    }

    @Override
    public native String clientstep1(String setPin);

    @Override
    public native String clientstep2(String step1Response, String setPin);

    @Override
    public native String clientstep3(String step2Response);

    @Override
    public native byte[] encryptbody1(byte[] bytes, byte[] key, int keyLength);

    @Override
    public native byte[] decryptbody1(byte[] bytes, byte[] key, int keyLength);
}
