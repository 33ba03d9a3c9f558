/*
 * Reads and writes the tag and length fields of BER-encoded TLV data held in byte arrays; each
 * method takes the offset where its field starts. getLength reads a length through getLengthField
 * and getLengthFieldLen, while serializeLength builds one using getSerializedLengthLen. Both use
 * the short form for lengths below 128 and otherwise the long form, which starts with a count
 * byte.
 */
package com.fenvevo.readerlib.utils.tlv;

import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;

import java.util.Arrays;

public class TlvBERHelper {

    public static int getLength(byte[] tlv, int offset) {
        byte[] rawLenField = getLengthField(tlv, offset);
        if (rawLenField.length == 1) {
            return rawLenField[0];
        }
        // Long form: the low four bits of the first byte give how many bytes follow, read
        // big-endian. For 0x82 0x01 0x2C the count is 2, and the length is 0x01 shifted left by 8
        // plus 0x2C, which is 300. The conditional maps negative bytes to 128..255.
        int numberRawLenBytes = rawLenField[0] & 15;
        int len = 0;
        for (int i = 0; i < numberRawLenBytes; i++) {
            len = (len << 8) + (rawLenField[i + 1] < 0 ? (rawLenField[i + 1] & Byte.MAX_VALUE) + 128 : (int) rawLenField[i + 1]);
        }
        return len;
    }

    public static int getLength(byte[] tlv) {
        return getLength(tlv, 0);
    }

    public static byte[] getLengthField(byte[] tlv, int offset) {
        return Arrays.copyOfRange(tlv, offset, offset + getLengthFieldLen(tlv, offset));
    }

    public static int getLengthFieldLen(byte[] tlv, int offset) {
        if ((tlv[offset] & Byte.MIN_VALUE) == 0) {
            return 1;
        }
        return (tlv[offset] & 15) + 1;
    }

    public static int getSerializedLengthLen(int len) {
        if (len < 128) {
            return 1;
        }
        int rawLenBytes = 0;
        for (int v = len; v != 0; v >>= 8) {
            rawLenBytes++;
        }
        if (rawLenBytes <= 15) {
            return rawLenBytes + 1;
        }
        throw new IllegalArgumentException("len " + len + "to big for BER TLV!");
    }

    public static int getLengthFieldLen(byte[] tlv) {
        return getLengthFieldLen(tlv, 0);
    }

    public static byte[] getTag(byte[] tlv, int offset) throws PinPlusParseErrorException {
        return Arrays.copyOfRange(tlv, offset, offset + getTagLength(tlv, offset));
    }

    public static byte[] getTag(byte[] tlv) {
        return getTag(tlv, 0);
    }

    public static int getTagLength(byte[] tlv, int offset) throws PinPlusParseErrorException {
        if (tlv == null) {
            throw new IllegalArgumentException("null");
        }
        try {
            // A tag whose low five bits are all set continues in later bytes, each with the top
            // bit set, until a byte with the top bit clear ends it; 0x9F 0x36 gives a length of 2.
            // Running past the end of the array is reported as PinPlusParseErrorException.
            if ((tlv[offset] & 31) == 31) {
                int i = 1;
                while ((tlv[offset + i] & 128) != 0) {
                    i++;
                }
                return i + 1;
            }
            return 1;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PinPlusParseErrorException(e.getMessage());
        }
    }

    public static int getTagLength(byte[] tlv) {
        return getTagLength(tlv, 0);
    }

    public static boolean isConstructed(byte typeByte) {
        return (typeByte & 32) == 32;
    }

    public static byte[] serializeLength(int len) {
        int expLengthLen = getSerializedLengthLen(len);
        if (expLengthLen == 1) {
            return new byte[]{(byte) len};
        }
        int numberLenBytes = expLengthLen - 1;
        byte[] rawLen = new byte[expLengthLen];
        // The count byte carries the top bit. The loop fills the array from the last byte
        // backwards with the lowest eight bits of len each time, so 300 gives 0x82 0x01 0x2C.
        rawLen[0] = (byte) (numberLenBytes | 128);
        for (int i = 0; i < numberLenBytes; i++) {
            rawLen[expLengthLen - 1 - i] = (byte) (len & 255);
            len >>= 8;
        }
        return rawLen;
    }
}
