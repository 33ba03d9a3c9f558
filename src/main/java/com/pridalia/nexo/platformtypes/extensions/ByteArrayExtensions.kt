/*
 * Converts byte arrays to text and numbers. Each numeric reader first renders the bytes as
 * uppercase hex. It then parses that text as decimal digits (BCD), as decimal digits after
 * dropping F padding (compressed numeric), or as base 16.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.Bytes
import java.math.BigInteger

private val hexDigits = "0123456789ABCDEF".toCharArray()

private fun ByteArray.bytesToHex() : String{
    val result = CharArray(2 * this.size).also { result ->
        this.forEachIndexed { index, byteValue ->
            val position = 2 * index
            // Masking with 0xff before the shift stops negative bytes from sign-extending, so 0xA5
            // gives 'A' then '5'.
            result[position] = hexDigits[(byteValue.toInt() and 0xff) ushr 4]
            result[position + 1] = hexDigits[byteValue.toInt() and 0x0f]
        }
    }
    return String(result)
}

fun ByteArray.toUtf8String() : String = String(this)

fun ByteArray.fromBcd(): BigInteger {
    // Bytes 00 12 give "0012" and then 12; an all-zero array trims to blank and becomes 0.
    val bigDecimalRepresentation: String = toHexString().trimStart('0').ifBlank { "0" }
    return BigInteger(bigDecimalRepresentation)
}

fun ByteArray.fromCompressedNumericFormat(): BigInteger {
    // Drops F padding nibbles, so bytes 12 3F read as 123.
    return BigInteger(this.toHexString().replace("F",""))
}

fun ByteArray.fromHexNumericToInt(): Int = Integer.parseInt(this.toHexString(), 16)

fun ByteArray.fromHexNumeric(): BigInteger {
    return BigInteger(this.toHexString(), 16)
}

fun ByteArray.isAllZerosOrEmpty(): Boolean {
    return this.toHexString().trimStart('0').isBlank()
}

fun ByteArray.toHexString() : String = bytesToHex()

fun ByteArray.toBytes() = Bytes(this)

fun ByteArray.checkByteAndBitAtPositionIsSet(bytePosition: Int, bitPosition: Int): Boolean {
    // bytePosition counts from 1, so 1 means the first byte.
    val byte = this[bytePosition - 1] //get byte at specific position in byteArray
    return byte.checkBitAtPositionIsSet(bitPosition)
}
