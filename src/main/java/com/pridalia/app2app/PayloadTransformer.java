/*
 * Encrypts and decrypts App 2 App payloads with AES/GCM inside a frame of 8 leading bytes, then
 * the 16-byte IV at offsets 8 to 23, then ciphertext. frame and unframe use the caller's API key,
 * while encodePayload and decodePayload, used for provisioning, put a random nonce in the leading
 * 8 bytes and derive the key from it. The IV lives in a field that frame refreshes just before
 * encryptGcm reads it.
 */
package com.pridalia.app2app;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PayloadTransformer {
    public byte[] iv;
    public KeyGenerator keyGenerator = new KeyGenerator();

    public PayloadTransformer() {
        this.iv = keyGenerator.generateIv();
    }

    /**
     * Synchronized because encryptGcm reads the shared iv field; a fresh IV on every call stops
     * two frames from reusing one IV under the same key. For a 100-byte payload the frame is 24
     * bytes plus the ciphertext and its GCM tag.
     */
    public synchronized byte[] frame(byte[] payload, byte[] apiKey) {
        this.iv = keyGenerator.generateIv();
        byte[] encryptData = encryptGcm(payload, apiKey);
        byte[] frame = new byte[24 + encryptData.length];
        System.arraycopy(this.iv, 0, frame, 8, 16);
        System.arraycopy(encryptData, 0, frame, 24, encryptData.length);
        return frame;
    }

    public byte[] encodePayload(byte[] payloadSrc) {
        byte[] nonce = keyGenerator.generateNonce();
        byte[] key = keyGenerator.deriveKey(nonce);
        byte[] ret = frame(payloadSrc, key);
        // Overwrites the leading 8 bytes, left zero by frame, with the nonce so decodePayload can
        // derive the same key again.
        System.arraycopy(nonce, 0, ret, 0, 8);
        return ret;
    }

    public final byte[] decryptGcm(byte[] payload, byte[] iv, byte[] key) {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher;
        try {

            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            return cipher.doFinal(payload);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException
                | NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            throw new RuntimeException("Decryption error");
        }
    }

    public final byte[] encryptGcm(byte[] payload, byte[] key) {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(this.iv);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            return cipher.doFinal(payload);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException
                | NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            throw new RuntimeException("encryption error");
        }
    }

    /**
     * Reads the IV back from offsets 8 to 23 and decrypts the rest; a wrong key or failed tag
     * check surfaces as the RuntimeException thrown by decryptGcm.
     */
    public byte[] unframe(byte[] frame, byte[] apiKey) {
        byte[] iv = Arrays.copyOfRange(frame, 8, 24);
        frame = Arrays.copyOfRange(frame, 24, frame.length);
        return decryptGcm(frame, iv, apiKey);
    }

    public byte[] decodePayload(byte[] payload) {
        byte[] nonce = Arrays.copyOfRange(payload, 0, 8);
        byte[] key = keyGenerator.deriveKey(nonce);
        return unframe(payload, key);
    }
}
