package com.galmelor.poslib.smartcard.usb.device.data;

/**
 * Hex helpers for the terminal, printer and smart-card code; the hex text comes from the reader
 * library's HexUtils, which does the same work under other names.
 */
public final class HexUtils {

    private HexUtils() {
    }

    /**
     * Upper-case hex of the bytes, with a space between bytes when spaced is set; null gives null.
     */
    public static String hexify(byte[] bytes, boolean spaced) {
        if (bytes != null && bytes.length == 0) {
            return "";
        }
        return com.fenvevo.readerlib.utils.HexUtils.bsToString(bytes, spaced);
    }

    /**
     * Big-endian 16-bit value at offset.
     */
    public static short getShort(byte[] bytes, int offset) {
        return (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
    }
}
