/*
 * Converts between hexadecimal text and byte or int arrays. Decoding checks that the digit count
 * is even and reads digit pairs through digitValue. A bad digit or an odd length throws
 * IllegalArgumentException, with a short excerpt built by describeHexAt. Encoding checks the index
 * range with isValidRange and writes two uppercase digits per element.
 */
package io.renbeza.client.meta.util

object Hex2 {

    @JvmField
    val ZERO_HEX_STRING = "00"

    @JvmField
    val ZERO_BYTES = byteArrayOf(0)

    @JvmField
    val ZERO_INTS = intArrayOf(0)

    @JvmField
    val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * Decodes from fromIndex to the end, so "A7" gives 10*16+7 = 167, stored as the byte -89. With
     * clobber set, fillRandom gets the input only after every digit has been read.
     */
    fun hexCharsToBytes(hex: CharArray, fromIndex: Int = 0, clobber: Boolean = false): ByteArray {
        val size = hex.size - fromIndex
        if (size % 2 != 0) {
            throw IllegalArgumentException("!${describeHexAt(hex, fromIndex, fromIndex)} ($size)")
        }
        val bytes = ByteArray(size / 2)

        for (i in fromIndex until hex.size step 2) {
            val d1 = digitValue(hex, fromIndex, i)
            val d2 = digitValue(hex, fromIndex, i + 1)
            bytes[(i - fromIndex)/2] = ((d1*16)+d2).toByte()
        }

        if (clobber) {
            fillRandom(hex)
        }

        return bytes
    }

    /**
     * Works like hexCharsToBytes but keeps each pair as an Int from 0 to 255, so "A7" stays 167.
     */
    fun hexCharsToInts(hex: CharArray, fromIndex: Int = 0, clobber: Boolean = false): IntArray {
        val size = hex.size - fromIndex
        if (size % 2 != 0) {
            throw IllegalArgumentException("!${describeHexAt(hex, fromIndex, fromIndex)} ($size)")
        }
        val bytes = IntArray(size / 2)

        for (i in fromIndex until hex.size step 2) {
            val d1 = digitValue(hex, fromIndex, i)
            val d2 = digitValue(hex, fromIndex, i + 1)
            bytes[(i - fromIndex)/2] = ((d1*16)+d2)
        }

        if (clobber) {
            fillRandom(hex)
        }

        return bytes
    }

    /**
     * Accepts 0-9, A-F and a-f. hexIndex only sets the earliest point the error excerpt may start
     * from.
     */
    private fun digitValue(hex: CharArray, hexIndex: Int, index: Int): Int {
        val c = hex[index].code
        if (c in (ZERO_CODE until (ZERO_CODE + 10))) {
            return (c - ZERO_CODE)
        }
        if (c in (A_CODE_UPPER until (A_CODE_UPPER + 6))) {
            return (c - (A_CODE_UPPER - 10))
        }
        if (c in (A_CODE_LOWER until (A_CODE_LOWER + 6))) {
            return (c - (A_CODE_LOWER - 10))
        }
        throw IllegalArgumentException("'${c.toChar()}' != ${describeHexAt(hex, hexIndex, index)} ($index)")
    }

    val Byte.hex: String get() = toInt().hex

    /**
     * Uses only the low eight bits: 0x1F3 gives "F3", and the byte -89 widened to 0xFFFFFFA7 gives
     * "A7".
     */
    val Int.hex: String get() {
        val buffer = HEX_DIGITS
        return "${buffer[this shr 4 and 0xF]}${buffer[this and 0xF]}"
    }

    /**
     * True when 0 <= from <= to <= this, which is a half-open range inside a size.
     */
    fun Int.isValidRange(from: Int, to: Int): Boolean {
        return from >= 0 && from <= to && to <= this && to - from <= this
    }

    fun ByteArray.isValidRange(from: Int, to: Int): Boolean {
        return size.isValidRange(from, to)
    }

    fun IntArray.isValidRange(from: Int, to: Int): Boolean {
        return size.isValidRange(from, to)
    }

    /**
     * toIndex is exclusive, so bytes 0x0A and -1 give "0AFF". An empty range gives an empty
     * string.
     */
    fun bytesToHex(bytes: ByteArray, fromIndex: Int = 0, toIndex: Int = bytes.size): String {
        if (!bytes.isValidRange(fromIndex, toIndex)) {
            throw IllegalArgumentException("[$fromIndex,$toIndex] != ${bytes.size}")
        }

        val hexChars = HEX_DIGITS
        val buffer = CharArray((toIndex - fromIndex) * 2)

        var cIndex = 0; for (bIndex in fromIndex until toIndex) {
            val b = bytes[bIndex].toInt()
            buffer[cIndex++] = hexChars[b shr 4 and 0xF]
            buffer[cIndex++] = hexChars[b and 0xF]
        }

        return String(buffer)
    }

    /**
     * Writes each Int by its low byte only, as Int.hex does.
     */
    fun intsToHex(ints: IntArray, fromIndex: Int = 0, toIndex: Int = ints.size): String {
        if (!ints.isValidRange(fromIndex, toIndex)) {
            throw IllegalArgumentException("[$fromIndex,$toIndex] != ${ints.size}")
        }

        val hexChars = HEX_DIGITS
        val buffer = CharArray((toIndex - fromIndex) * 2)

        var cIndex = 0; for (bIndex in fromIndex until toIndex) {
            val b = ints[bIndex]
            buffer[cIndex++] = hexChars[b shr 4 and 0xF]
            buffer[cIndex++] = hexChars[b and 0xF]
        }

        return String(buffer)
    }

    /**
     * A leading "0x" is skipped. For "00" the result is the ZERO_BYTES instance itself, not a new
     * array.
     */
    fun hexToBytes(hex: String): ByteArray {
        if (hex == ZERO_HEX_STRING) return ZERO_BYTES
        val offset = if (hex.startsWith("0x")) 2 else 0
        return hex.toCharArray().let { hexCharsToBytes(it, offset) }
    }

    fun hexToInts(hex: String): IntArray {
        if (hex == ZERO_HEX_STRING) return ZERO_INTS
        val offset = if (hex.startsWith("0x")) 2 else 0
        return hex.toCharArray().let { hexCharsToInts(it, offset) }
    }

    /**
     * Null or blank input gives null. Otherwise the decoded bytes are read as UTF-8.
     */
    fun hexToText(hex: String?): String? {
        if (hex.isNullOrBlank()) return null
        return hexToBytes(hex).toString(Charsets.UTF_8)
    }

    /**
     * Shows up to two characters on each side of currentIndex, never before startIndex. For
     * "0x12G4" from 2 at index 4 it gives '..12G4'. Dots mark text cut off before index 0's side
     * or after the last index.
     */
    private fun describeHexAt(array: CharArray, startIndex: Int, currentIndex: Int): String {
        val last = array.lastIndex
        val start = (currentIndex - 2).coerceAtLeast(startIndex)
        val end = (currentIndex + 2).coerceAtMost(last)
        return array.slice(start..end).joinToString(prefix = if (start > 0) "'.." else "'", postfix = if (end < last) "..'" else "'", separator = "")
    }

    private const val ZERO_CODE = '0'.code
    private const val A_CODE_UPPER = 'A'.code
    private val A_CODE_LOWER = 'A'.lowercaseChar().code

}
