/*
 * Numeric Bytes read as decimal digits in hex nibbles, with F nibbles skipped.
 */
package com.pridalia.nexo.platformtypes

import com.pridalia.nexo.platformtypes.extensions.fromCompressedNumericToByteArray
import com.pridalia.nexo.platformtypes.extensions.toHexString
import java.math.BigInteger

class CompressedNumericBytes(value: ByteArray) : Bytes(value) {
    constructor(value: Int) : this(BigInteger(value.toString()))
    constructor(value: BigInteger) : this(value.fromCompressedNumericToByteArray())

    /**
     * Every F in the hex text is dropped before parsing as decimal: 123F becomes 123.
     */
    val number by lazy { BigInteger(value.toHexString().replace("F", "")) }
}
