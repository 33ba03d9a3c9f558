package io.renbeza.client.meta.logging2

/** The standard level thresholds of this log's options, if its level range is a [LevelSpec] */
internal val Log2.standardLevels get() = (delegate.options.levelRange as? LevelSpec)?.thresholds

/** Logs at verbose level (most detailed) if enabled */
fun Log2.logVerbose(
    tag: String = this.tag,
    message: Any?,
    vararg args: Any?
) = apply {
    // Verbose logging uses the trace threshold. When the level range is not a LevelSpec, or it
    // has no such threshold, nothing is logged.
    standardLevels?.trace?.let {
        log(tag, it, message, *args)
    }
}

/** Logs at verbose level (most detailed) if enabled */
inline fun Log2.logVerbose(
    message: Any?,
    vararg args: Any?
) = apply {
    logVerbose(tag, message, *args)
}

/** Logs at warn level if enabled (either with throwable or message) */
fun Log2.logWarn(
    tag: String = this.tag,
    throwable: Throwable? = null,
    message: Any?,
    vararg args: Any?
) = apply {
    // Nothing is logged if the options' level range is not a LevelSpec or has no warn threshold.
    standardLevels?.warn?.let {
        log(tag, it, throwable, message, *args)
    }
}

/** Logs at warn level if enabled (either with throwable or message) */
inline fun Log2.logWarn(
    throwable: Throwable? = null,
    message: Any?,
    vararg args: Any?
) = apply {
    logWarn(tag, throwable, message, *args)
}

/** Logs at warn level if enabled */
inline fun Log2.logWarn(
    tag: String = this.tag,
    message: Any?,
    vararg args: Any?
) = apply {
    // The explicit null selects the throwable overload, so this call does not resolve back to this
    // same function.
    logWarn(tag, null, message, *args)
}

/** Logs at warn level if enabled */
inline fun Log2.logWarn(
    message: Any?,
    vararg args: Any?
) = apply {
    logWarn(tag, null, message, *args)
}

/** Logs at debug level if enabled */
fun Log2.logDebug(
    tag: String = this.tag,
    message: Any?,
    vararg args: Any?
) = apply {
    standardLevels?.debug?.let {
        log(tag, it, message, *args)
    }
}

/** Logs at debug level if enabled */
inline fun Log2.logDebug(
    message: Any?,
    vararg args: Any?
) = apply {
    logDebug(tag, message, *args)
}

/** Logs at info level if enabled */
fun Log2.logInfo(
    tag: String = this.tag,
    message: Any?,
    vararg args: Any?
) = apply {
    standardLevels?.info?.let {
        log(tag, it, message, *args)
    }
}

/** Logs at info level if enabled */
inline fun Log2.logInfo(
    message: Any?,
    vararg args: Any?
) = apply {
    logInfo(tag, message, *args)
}


/** Logs at error level if enabled (either Throwable or message) */
fun Log2.logError(
    tag: String = this.tag,
    throwable: Throwable? = null,
    message: Any?,
    vararg args: Any?
) = apply {
    // Nothing is logged if the options' level range is not a LevelSpec or has no error threshold.
    standardLevels?.error?.let {
        log(tag, it, throwable, message, *args)
    }
}

/** Logs at error level if enabled (either Throwable or message) */
fun Log2.logError(
    tag: String = this.tag,
    message: Any?,
    vararg args: Any?
) = apply {
    logError(tag, null, message, *args)
}

/** Logs at error level if enabled */
fun Log2.logError(
    throwable: Throwable? = null,
    message: Any?,
    vararg args: Any?
) = apply {
    logError(tag, throwable, message, *args)
}

/** Logs at error level if enabled */
fun Log2.logError(
    message: Any?,
    vararg args: Any?
) = apply {
    logError(tag, null, message, *args)
}

/** Checks the given condition and logs and throws an [IllegalArgumentException] if the condition is false */
fun Log2.checkArgument(value: Boolean, log: (Log2) -> LogEvent) {
    // The event is built only when the check fails, so a passing check creates no message. The
    // exception is logged before it is thrown.
    if (!value) throw IllegalArgumentException(
            log(this)
                    .message
    ).also { error(it, it.message) }
}

/** Checks the given condition and logs and throws an [IllegalStateException] if the condition is false */
fun Log2.checkState(value: Boolean, log: (Log2) -> LogEvent) {
    // The event is built only on failure, and the exception is logged before it is thrown.
    if (!value) throw IllegalStateException(
            log(this)
                    .message
    ).also { error(it, it.message) }
}
