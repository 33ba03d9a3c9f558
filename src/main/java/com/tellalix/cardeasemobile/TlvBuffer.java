package com.tellalix.cardeasemobile;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer that TLV data and PIN pad frames are assembled in. */
class TlvBuffer extends ByteArrayOutputStream {

    public void writeByte(byte value) {
        write(value);
    }

    public void writeBytes(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public void append(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public int length() {
        return size();
    }
}
