package io.renbeza.client.meta.util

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
