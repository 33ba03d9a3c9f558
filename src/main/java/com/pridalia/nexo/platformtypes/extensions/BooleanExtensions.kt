/*
 * Encodes a Boolean as the hex-numeric bytes of 1 for true or 0 for false.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.HexNumericBytes

fun Boolean.hexToByteArray(): ByteArray {
    val intValue = if (this.toString() ==  "true") {1} else {0}
    return HexNumericBytes(intValue).value
}
