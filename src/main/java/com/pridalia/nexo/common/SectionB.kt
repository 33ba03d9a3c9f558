/*
 * Exposes a fixed UTF-8 byte array, encoded once at initialization, through a read-only property.
 */
package com.pridalia.nexo.common

import kotlin.text.Charsets

object SectionB {
    private val vec2 = "".toByteArray(Charsets.UTF_8)

    val VEC2
        get() = vec2
}
