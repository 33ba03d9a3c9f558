package com.tellalix.cardeasemobile;

import java.io.FilterOutputStream;

/** Base64 encoding as a stream (the files import it as Base64.Base64_2). */
class Base64_2 {

    private Base64_2() {
    }

    /** Writes the Base64 text of the bytes written to it; close() writes the padding. */
    public static class OutputStream extends FilterOutputStream {
        public OutputStream(java.io.OutputStream out) {
            super(java.util.Base64.getEncoder().wrap(out));
        }
    }
}
