/*
 * Formats a Byte as binary or hex text and tests single bits.
 */
package com.pridalia.nexo.platformtypes.extensions

import kotlin.experimental.and

fun Byte.toBinaryString(): String {
    return toUByte().toString(2).padStart(8, '0')
}

fun Byte.toHexString(): String {
    return java.lang.String.format("%02x", this)
}

fun Byte.checkBitAtPositionIsSet(position: Int): Boolean {
    // position counts from 1 at the least significant bit: 1 tests 0x01 and 8 tests 0x80.
    val mask = (0x01 shl (position - 1)).toByte()
    return (this and mask) == mask
}
