/*
 * Contract the pairing steps call: each clientstep turns the PIN or the prior server reply into a
 * string for the next step, and two methods transform byte bodies with a key.
 */
package com.samsung.smartview.service.pairing.api;

public interface PairingNativeApi {

    public String clientstep1(String setPin);

    public String clientstep2(String step1Response, String setPin);

    public String clientstep3(String step2Response);

    public byte[] encryptbody1(byte[] bytes, byte[] key, int keyLength);

    public byte[] decryptbody1(byte[] bytes, byte[] key, int keyLength);
}
