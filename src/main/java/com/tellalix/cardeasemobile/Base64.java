package com.tellalix.cardeasemobile;

import java.io.FilterOutputStream;

/**
 * Base64 decoding of the files and keys the TMS sends (the files import it as Base64.Base64, a
 * class no published library holds), and encoding as a stream. Line breaks and other MIME
 * whitespace are skipped.
 */
class Base64 {

    private Base64() {
    }

    /** Throws IOException when the text is not Base64. */
    public static byte[] decode(String data) throws java.io.IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new java.io.IOException(e);
        }
    }

    /** The options make no difference to the decoding. */
    public static byte[] decode(String data, int options) throws java.io.IOException {
        return decode(data);
    }

    /** Writes the Base64 text of the bytes written to it; close() writes the padding. */
    public static class OutputStream extends FilterOutputStream {
        public OutputStream(java.io.OutputStream out) {
            super(java.util.Base64.getEncoder().wrap(out));
        }
    }
}
