package io.renbeza.client.meta.logging2

/**
 * Returns the delegate's instance of the given [type], if any
 *
 */
internal fun <T: Logger2> Log2.findFeature(type: Class<T>) = delegate.get(type)


/**
 * Logs the produced event or message if [level] is enabled and [condition] is true
 * Returns the current log passed in as [this] if this instance is not null
 *
 */
inline fun Log2?.logLazy(level: Int, condition: Boolean = true, tag: Any? = null, produce: (Log2) -> Any?) = this?.also {
    // The producer runs only when the condition holds and the level is enabled. A null result logs
    // nothing. A null tag falls back to this log's tag.
    if (condition && isEnabledAt(level)) (produce(it))?.let {
        // A LogEvent goes through logEvent, and any other value is logged as a plain message.
        when (it) { is LogEvent -> log(tag?.toString() ?: this.tag, level, it)
            else -> log(tag?.toString() ?: this.tag, level, it)
        }
    }
}


/**
 * Logs an alternate message or log event if [level] is enabled and [condition] is true
 * Returns the current log passed in as [this] if this instance is not null
 *
 */
inline fun Log2?.logLazyAlternate(level: Int, condition: Boolean = true, tag: Any? = null, produce: (Log2) -> Any?) = this?.also {
    // The producer runs only when the condition holds and the level is enabled. A null result is
    // skipped.
    if (condition && isEnabledAt(level)) (produce(it))?.let {
        // Both branches call logAlternate, but through different overloads: one for LogEvent
        // values and one for other messages.
        when (it) { is LogEvent -> annotate(tag?.toString() ?: this.tag, level, it)
            else -> annotate(tag?.toString() ?: this.tag, level, it)
        }
    }
}
