/*
 * Wraps bytes as Bytes and decodes them to text only on the first read of string, then returns the
 * cached result.
 */
package com.pridalia.nexo.platformtypes

import com.pridalia.nexo.platformtypes.extensions.textToByteArray
import com.pridalia.nexo.platformtypes.extensions.toUtf8String

class Utf8StringBytes : Bytes {
    private val stringValue by lazy { value.toUtf8String() }

    constructor(value: ByteArray) : super(value)
    constructor(text: String) : this(text.textToByteArray())

    val string get() = stringValue
}
