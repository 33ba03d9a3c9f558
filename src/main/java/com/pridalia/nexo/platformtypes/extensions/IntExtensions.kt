/*
 * Renders an Int as uppercase hex text or bytes, and wraps it in the numeric byte types.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.BcdNumericBytes
import com.pridalia.nexo.platformtypes.CompressedNumericBytes
import com.pridalia.nexo.platformtypes.HexNumericBytes
import java.util.Locale

fun Int.hexToByteArray(): ByteArray {
    val intAsHex: String = this.toHexString()
    return intAsHex.hexToByteArray()
}

fun Int.toHexString(): String {
    // toString(16) gives lowercase digits, and the fixed locale keeps uppercasing independent of
    // the device language.
    val evenLengthHexStringRepresentation: String = toString(16).ensureIsEvenLengthString()
    return evenLengthHexStringRepresentation.uppercase(Locale.ENGLISH)
}

fun Int.toHexNumericBytes() = HexNumericBytes(this)
fun Int.toCompressedNumericFormatBytes() = CompressedNumericBytes(this)
fun Int.toBcdNumericBytes() = BcdNumericBytes(this)
