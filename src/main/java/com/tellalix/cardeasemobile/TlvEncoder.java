/*
 * Encodes TlvNode trees into tag-length-value bytes and formats them as text. computeLength walks
 * a tree bottom-up and stores each node's content length and header size on it. writeTlv and
 * formatTlv read those stored values, so encodeTlv and formatTlv call computeLength first. A node
 * with a null value is constructed, its content being its children; otherwise its content is the
 * value bytes. encodeAll joins the encodings of a list of nodes, optionally followed by a two-byte
 * size.
 */
package com.tellalix.cardeasemobile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

abstract class TlvEncoder {
    /**
     * The mask list is empty, so every value is shown in full.
     */
    public static String toDebugString(TlvNode node, int indent) {
        ArrayList maskedTags = new ArrayList();
        return formatTlv(node, indent, maskedTags);
    }

    /**
     * Each line is tag and length, each in at least two uppercase hex digits followed by a colon,
     * then the value for a primitive node: tag 0x9F06 with a 3-byte value gives 9F06:03:a00000.
     * Children are indented two spaces more per header byte of the parent. maskedTags is searched
     * with the boxed int tag, so it must hold Integer values.
     */
    public static String formatTlv(TlvNode node, int indent, ArrayList maskedTags) {
        if (node == null) {
            return "";
        } else {
            computeLength(node);
            String result = String.format("%" + indent + "s", "");
            if (node.value == null) {
                result = result + String.format("%02X:", node.tag);
                result = result + String.format("%02X:", node.getLength());
                result = result + "\r\n";

                TlvNode child;
                for (Iterator iterator = node.children.iterator(); iterator.hasNext(); result = result + formatTlv(child, indent + node.headerLength * 2, maskedTags)) {
                    child = (TlvNode) iterator.next();
                }

                return result;
            } else {
                result = result + String.format("%02X:", node.tag);
                result = result + String.format("%02X:", node.getLength());
                if (maskedTags.contains(node.tag)) {
                    result = result + maskValue(toHex(node.value));
                } else {
                    result = result + toHex(node.value);
                }

                result = result + "\r\n";
                return result;
            }
        }
    }

    /**
     * Replaces every character with an asterisk and keeps the length: a0b1 becomes ****. Null or
     * empty input is returned as is.
     */
    public static String maskValue(String text) {
        if (text != null && text.length() > 0) {
            text = String.format("%" + text.length() + "s", "").replace(" ", "*");
        }

        return text;
    }

    /**
     * Relies on getLength already set by computeLength; children are written in list order right
     * after the parent's header.
     */
    public static void writeTlv(TlvNode node, DataOutputStream stream) throws IOException {
        writeTagBytes(stream, node.tag);
        writeLength(stream, node.getLength());
        if (node.value == null) {
            for (Iterator iterator = node.children.iterator(); iterator.hasNext(); ) {
                TlvNode child = (TlvNode) iterator.next();
                writeTlv(child, stream);
            }
        } else {
            stream.write(node.value, 0, node.value.length);
        }

    }

    /**
     * Example: tag 0x9F06 is 00 00 9F 06 as a big-endian int and writes 9F 06. Zero bytes after
     * the first non-zero one are kept, and tag 0 writes nothing.
     */
    public static void writeTagBytes(DataOutputStream stream, int tag) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(tag);
        ((Buffer) buffer).position(0);
        byte[] bytes = buffer.array();
        boolean started = false;

        // skip leading zero bytes of the tag
        for (int i = 0; i < 4; ++i) {
            if (started || bytes[i] != 0) {
                started = true;
                stream.write(bytes[i]);
            }
        }

    }

    public static byte[] encodeTlv(TlvNode node) {
        computeLength(node);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(500);
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            writeTlv(node, dataStream);
            dataStream.flush();
        } catch (IOException e) {
            // An IOException gives the two bytes 00 00 in place of any partial encoding.
            return new byte[]{0, 0};
        }

        return byteStream.toByteArray();
    }

    public static byte[] encodeAll(ArrayList nodes, boolean appendSize) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            TlvNode node = (TlvNode) iterator.next();
            byte[] encoded = encodeTlv(node);
            stream.write(encoded, 0, encoded.length);
        }

        if (appendSize) {
            // Optional trailer with the total size, low byte first; both bytes come from the
            // size taken before the trailer is added.
            int size = stream.size();
            // Example: 300 bytes append 0x2C, then 0x01.
            stream.write((byte) size);
            stream.write((byte) (size >> 8));
        }

        return stream.toByteArray();
    }

    /**
     * Returns the node's full encoded size and stores its content length and header size (tag
     * bytes plus length bytes), recursing through children. Example: tag 0x9F06 with a 7-byte
     * value gives content 7, header 3, total 10. A parent tagged 0xE1 holding only that child gets
     * content 10, header 2, total 12.
     */
    public static int computeLength(TlvNode node) {
        if (node == null) {
            return 0;
        } else {
            int length = 0;
            int total;
            if (node.value == null) {
                for (Iterator iterator = node.children.iterator(); iterator.hasNext(); ) {
                    length += computeLength((TlvNode) iterator.next());
                }
            } else {
                length = node.value.length;
            }

            // find the highest non-zero byte of the tag; tagIndex + 1 is the tag size
            int tagIndex = 4;
            // For 0x9F06 the loop passes bytes 3 and 2, stops at 0x9F at index 1 and gives a
            // 2-byte tag. For tag 0 it runs down to -1, giving a tag size of 0, which matches
            // writeTagBytes writing nothing.
            while (tagIndex >= 0) {
                --tagIndex;
                byte tagByte = (byte) (node.tag >> 8 * tagIndex & 255);
                if (tagByte != 0) {
                    break;
                }
            }

            int lengthSize;
            // These ranges match writeLength: one byte up to 127, then a prefix of 0x81 to 0x84
            // followed by one to four length bytes.
            if (length <= 127) {
                lengthSize = 1;
            } else if (length <= 255) {
                lengthSize = 2;
            } else if (length <= 65535) {
                lengthSize = 3;
            } else if (length <= 16777215) {
                lengthSize = 4;
            } else if (length <= Integer.MAX_VALUE) {
                lengthSize = 5;
            } else {
                lengthSize = 0;
            }

            node.setLength(length);
            node.headerLength = tagIndex + 1 + lengthSize;
            total = length + (tagIndex + 1) + lengthSize;
            return total;
        }
    }

    /**
     * Example: 100 writes 0x64, 200 writes 0x81 0xC8, and 300 writes 0x82 0x01 0x2C.
     */
    public static void writeLength(DataOutputStream stream, int length) throws IOException {
        if (length <= 127) {
            stream.write((byte) (length & 255));
        } else if (length <= 255) {
            stream.write(129);
            stream.write((byte) (length & 255));
        } else if (length <= 65535) {
            stream.write(130);
            stream.write((byte) (length >> 8 & 255));
            stream.write((byte) (length & 255));
        } else if (length <= 16777215) {
            stream.write(131);
            stream.write((byte) (length >> 16 & 255));
            stream.write((byte) (length >> 8 & 255));
            stream.write((byte) (length & 255));
        } else {
            stream.write(132);
            stream.write((byte) (length >> 24 & 255));
            stream.write((byte) (length >> 16 & 255));
            stream.write((byte) (length >> 8 & 255));
            stream.write((byte) (length & 255));
        }

    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included: {(byte) 0xA0, 0} gives
     * a000.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i) {
            byte value = bytes[i];
            String hex = String.format("%02x", value);
            buffer.append(hex);
        }

        return buffer.toString();
    }
}
