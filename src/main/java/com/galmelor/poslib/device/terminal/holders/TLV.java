package com.galmelor.poslib.device.terminal.holders;

import java.nio.charset.StandardCharsets;

/**
 * Tag, length and value read from a terminal answer; the value is ASCII hex text, two characters a
 * byte, as the terminal sends it.
 */
public class TLV {

    private final byte[] name;
    private final int length;
    private final byte[] value;

    public TLV(byte[] name, int length, byte[] value) {
        this.name = name;
        this.length = length;
        this.value = value;
    }

    public byte[] getName() {
        return name;
    }

    public String getNameString() {
        return new String(name, StandardCharsets.US_ASCII);
    }

    /**
     * The value as sent, e.g. "31323030".
     */
    public String getValueString() {
        return new String(value, StandardCharsets.US_ASCII);
    }

    /**
     * The value decoded from hex, e.g. "31323030" gives "1200".
     */
    public String getValueParsedString() {
        byte[] decoded = new byte[value.length / 2];
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (byte) Integer.parseInt(new String(value, i * 2, 2, StandardCharsets.US_ASCII), 16);
        }
        return new String(decoded, StandardCharsets.UTF_8);
    }
}
