/*
 * Lifts the ByteArray helpers onto Bytes by passing its value to them. Also reads a
 * compressed-numeric range stored as two halves and expands it into every value.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.Bytes
import java.math.BigInteger

fun Bytes.fromCompressedNumericFormat() : BigInteger = value.fromCompressedNumericFormat()

fun Bytes.fromBcd(): BigInteger = value.fromBcd()

fun Bytes.fromHexNumeric() : BigInteger = value.fromHexNumeric()

fun Bytes.fromHexNumericToInt(): Int = value.fromHexNumericToInt()

fun Bytes.toUtf8String() : String = value.toUtf8String()

fun Bytes.isAllZerosOrEmpty() : Boolean = value.isAllZerosOrEmpty()

fun Bytes.checkByteAndBitAtPositionIsSet(bytePosition: Int, bitPosition: Int): Boolean = value.checkByteAndBitAtPositionIsSet(bytePosition, bitPosition)


/**
 * The first half is the lower bound. With an odd size the upper half gets the extra byte, so size
 * 5 splits into bytes 0–1 and 2–4.
 */
fun Bytes.parseRange() : Pair<BigInteger, BigInteger> {
    return Pair(
        value.copyOfRange(0, value.size / 2).fromCompressedNumericFormat(),
        value.copyOfRange(value.size / 2, value.size).fromCompressedNumericFormat()
    )
}

fun Bytes.fromCompressedNumericsInRange() : List<String> {
    val (from: BigInteger, to: BigInteger) = parseRange()
    val result: MutableList<String> = mutableListOf()
    var item = from
    // Both ends are included; halves 12 3F and 12 5F give "123", "124", "125". If from exceeds to,
    // the list is empty.
    while (item <= to) {
        result.add(item.toString())
        item = item.plus(BigInteger.ONE)
    }
    return result

}
