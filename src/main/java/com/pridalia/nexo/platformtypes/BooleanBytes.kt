/*
 * Bytes holding a boolean; logical decodes it lazily and accepts only single-byte values.
 */
package com.pridalia.nexo.platformtypes

import com.pridalia.nexo.platformtypes.extensions.fromHexNumericToInt
import com.pridalia.nexo.platformtypes.extensions.hexToByteArray

class BooleanBytes(value: ByteArray) : Bytes(value) {
    constructor(value: Boolean) : this(value.hexToByteArray())

    /**
     * Non-zero means true; any size other than one byte throws IllegalArgumentException.
     */
    val logical: Boolean by lazy {
        (value.fromHexNumericToInt() != 0)
            .takeIf { value.size == 1 }
            ?: throw IllegalArgumentException("There is more than 1 byte to pass boolean value!!!")
    }
}
