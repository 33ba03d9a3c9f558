package io.renbeza.client.meta.logging2

import java.util.LinkedHashMap

/**
 * Returns the minimum log-level if this object implements [LevelRange]
 * and uses the given fallback otherwise
 *
 */
internal infix fun Any?.getLevelOr(fallback: Int) = (this as? LevelRange)?.minLevel ?: fallback

/**
 * Returns a linked map with an initialized size to avoid internal resizing
 *
 */
internal inline fun newSizedMap(size: Int = 4) = LinkedHashMap<String, Any?>(size)

/**
 * Returns whether the given [log] is enabled for this object's minimum level if this object implements [LevelRange],
 * or `true` otherwise
 *
 */
internal inline infix fun Any?.isLoggable(log: Log2) = (this as? LevelRange)?.minLevel?.let(log::isEnabledAt) ?: true
