package io.renbeza.client.meta.dispatch

import android.util.Log
import io.renbeza.client.meta.logging2.Log2
import java.util.Objects

/**
 * Logs through the log of the current session, if there is one.
 */
internal object LogFacade {

    /**
     * Logs [message] with [args] at [level] if that level is enabled. Returns the log used, or null if there is no
     * session log.
     */
    fun log(level: Int = Log.ERROR, message: String, vararg args: Any?): Log2? {
        // With no session there is nothing to log to, and the caller gets null.
        val log2 = ClientHolder.session?.log ?: return null
        // Building the event is skipped entirely when the level is off.
        if (log2.isEnabled(level)) {
            val logEvent = log2.event(message, *args)
            when {
                // Both branches test the same thing, so only the first ever runs; a null event
                // writes nothing.
                Objects.nonNull(logEvent) -> log2.write(log2.tag(), level, logEvent!!)
                logEvent != null -> log2.writeFormatted(log2.tag(), level, logEvent, *emptyArray<Any?>())
            }
        }
        return log2
    }

    /**
     * Logs [message] with [args] and [throwable] at [level] if that level is enabled. Returns the log used, or null
     * if there is no session log.
     */
    fun log(level: Int = Log.ERROR, throwable: Throwable?, message: String, vararg args: Any?): Log2? {
        // Same as above, with the throwable passed into the event.
        val log2 = ClientHolder.session?.log ?: return null
        if (log2.isEnabled(level)) {
            val logEvent = log2.errorEvent(throwable, message, *args)
            when {
                Objects.nonNull(logEvent) -> log2.write(log2.tag(), level, logEvent!!)
                logEvent != null -> log2.writeFormatted(log2.tag(), level, logEvent, *emptyArray<Any?>())
            }
        }
        return log2
    }
}
