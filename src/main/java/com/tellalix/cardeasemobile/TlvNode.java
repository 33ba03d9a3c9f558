package com.tellalix.cardeasemobile;

import java.util.ArrayList;

/**
 * One BER-TLV element: a tag with either a value or child elements (a template). TlvEncoder fills
 * in the length and the header size when it encodes the node.
 */
class TlvNode {

    public final int tag;
    public byte[] value;
    public final ArrayList<TlvNode> children = new ArrayList<TlvNode>();
    public int headerLength;
    private int length;

    /** A template, to which children are added. */
    public TlvNode(int tag) {
        this.tag = tag;
    }

    public TlvNode(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
        this.length = value == null ? 0 : value.length;
    }

    public void addChild(TlvNode child) {
        children.add(child);
    }

    public void addValue(int tag, byte[] value) {
        children.add(new TlvNode(tag, value));
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
