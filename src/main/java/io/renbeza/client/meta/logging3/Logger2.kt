package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.LogTag

/**
 * Log handler receiving formatted messages.
 * @see LoggerImpl
 */
internal interface Logger2 {

    /** Default types for the `type` parameter in [log] calls. */
    companion object Defaults {
        /**
         * Type values passed to log; the utilities log through the handler with VERBOSE for
         * conversion errors and DEBUG by default.
         */
        const val TYPE_VERBOSE = 1
        const val TYPE_DEBUG = 2
        const val TYPE_INFO = 3
    }

    /** Report a formatted log message. */
    fun log(type: Int, tag: String, message: String, t: Throwable, args: Array<out Any?>?)

    /** Report a formatted log message. */
    fun log(type: Int, tag: LogTag, message: String, t: Throwable, args: Array<out Any?>?)
}
