package com.galmelor.poslib.device.terminal.holders;

/**
 * Tag, length and value of a TLV list held in a text field.
 */
public class TLVString {

    private final String name;
    private final int length;
    private final String value;

    public TLVString(String name, int length, String value) {
        this.name = name;
        this.length = length;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
