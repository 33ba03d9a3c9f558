package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import io.renbeza.client.meta.logging2.Log2

/**
 * Runs an action once after a delay on the main looper, with at most one pending run per key: a
 * key that is already pending is not queued again and its pending run is returned. Null when the
 * run could not be queued.
 */
internal object Throttle {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private val pending = HashMap<String, Runnable>()

    fun schedule(delayMillis: Long, log: Log2?, key: String, action: () -> Unit): Runnable? {
        synchronized(pending) {
            pending[key]?.let { return it }
            val task = Runnable {
                synchronized(pending) { pending.remove(key) }
                action()
            }
            if (!handler.postDelayed(task, delayMillis)) {
                log?.record(5, "Could not schedule %s", key)
                return null
            }
            pending[key] = task
            return task
        }
    }
}
