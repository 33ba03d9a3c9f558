package io.renbeza.client.meta.util

import android.util.Log
import io.renbeza.client.meta.logging2.Log2

/** Returns the first index after [start] whose element's class name does not start with [filter], or [n] if none. */
private fun skipClassFrames(elements: Array<StackTraceElement>, filter: String, start: Int, n: Int): Int {
    // The scan begins after start, so the frame at start is never tested and a run of length one
    // yields start + 1.
    return (start + 1 until n).firstOrNull {
        !elements[it].className.startsWith(filter)
    } ?: n
}

/** Returns the first [type] instance in a chain of causes starting at [this], or null when none exists. */
fun <T> Throwable?.findCause(type: Class<T>): T? {
    var cause: Throwable? = this
    // Walks the cause chain from this; a Throwable whose cause is itself stops the chain, since
    // Throwable.getCause returns null in that case.
    while (cause != null) {
        if (type.isInstance(cause)) {
            @Suppress("UNCHECKED_CAST")
            return cause as T
        }
        cause = cause.cause
    }
    return null
}

/** Returns whether a [type] instance could be found as a cause of [this]. */
fun Throwable?.hasCause(type: Class<out Throwable>): Boolean = findCause(type) != null

/**
 * Executes the block and returns the result in case of success or null in case of failure.
 * Since a null block result is possible without any exception apparent to the caller, use [runLogged] instead.
 */
inline fun <T, R> T?.runOrNull(block: T.() -> R): R? = if (this == null) null else try {
    block()
} catch (e: Throwable) {
    null
}

/**
 * Executes the block and returns the result in case of success, or logs and returns null in case of failure.
 * Since a null block result is possible without any exception apparent to the caller, inspect the log in the
 * unlikely event of a null return value.
 */
inline fun <T, R> T?.runLogged(log: Log2?, block: T.() -> R): R? = if (this == null) null else try {
    block()
} catch (error: Throwable) {
    log?.log(Log.WARN, error, "__01e91ecbe8c6ac8981b3570350a10b8a4c1159d0d8a0892cd7e8b0f452d800ee__%s", error.toString())
    null
}

/** Sets [cause] as the cause of [this] if possible, and returns [this]. */
fun <T : Throwable> T.withCause(cause: Throwable?): T {
    try {
        if (cause != null) {
            // initCause throws when a cause was already set or this was built with one; that is
            // swallowed, so the existing cause wins.
            initCause(cause)
        }
    } catch (e: Throwable) { }
    return this
}

/** Trims [this] stack trace of redundant elements in place, or safely does nothing. [this] is returned. */
fun <T : Throwable> T.trimStackTrace(id: Int, identifier: StackTraceElement?, filters: Array<String>, trimCause: Boolean): T {
    fun Array<StackTraceElement>.filter(n: Int, l: MutableList<StackTraceElement>): List<StackTraceElement> {
        var i = 0
        while (i < n) {
            var element = get(i)
            when {
                // A frame whose line number equals id is one this function inserted earlier, so it
                // passes through untouched.
                element.lineNumber == id -> {
                    // Keep the identifying element intact.
                }
                // Frames with line number 0 or 1 that are not native are dropped; native frames
                // report a negative number and are kept.
                element.lineNumber <= 1 && !element.isNativeMethod -> {
                    // Remove garbage.
                    ++i
                    continue
                }
                else -> for (filter in filters) {
                    if (element.className.startsWith(filter)) {
                        // Keep the first element inside filter, but transform the following elements.
                        val end = skipClassFrames(this, filter, i, n) - 1
                        val count = end - i
                        when {
                            count == 1 -> {
                                // Keep two.
                                l.add(element)
                                element = get(end)
                            }
                            // Two or more following frames collapse into a single synthetic frame
                            // carrying id as its line, so a later pass recognises and keeps it.
                            count > 1 -> {
                                // Combine middle into one.
                                l.add(element)
                                element = StackTraceElement(filter, "..", "$count lines", id)
                            }
                        }
                        // Resuming at end means the frame added below is either end itself or the
                        // synthetic replacement, never a repeat.
                        i = end
                        break
                    }
                }
            }
            l.add(element)
            ++i
        }
        return l
    }
    try {
        val frames = stackTrace
        val n = frames.size
        // A trace already starting with the id frame has been trimmed before, which keeps repeated
        // calls from stacking identifiers.
        if (n == 0 || frames[0].lineNumber != id) {
            val l: MutableList<StackTraceElement> = ArrayList()
            if (identifier != null) {
                l.add(identifier)
            }
            stackTrace = frames.filter(n, l).toTypedArray()
        }
    } catch (e: Throwable) {
        // Ignored.
    }
    if (trimCause) {
        // Causes are trimmed without an identifier, recursing down the whole chain.
        cause?.trimStackTrace(id, null, filters, true)
    }
    return this
}

inline fun <T : Throwable> T.trimStackTrace(identifier: StackTraceElement, filters: Array<String>, trimCause: Boolean = true): T =
    trimStackTrace(identifier.lineNumber, identifier, filters, trimCause)
