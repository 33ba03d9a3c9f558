package com.tellalix.cardeasemobile;

/**
 * Base64 decoding of the files and keys the TMS sends (the files import it as Base64.Base64, a
 * class no published library holds). Line breaks and other MIME whitespace are skipped.
 */
class Base64 {

    private Base64() {
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /** The options make no difference to the decoding. */
    public static byte[] decode(String data, int options) {
        return decode(data);
    }
}
