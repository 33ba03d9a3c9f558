package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.HandlerThread
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.describeWithArgs
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Creates [Handler]s whose message callbacks are dispatched through a [CoroutineDispatcher].
 */
internal object HandlerFactory {

    /**
     * Creates and returns a new handler that dispatches its message callbacks with [dispatcher]
     * in [context].
     *
     * @param context The [CoroutineContext] the [Handler] callbacks are dispatched in.
     * @param dispatcher The [CoroutineDispatcher] that is used for [Handler] callbacks.
     * @param name The custom name of the created [Handler].
     * @param threadNaming Passed on to the created [ThreadHandler].
     * @return the newly created handler.
     */
    fun createHandler(
        context: CoroutineContext,
        dispatcher: CoroutineDispatcher,
        name: String,
        threadNaming: Boolean
    ): Handler = CoroutineHandler(context, dispatcher, name, threadNaming)

}

/**
 * Repeats [block], first after [firstDelay] and then every [repeatDelay]. Repeating ends when [block] returns false.
 */
fun Handler?.repeatWithDelays(repeatDelay: Long, firstDelay: Long = 60_000, block: Handler.() -> Boolean): Handler? = repeatScheduled({ i -> if (i > 0) repeatDelay else firstDelay }, block)

/**
 * Repeats [block] with delays in millis computed by [delayFor] from the run count. Repeating ends when [block] returns false or [delayFor] returns null.
 * Exceptions raised by [block] are logged and do not end repeating.
 */
fun Handler?.repeatScheduled(delayFor: (Int) -> Long?, block: Handler.() -> Boolean): Handler? = also { handler ->
    if (handler != null) {
        // A null first delay means the block never runs at all.
        delayFor(0)?.let { firstDelay ->
            handler.postDelayed(object : Runnable {
                var count = 0
                override fun run() {
                    // The count is incremented before the block runs, so delayFor receives 1 for
                    // the second run, 2 for the third, and so on.
                    count++
                    val shouldRepeat = try {
                        handler.block()
                    } catch (e: Throwable) {
                        // Only a NamedHandler carries a log; for other handlers the exception is
                        // dropped silently.
                        val log = (handler as? NamedHandler)?.log
                        log?.e(e, "Suppressed handler repeat exception: $log")
                        // A throwing block counts as "repeat", so a failure never stops the
                        // schedule.
                        true
                    }
                    // The same runnable is reposted, keeping count across runs; a null delay from
                    // delayFor stops the repeats.
                    if (shouldRepeat) delayFor(count)?.let { handler.postDelayed(this, it) }
                }
                override fun toString() = "$handler.repeat[$count]"
            }, firstDelay)
        }
    }
}

/**
 * Wraps [this] handler in a [TrackedHandler] unless it already is a [NamedHandler].
 */
fun Handler?.wrapHandler(threadNaming: Boolean): Handler? = when {
    this == null -> null
    // A TrackedHandler is re-targeted to the current looper rather than returned unchanged.
    this is TrackedHandler -> forCurrentLooper()
    this is NamedHandler -> this
    else -> TrackedHandler("renbeza-thread", this, threadNaming, false)
}

/**
 * Creates and starts a new daemon [HandlerThread].
 */
fun createHandlerThread(name: String, priority: Int): HandlerThread = newHandlerThread(name, priority)

/**
 * Runs [this], returning null if it throws.
 */
fun Runnable.runSafely(): Unit? = try {
    // Any Throwable is swallowed, Errors included; a null result is the only sign of failure.
    run()
} catch (e: Throwable) {
    null
}

/**
 * Creates and starts a new daemon [HandlerThread] that is [Closeable].
 */
fun newHandlerThread(name: String, priority: Int): HandlerThread = run {

    // This class is local, so callers only see HandlerThread and must cast to Closeable to close
    // it.
    class ClosableHandlerThread(name: String, priority: Int) : HandlerThread(name, priority), Closeable {

        /**
         * The log is read on each access, so closing works even when no session exists.
         */
        val threadLog: Log2? get() = ClientHolder.session?.log

        override fun close() {
            threadLog?.d("Handler thread closed: %s", this)
            try {
                quit()
            } catch (e: Exception) {
                threadLog?.e(e, "Handler thread close raised exception: %s", this)
            }
        }

        override fun toString() = describeWithArgs(this, arrayOf(name, id, !isAlive))
    }

    ClosableHandlerThread(name, priority).apply {
        // Daemon must be set before start(), or Thread throws.
        isDaemon = true
        start()
    }
}
