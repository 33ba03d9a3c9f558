/*
 * Takes bytes off the front of a LinkedList and wraps a list as Bytes.
 */
package com.pridalia.nexo.platformtypes.extensions

import com.pridalia.nexo.platformtypes.Bytes
import java.util.LinkedList

fun LinkedList<Byte>.popFirstElements(size: Int): LinkedList<Byte> {
    val result = LinkedList<Byte>()

    // A size of zero or less returns an empty list. Asking for more bytes than remain makes pop
    // throw NoSuchElementException.
    if (size > 0) {
        for (i in 0 until size) {
            result.add(pop())
        }
    }

    return result
}

fun LinkedList<Byte>.toBytes(): Bytes {
    return Bytes(toByteArray())
}
