/*
 * Packs a BigInteger's digits two per byte. BCD and compressed numeric use the decimal digits and
 * pad an odd count so each byte gets two digits. The hex form uses the base-16 digits as they are.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.BcdNumericBytes
import com.pridalia.nexo.platformtypes.CompressedNumericBytes
import java.math.BigInteger

fun BigInteger.fromBcdNumericToByteArray(): ByteArray {
    var evenLengthStringRepresentation: String = toString()
    if (evenLengthStringRepresentation.length % 2 == 1)
        // BCD pads on the left, so 123 becomes "0123".
        evenLengthStringRepresentation = "0$evenLengthStringRepresentation"
    return evenLengthStringRepresentation.hexToByteArray()
}

fun BigInteger.fromCompressedNumericToByteArray(): ByteArray {
    var evenLengthStringRepresentation: String = toString()
    if (evenLengthStringRepresentation.length % 2 == 1)
        // Compressed numeric pads on the right with F, so 123 becomes "123F", which
        // fromCompressedNumericFormat strips again.
        evenLengthStringRepresentation = "${evenLengthStringRepresentation}F"
    return evenLengthStringRepresentation.hexToByteArray()
}

fun BigInteger.fromHexNumericToByteArray(): ByteArray {
    return this.toString(16).hexToByteArray()
}

fun BigInteger.toBcdNumeric(): BcdNumericBytes = BcdNumericBytes(this)
fun BigInteger.toCompressedNumeric(): CompressedNumericBytes = CompressedNumericBytes(this)
