package com.fenvevo.readerlib.utils;

import androidx.annotation.Nullable;

import java.util.List;

public final class HexUtils {

    private HexUtils() {
        // Utility class
    }

    /**
     * Returns the bytes of the given hex string
     */
    public static byte[] stringToBytes(final String hex) {
        return charsToBytes(hex.toCharArray());
    }

    /**
     * Converts a byte to a hex character.
     */
    public static char b2c(final byte b) {
        final char hexChar;
        // Accepts only nibble values 0 to 15 and emits uppercase letters.
        if ((0 <= b) && (b < 10)) {
            hexChar = (char) ('0' + b);
        } else if ((9 < b) && (b < 16)) {
            hexChar = (char) ('A' + (b - 10));
        } else {
            throw new IllegalArgumentException("Byte '" + b + "' is no right justified hex nibble!");
        }
        return hexChar;
    }

    /**
     * Converts a hex character to a byte.
     */
    public static byte c2b(final char hexChar) {
        final byte b;
        if (('0' <= hexChar) && (hexChar <= '9')) {
            b = (byte) (hexChar - '0');
        } else if (('A' <= hexChar) && (hexChar <= 'F')) {
            b = (byte) (hexChar - 'A' + 10);
        } else if (('a' <= hexChar) && (hexChar <= 'f')) {
            b = (byte) (hexChar - 'a' + 10);
        } else {
            throw new IllegalArgumentException("Character '" + hexChar + "' is no hex char!");
        }
        return b;
    }

