package com.galmelor.poslib.smartcard.parser.iso7816emv;

/**
 * Byte helpers for EMV data.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Unsigned big-endian value of the bytes, so {0x01, 0x00} gives 256.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
