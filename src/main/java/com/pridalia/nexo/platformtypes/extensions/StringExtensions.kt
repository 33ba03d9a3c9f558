/*
 * Extension functions that turn hex or text strings into bytes, ints or byte lists, plus length
 * helpers. Hex decoding pads odd-length input and then parses two-character chunks.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.Bytes
import java.util.LinkedList

/**
 * Drops leading chars (i.e. removes the first chars) in order to meet a length requirement
 */
fun String.dropLeadingCharsIfTooLong(maxLength: Int): String {
    return if (length > maxLength) {
        // Keeps the last maxLength chars: "ABCDEF" with maxLength 4 drops 2 and yields "CDEF".
        drop(length - maxLength)
    } else {
        this
    }
}

fun String.ensureIsEvenLengthString(): String {
    return if (this.length % 2 == 0) {
        this
    } else {
        "0$this"
    }
}

fun String.hexByteCount(): Int {
    return this.length / 2
}

fun String.hexToByteArray(): ByteArray {
    // "ABC" is padded to "0ABC" and gives 0x0A, 0xBC. Values above 0x7F wrap to negative bytes.
    return this.ensureIsEvenLengthString()
        .chunked(2)
        .map { it.hexToInt().toByte() }
        .toByteArray()
}

fun String.hexToBytes(): Bytes {
    return Bytes(this.hexToByteArray())
}

fun String.hexToInt(): Int {
    return Integer.parseInt(this, 16)
}

fun String.hexToLinkedList(): LinkedList<Byte> {
    return LinkedList(this.hexToByteArray().toList())
}

fun String.textToByteArray(): ByteArray {
    return this.toByteArray(Charsets.UTF_8)
}
