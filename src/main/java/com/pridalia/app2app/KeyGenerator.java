/*
 * Supplies PayloadTransformer with fresh 16-byte IVs and 8-byte nonces from one SecureRandom, and
 * with a 16-byte AES key derived from a nonce by SHA-256, so whoever holds the nonce can derive
 * the same key.
 */
package com.pridalia.app2app;

import com.pridalia.nexo.common.SectionB;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

class KeyGenerator {
    public final static byte[] EMPTY = "".getBytes();
    public final SecureRandom random = new SecureRandom();

    public KeyGenerator() {}

    /**
     * Places the 8-byte nonce at offsets 16 to 23 and 16 bytes from SectionB at 24 to 39 of a
     * 40-byte buffer, hashes it and keeps the first 16 of the 32 hash bytes; the nonce must have
     * at least 8 bytes.
     */
    public byte[] deriveKey(byte[] nonce) {
        byte[] bytes = new byte[16 + 8 + 16];
        System.arraycopy(EMPTY, 0, bytes, 0, 16);
        System.arraycopy(nonce, 0, bytes, 16, 8);
        System.arraycopy(SectionB.INSTANCE.getVEC2(), 0, bytes, 24, 16);

        final byte[] hash = sha256(bytes);
        final byte[] copyOfRange = Arrays.copyOfRange(hash, 0, 16);
        return copyOfRange;
    }

    public byte[] generateIv() {
        final byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    public byte[] generateNonce() {
        final byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        return nonce;
    }

    /**
     * Any failure to obtain SHA-256 is rethrown unchecked, so callers never handle a checked
     * exception.
     */
    public final byte[] sha256(byte[] bytes) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException("SHA-256");
        }
        digest.update(bytes);
        return digest.digest();
    }
}
