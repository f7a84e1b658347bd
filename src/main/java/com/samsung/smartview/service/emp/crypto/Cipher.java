/*
 * Contract for string ciphers that also report the key index they use.
 */
package com.samsung.smartview.service.emp.crypto;

/**
 * Cipher interface
 *
 */
public interface Cipher {

    int getKeyIndex();

    String encrypt(String content);

    String decrypt(String content);
}
