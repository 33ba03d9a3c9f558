package com.pridalia.nexo.platformtypes

import com.pridalia.nexo.platformtypes.extensions.fromBcd
import com.pridalia.nexo.platformtypes.extensions.fromBcdNumericToByteArray
import java.math.BigInteger

/**
 * Value is presented as 4 bit of each digit
 *
 * 2 BCD digits can be stored on 1 byte because 1 digit is 4 bits so in total for n digits we need n / 2 bytes
 * for 1 digit BCD we need 1 byte, for 2 digits we need also 1 byte, for 3 we need 2 bytes and so on.
 *
 *  * If number of digits is even then last byte contain 2 digits
 *  * If number of digits is odd then last byte contain 1 digit and 1 padding
 */
class BcdNumericBytes(value: ByteArray) : Bytes(value) {
    /**
     * The Int is turned into a BigInteger through its decimal text, and the BigInteger constructor
     * then does the BCD packing.
     */
    constructor(value: Int) : this(BigInteger(value.toString()))
    constructor(value: BigInteger) : this(value.fromBcdNumericToByteArray())

    /**
     * Decoded on first access and then cached, so later changes to the array are not reflected.
     */
    val number by lazy { fromBcd() }
}
