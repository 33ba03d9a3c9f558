package com.tellalix.internal;

import java.io.ByteArrayOutputStream;

/**
 * A growing list of bytes read from a stream.
 */
public class ByteList extends ByteArrayOutputStream {
    public void add(byte[] bytes, int offset, int length) {
        write(bytes, offset, length);
    }

    public byte[] toArray() {
        return toByteArray();
    }
}
