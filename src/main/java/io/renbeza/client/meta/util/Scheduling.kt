package io.renbeza.client.meta.util

import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Loggable

import android.os.Handler
import android.os.Looper
import android.util.Log

private val mainHandler by lazy(LazyThreadSafetyMode.PUBLICATION) { Handler(Looper.getMainLooper()) }

/**
 * Runs the block on the main thread after the delay; false if it could not be scheduled.
 */
fun runAfter(delayMillis: Long, block: () -> Unit): Boolean = mainHandler.postDelayed(block, delayMillis)

/**
 * Runs the block later on the main thread, never inline; false if it could not be scheduled.
 */
fun runAsync(block: () -> Unit): Boolean = mainHandler.post(block)

/**
 * Runs the block, logging instead of throwing whatever it throws; null when it failed.
 */
inline fun <T> runGuarded(tag: String, block: () -> T): T? = try {
    block()
} catch (t: Throwable) {
    Log.w("renbeza-$tag", t)
    null
}

/**
 * Runs [block] on this handler after [delay] ms; what it throws is logged to [log] under [name]
 * instead of reaching the looper. Returns the posted task (for removeCallbacks), or null when the
 * handler's looper has quit.
 */
fun Handler.postDelayed(delay: Long, log: Log2? = null, name: String? = null, block: () -> Unit): Runnable? {
    val task = Runnable {
        try {
            block()
        } catch (t: Throwable) {
            log?.log(Log.ERROR, t, "%s failed: %s", name ?: "task", t)
        }
    }
    return if (postDelayed(task, delay)) task else null
}

/** [postDelayed] under the name the message bridge uses. */
fun Handler.postDelayedGuarded(delay: Long, log: Log2? = null, name: String? = null, block: () -> Unit): Runnable? =
    postDelayed(delay, log, name, block)

/** Runs [block] on this handler as soon as possible, guarded as [postDelayed]. */
fun Handler.postGuarded(log: Log2? = null, name: String? = null, block: () -> Unit): Runnable? =
    postDelayed(0L, log, name, block)

/**
 * Runs [block] on this thread, logging to this object's log what it throws instead of throwing;
 * null when it failed.
 */
inline fun <T> Loggable.guardSwallowed(tag: String, block: () -> T): T? = try {
    block()
} catch (t: Throwable) {
    log.log(Log.ERROR, t, "%s: %s", tag, t)
    null
}

/**
 * Whether this looper has quit, so it runs no more messages; a missing looper counts as quit.
 */
val Looper?.isQuit: Boolean
    get() = this == null || (this != Looper.getMainLooper() && !thread.isAlive)

/**
 * Runs [block] with this thread named after [name] and [id], then restores the old name.
 */
object ThreadNaming {
    @JvmStatic fun run(id: String, name: String, block: () -> Unit) {
        val thread = Thread.currentThread()
        val old = thread.name
        thread.name = "$name[$id]"
        try {
            block()
        } finally {
            thread.name = old
        }
    }
}

/** [ThreadNaming.run] under the name the callback executions use. */
fun runNamed(id: String, name: String, block: () -> Unit) = ThreadNaming.run(id, name, block)