    /**
     * Converts an array of bytes to an array of hex characters.
     */
    public static char[] bytesToChars(final byte[] bytes) {
        char[] hexChars = new char[2 * bytes.length];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            // The mask clears the sign extension from the shift, so 0xF0 gives 'F' and not a
            // negative nibble.
            hexChars[j++] = b2c((byte) ((bytes[i] >> 4) & 0x0F)); // right justify
            hexChars[j++] = b2c((byte) (bytes[i] & 0x0F)); // right justify
        }
        return hexChars;
    }

    /**
     * Converts an array of hex characters to bytes.
     */
    public static byte[] charsToBytes(final char[] hexChars) {
        // An odd count cannot form whole bytes. Lower- and uppercase are both accepted.
        if (hexChars.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid chars");
        }
        byte[] bytes = new byte[hexChars.length / 2];
        for (int i = 0, j = 0; j < bytes.length; j++) {
            // The cast keeps the high nibble within the byte. The OR with the low nibble can't
            // reach the sign bits because c2b returns 0 to 15.
            bytes[j] = (byte) (c2b(hexChars[i++]) << 4);
            bytes[j] |= c2b(hexChars[i++]);
        }
        return bytes;
    }

    /**
     * Concatenates a list of byte arrays.
     *
     * @param arrays the byte arrays
     * @return single byte array
     */
    public static byte[] concatByteArrays(final List<byte[]> arrays) {
        int length = 0;
        for (int i = 0; i < arrays.size(); i++) {
            // A null element throws NullPointerException.
            length += arrays.get(i).length;
        }
        final byte[] result = new byte[length];
        int offset = 0;
        for (int i = 0; i < arrays.size(); i++) {
            System.arraycopy(arrays.get(i), 0, result, offset, arrays.get(i).length);
            offset += arrays.get(i).length;
        }
        return result;
    }

    /**
     * Creates a string (all available chars) representation of a collection of bytes
     *
     * @return the string representation without spaces
     */
    @Nullable
    public static String bsToString(@Nullable final byte[] bs) {
        if (null == bs) {
            return null;
        }
        return bsToString(bs, false);
    }

    /**
     * Creates a string (all available chars) representation of a collection of bytes
     *
     * @param withSpaces adds spaces
     * @return the string representation
     */
    @Nullable
    public static String bsToString(@Nullable final byte[] bs, final boolean withSpaces) {
        if (null == bs) {
            return null;
        }
        return csToString(bytesToChars(bs), withSpaces);
    }

    /**
     * Creates a string (all available chars) representation of a collection of chars
     *
     * @param withSpaces adds spaces
     * @return the string representation
     */
    @Nullable
    public static String csToString(@Nullable final char[] cs, final boolean withSpaces) {
        if (null == cs) {
            return null;
        }
        if (withSpaces) {
            // One separator between each pair of characters; e.g. 6 chars give 6 + 3 - 1 = 8. This
            // assumes an even count: an empty array gives an empty string, and an odd one
            // overruns.
            final char[] chars2 = new char[Math.max(0, cs.length + (cs.length / 2) - 1)];
            for (int i = 0, j = 0; i < cs.length; ) {
                chars2[j++] = cs[i++];
                chars2[j++] = cs[i++];
                if (i < cs.length) {
                    chars2[j++] = ' ';
                }
            }
            return new String(chars2);
        }
        return new String(cs);
    }

    /**
     * Convert a collection of bytes into a integer (reverse of {@link #intToFixBinaryBs(int,
     * int)}).
     *
     * @return the (unsigned) int of the bytes (regards the sign bit).
     */
    public static int binaryBsToInt(final byte[] bs) {
        return binaryBsToInt(bs, 0, bs.length);
    }

    /**
     * Convert a collection of bytes into an integer (reverse of {@link #intToBinaryBs(int, int,
     * int, boolean)}).
     *
     * @param bs  the valid bytes.
     * @param pos starting position in the bytes.
     * @param len number of of bytes to be used.
     * @return the (unsigned) int of the bytes (regards the sign bit).
     */
    public static int binaryBsToInt(final byte[] bs, final int pos, final int len) {
        if (bs == null) {
            throw new IllegalArgumentException("Byte array is null");
        }
        // A length of 0 is rejected, so an empty array can't be converted to 0.
        if (len == 0) {
            throw new IllegalArgumentException("Length can not be 0");
        }
        if (pos + len > bs.length) {
            throw new IllegalArgumentException("Byte array is smaller than requested length");
        }
        int i = 0;
        // Big-endian accumulation. With more than four bytes the leading ones are shifted out, and
        // a fourth byte of 0x80 or more gives a negative result.
        for (int j = pos; j < pos + len; j++) {
            i <<= 8;
            i += byteToInt(bs[j]);
        }
        return i;
    }

    /**
     * Convert a collection of bytes into a integer (reverse of {@link #intToBinaryBs(int)}).
     *
     * @param bs the valid bytes.
     * @return the (unsigned) int of the bytes (regards the sign bit).
     */
    public static int binaryBsToInt(final byte[] bs, final int length) {
        return binaryBsToInt(bs, 0, length);
    }

    /**
     * Convert a collection of bytes into a long (reverse of {@link #intToBinaryBs(int)}).
     *
     * @return the (unsigned) long of the bytes (regards the sign bit).
     */
    public static long binaryBsToLong(final byte[] bs) {
        return binaryBsToLong(bs, 0, bs.length);
    }

    /**
     * Convert a collection of bytes into an long (reverse of {@link #intToBinaryBs(int, int,
     * int, boolean)}).
     *
     * @return the (unsigned) long of the bytes (regards the sign bit).
     */
    public static long binaryBsToLong(final byte[] bs, final int pos, final int len) {
        if (bs == null) {
            throw new IllegalArgumentException("Byte array is null");
        }
        if (len == 0) {
            throw new IllegalArgumentException("Length can not be 0");
        }
        if (pos + len > bs.length) {
            throw new IllegalArgumentException("Byte array is smaller than requested length");
        }
        long l = 0;
        for (int j = pos; j < pos + len; j++) {
            // convert byte to unsigned byte
            l <<= 8;
            // The mask prevents sign extension; without it 0xFF would set all upper bits. Only the
            // last eight bytes survive.
            l |= (long) bs[j] & 0xff;
        }
        return l;
    }

    /**
     * Converts an integer to bytes without leading bytes of 0 (reverse of {@link
     * #binaryBsToInt(byte[])}). All bytes of an int are used (4 bytes).
     *
     * @return the bytes of implicit length.
     */
    public static byte[] intToBinaryBs(final int i) {
        return intToBinaryBs(i, 0, 0, false);
    }

    /**
     * Converts an integer to bytes without leading bytes of 0 (reverse of {@link
     * #binaryBsToInt(byte[])}). All bytes of an int are used (4
     * bytes).
     *
     * @param minLen minimum length.
     * @param maxLen maximum length, if <code>0</code> the actual length will be used.
     * @param right  <code>true</code> perform right, <code>false</code> perform left justification.
     * @return the bytes of <code>maxLen</code> length (minimum).
     */
    public static byte[] intToBinaryBs(int i, final int minLen, final int maxLen, final boolean right) {

        if (maxLen > 0 && minLen > maxLen) {
            throw new IllegalArgumentException("minLen " + minLen + " > " + maxLen + " maxLen");
        }

        // determine the length
        int len = 1;
        // Counts significant bytes; e.g. 0x1234 gives 2. The unsigned shift lets a negative
        // number reach 0, so negative inputs use all four bytes.
        int k = i >>> 8;
        while (k != 0) {
            len++;
            k >>>= 8;
        }

        // and construct result
        final byte[] bs = new byte[len];
        while (len > 0) {
            bs[len - 1] = (byte) (i & 0xFF);
            i >>= 8;
            len--;
        }

        return createJustifiedBs(bs, minLen, maxLen, right);
    }

    /**
     * Converts an integer to a fixed length binary representation. Zero bytes (0x00) are used for
     * right justification (reverse of {@link #binaryBsToInt(byte[], int, int)}).
     *
     * @param i   the integer.
     * @param len the number of bytes.
     * @return the bytes.
     */
    public static byte[] intToFixBinaryBs(final int i, final int len) {
        return intToBinaryBs(i, len, len, true);
    }

    /**
     * Converts an integer to a hex representation without leading characters of '0' (reverse of
     * {@link #binaryBsToInt(byte[], int, int)}). All
     * bytes of an <code>int</code> are used (4 bytes).
     *
     * @return the bytes of implicit length.
     */
    public static String intToHexString(final int i) {
        return bsToString(intToBinaryBs(i, 0, 0, true));
    }

    /**
     * @param bytes        Raw bytes
     * @param createBlocks adds spaces between the bytes
     * @return the hex string of the bytes, or an empty string if there are none
     */
    public static String nullSafeBsToString(final byte[] bytes, boolean createBlocks) {
        if ((bytes != null) && (bytes.length != 0)) {
            return bsToString(bytes, createBlocks);
        } else {
            return "";
        }
    }

    /**
     * Pads the given data array with zero bytes up to <b>minLen</b> or truncates it to
     * <b>maxLen</b>.
     *
     * @param rightJustified <code>true</code> perform right, <code>false</code> perform left justification.
     * @return the filled bytes.
     */
    @Nullable
    public static byte[] createJustifiedBs(final byte[] data, final int minLen, final int maxLen,
                                           final boolean rightJustified) {
        final byte[] result;

        final int len = data.length;

        // Data is returned unchanged, as the same instance, when no bounds are given or its length
        // already fits. A maxLen of 0 means unbounded.
        if ((minLen == 0 && maxLen == 0) || (minLen <= len && (len <= maxLen || maxLen == 0))) {
            result = data;
        } else if (len < minLen) {
            // add padding
            result = new byte[minLen];
            // we need to fill up with 0
            for (int i = 0; i < minLen; i++) {
                result[i] = 0;
            }
            if (rightJustified) {
                for (int i = 1; i <= len; i++) {
                    // Right justification keeps the low-order bytes at the end; e.g. {0x12} to
                    // length 3 gives {0, 0, 0x12}.
                    result[minLen - i] = data[data.length - i];
                }
            } else {
                for (int i = 0; i < len; i++) {
                    result[i] = data[i];
                }
            }
        } else if (len > maxLen) {
            // truncate from left or from right
            result = new byte[maxLen];
            if (rightJustified) {
                for (int i = 1; i <= maxLen; i++) {
                    // Right truncation keeps the last maxLen bytes, dropping high-order ones; left
                    // truncation keeps the first.
                    result[maxLen - i] = data[len - i];
                }
            } else {
                for (int i = 0; i < maxLen; i++) {
                    result[i] = data[i];
                }
            }
        } else {
            // This is reached only when minLen is greater than maxLen with maxLen set. The callers
            // shown reject that before getting here.
            result = null;
        }

        return result;
    }

    /**
     * Converts an integer to a BCD representation with zero-padding. Zero bytes (0x00) are used
     * to fill up if required (reverse of {@link #binaryBsToInt(byte[], int, int)}). All bytes of an
     * int are used (4 bytes).
     *
     * @param minLen minimum length.
     * @param maxLen maximum length, if <code>0</code> the actual length will be used.
     * @param right  <code>true</code> perform right, <code>false</code> perform left justification.
     * @return the bytes of <code>maxLen</code> length (minimum).
     */
    public static byte[] intToNumericBs(final int i, final int minLen, final int maxLen, final boolean right) {
        if (maxLen > 0 && minLen > maxLen) {
            throw new IllegalArgumentException("minLen " + minLen + " > " + maxLen + " maxLen");
        }
        // determine the length
        int len = 1;
        // One BCD byte holds two decimal digits; e.g. 142 needs two bytes, {0x01, 0x42}.
        int k = i / 100;
        while (k != 0) {
            len++;
            k /= 100;
        }

        // BCD encoding.
        int j = i;
        final byte[] bs = new byte[len];
        while (len > 0) {
            final byte b = (byte) (j % 100);
            // High nibble is the tens digit and low nibble the units, so 42 becomes 0x42. A
            // negative input yields negative digits and an invalid result.
            bs[len - 1] = (byte) (((b / 10) << 4) + b % 10);
            j /= 100;
            len--;
        }

        return createJustifiedBs(bs, minLen, maxLen, right);
    }

    /**
     * Converts an integer to a BCD representation without leading bytes of 0 (reverse of {@link
     * #binaryBsToInt(byte[])}). All bytes of an int
     * are used (4 bytes).
     *
     * @return the bytes of implicit length.
     */
    public static byte[] intToNumericBs(final int i) {
        return intToNumericBs(i, 0, 0, false);
    }

    /**
     * Converts an integer to a BCD numeric representation with right justification and zero
     * padding. Hex values '0' to '9' are used to represent the individual digits of the number
     * (e.g. 142 => 000142). All bytes of an int/long are used (4/9 bytes).
     *
     * @param i   the integer.
     * @param len the number of bytes.
     * @return the bytes.
     */
    public static byte[] intToFixNumericBs(final int i, final int len) {
        return intToNumericBs(i, len, len, true);
    }

    /**
     * Converts a signed byte [-128..127] into an unsigned int [0..255].
     *
     * @return the unsigned value.
     */
    public static int byteToInt(final byte b) {
        int k = b;
        if ((k & 0x80) == 0x80) {
            // Same result as b & 0xFF: -1 becomes 255.
            k = (k & 0x7f) + 128;
        }
        return k;
    }

}
