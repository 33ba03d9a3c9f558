/*
 * Defines a named, closeable handler tied to a thread, whose default members take the client and
 * logger from the shared session. Closing freezes the wait and execution callback stats, logs them
 * and can print a full dump. Implementors supply the thread, the flags and the printer dump.
 */
package io.renbeza.client.meta.dispatch

import android.util.Log
import android.util.Printer
import androidx.annotation.CallSuper
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.util.Named
import java.io.Closeable
import java.util.Objects

internal interface NamedHandler : Named, Closeable, Disposable {

    val client: ClientImpl?
        get() = ClientHolder.session

    /**
     * A null thread, or one that has stopped, counts as disposed.
     */
    override val disposed: Boolean
        get() = thread?.isAlive != true

    val log: Log2?
        get() = client?.log

    fun dump(log: Printer, tag: String)

    override fun close() {
        tryClose(!isClosed)
    }

    @CallSuper
    fun tryClose(dump: Boolean): Boolean {
        // isClosed is read before the flag is set, so only a call that finds the handler open
        // freezes the stats, logs and returns true.
        val closed = isClosed.also { setDisposedFlag(true) }
        return if (!closed) {
            waitStats.freeze()
            execStats.freeze()
            log?.log(Log.DEBUG, "Handler closed: %s", this)
            this.dump(dump)
            true
        } else false
    }

    fun dump(dump: Boolean = true) {
        val logger = client?.statLogger ?: return
        val log = { stats: CallbackStatsImpl ->
            // warn when there were warnings, debug when callbacks ran, verbose otherwise
            val level = when {
                stats.warn > 0 -> Log.WARN
                stats.count > 0 -> Log.DEBUG
                else -> Log.VERBOSE
            }
            if (logger.isEnabledAt(level)) {
                logger.log(level, "POS callback %s stats: %s", stats.name, stats)
            }
            logger
        }
        log(waitStats)
        log(execStats)
        // The printer dump also needs the logger enabled at the configured stats level, which is
        // DEBUG when the client or any option along the chain is missing.
        if (dump && logger.isEnabledAt(client?.clientOptions?.statsOptions?.logLevel ?: Log.DEBUG)) {
            this.dump(logger, name + ' ')
        }
    }

    fun setDisposedFlag(disposed: Boolean)

    val thread: Thread?

    val isIdle: Boolean

    val isClosed: Boolean

    val isRunning: Boolean

    val threadNaming: Boolean

    val waitStats: CallbackStatsImpl

    val execStats: CallbackStatsImpl

}
