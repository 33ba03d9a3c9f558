package io.renbeza.client.meta.logging2

/**
 * Creates a new logger for this [Loggable] with the given [tag]
 *
 */
fun Loggable.taggedLogger(tag: String): AbstractLogger = PrefixedLogProvider(this, tag)
