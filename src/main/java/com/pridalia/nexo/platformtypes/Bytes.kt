/*
 * Base wrapper for a byte array with content-based equality and a lazily cached hex form;
 * subclasses add typed decodings of the same bytes.
 */
package com.pridalia.nexo.platformtypes

import com.pridalia.nexo.platformtypes.extensions.hexToByteArray
import com.pridalia.nexo.platformtypes.extensions.toHexString

open class Bytes(val value: ByteArray) {
    constructor(hexString: String) : this(hexString.hexToByteArray())
    companion object {
        val ZERO = Bytes(ByteArray(1))
    }

    val hexString by lazy { value.toHexString() }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match: a HexNumericBytes never equals a Bytes with identical content.
        if (javaClass != other?.javaClass) return false

        other as Bytes

        if (!value.contentEquals(other.value)) return false

        return true
    }
    override fun hashCode(): Int = value.contentHashCode()
}
