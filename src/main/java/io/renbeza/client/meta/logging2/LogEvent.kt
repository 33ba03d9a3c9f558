package io.renbeza.client.meta.logging2

/**
 * A log message with its arguments and an optional throwable.
 *
 */
interface LogEvent {
    val args: Array<Any?>

    val message: String

    val throwable: Throwable?
}
