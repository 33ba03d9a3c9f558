/*
 * Bytes holding a number in hex form, built from an Int or BigInteger through its decimal text;
 * shortNumber and number decode it lazily as an Int and through fromHexNumeric.
 */
package com.pridalia.nexo.platformtypes

import com.pridalia.nexo.platformtypes.extensions.fromHexNumeric
import com.pridalia.nexo.platformtypes.extensions.fromHexNumericToByteArray
import com.pridalia.nexo.platformtypes.extensions.fromHexNumericToInt
import java.math.BigInteger

class HexNumericBytes(value: ByteArray) : Bytes(value) {
    constructor(value: Int) : this(BigInteger(value.toString()))
    constructor(value: BigInteger) : this(value.fromHexNumericToByteArray())

    val shortNumber by lazy { fromHexNumericToInt() }
    val number by lazy { fromHexNumeric() }
}
