package io.renbeza.client.meta.logging2

internal val LIST_DECORATION = Triple("[", "]", ", ")

/** Returns the decoration `Triple(prefix, postfix, separator)` to use for lists and arrays generally */
internal fun getListDecoration(): Triple<String, String, String> {
    return LIST_DECORATION
}

/** Abbreviates a value's string to its first two and at most its last two characters, followed by its length */
fun Any?.abbreviate() = this?.run {
    // Null receivers return null before any string is built, so callers see null rather than a
    // text.
    val s = toString()
    val l = s.length
    "${s.substring(0, 2.coerceAtMost(l))}${if (l > 2) ".." + s.substring(2.coerceAtLeast(l - 2)) else ""}:$l"
}

internal fun createFormatters(): Map<Class<*>, ValueFormatter> = newLinkedMap().registerFormatters()

internal fun newLinkedMap() = linkedMapOf<Class<*>, ValueFormatter>()

/**
 * Registration order is kept because the map is linked. A later put for the same class replaces
 * the earlier formatter.
 */
internal fun <M: MutableMap<Class<*>, ValueFormatter>> M.registerFormatters() = apply {
    put(ByteArray::class.java, ArrayConverter(ByteArrayAsList))
    put(IntArray::class.java, ArrayConverter(IntArrayAsList))
    put(LongArray::class.java, ArrayConverter(LongArrayAsList))
    put(CharArray::class.java, ArrayConverter(CharArrayAsList))
}


/** Formats the list that the given [array] function makes of an object compactly, or returns null if it makes none */
internal fun Any?.summarizeWith(array: (Any?) -> List<Any?>?) = array(this)?.run {
    // Only lists with more than four elements are shortened. For example, [1,2,3,4,5,6] gives
    // "[1,2,..,5,6]:6", while four or fewer elements use the list's own toString, such as "[1, 2,
    // 3]".
    if (size > 4) {
        "[${get(0)},${
            get(1)
        },..,${
            get(size - 2)
        },${
            get(size - 1)
        }]:${
            size
        }"
    } else {
        toString()
    }
}
/** Formats a byte array compactly */
infix fun ByteArray?.summarizeBytesOrDefault(default: String) = summarizeBytes() ?: default

/** Formats a byte array compactly */
fun ByteArray?.summarizeBytes() = this?.asList()?.run {
    // Same shortening rule as summarizeWith, so summaries of byte arrays and of formatted arrays
    // look alike.
    if (size > 4) {
        "[${get(0)},${
            get(1)
        },..,${
            get(size - 2)
        },${
            get(size - 1)
        }]:${
            size
        }"
    } else {
        toString()
    }
}
/** Formats a char array compactly */
fun CharArray?.summarizeCharsOrDefault(default: String) = summarizeChars() ?: default

/** Formats a char array compactly */
fun CharArray?.summarizeChars() = this?.asList()?.run {
    if (size > 4) {
        "[${get(0)},${
            get(1)
        },..,${
            get(size - 2)
        },${
            get(size - 1)
        }]:${
            size
        }"
    } else {
        toString()
    }
}

fun IntArray?.summarizeIntsOrDefault(default: String) = summarizeInts() ?: default

/** Formats an int array compactly */
fun IntArray?.summarizeInts() = this?.asList()?.run {
    if (size > 4) {
        "[${get(0)},${
            get(1)
        },..,${
            get(size - 2)
        },${
            get(size - 1)
        }]:${
            size
        }"
    } else {
        toString()
    }
}

/** Formats a long array compactly */
fun LongArray?.summarizeLongsOrDefault(default: String) = summarizeLongs() ?: default

/** Formats a long array compactly */
fun LongArray?.summarizeLongs() = this?.asList()?.run {
    if (size > 4) {
        "[${get(0)},${
            get(1)
        },..,${
            get(size - 2)
        },${
            get(size - 1)
        }]:${
            size
        }"
    } else {
        toString()
    }
}

/** Formats a generic array compactly */
fun <T> Array<T>?.summarizeArrayOrDefault(default: String) = summarizeArray() ?: default

/** Formats a generic array compactly */
fun <T> Array<T>?.summarizeArray() = this?.asList()?.run {
    if (size > 4) {
        "[${get(0)},${
            get(1)
        },..,${
            get(size - 2)
        },${
            get(size - 1)
        }]:${
            size
        }"
    } else {
        toString()
    }
}
