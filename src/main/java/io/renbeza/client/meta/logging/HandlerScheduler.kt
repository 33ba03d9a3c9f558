package io.renbeza.client.meta.logging

import android.os.Handler

/**
 * Ten minutes: 10 * 60 * 1000 = 600000 ms.
 */
internal const val OFFLOAD_INTERVAL_MS = 10L * 60 * 1000
internal const val DEFAULT_CHUNK_SIZE = 200
internal const val PROGRESS_FILE_NAME = "progress"

internal fun schedule(handler: Handler, delay: Long, handle: (Runnable) -> Boolean) = scheduleRepeating(handler, delay, handle)

/**
 * Runs [handle] on [handler] after a minute and then every [repeat] ms for as long as it returns true.
 */
internal fun scheduleRepeating(handler: Handler, repeat: Long, handle: (Runnable) -> Boolean) = handler.apply {
    // The first run always waits one minute, whatever the repeat interval.
    val startDelay = 60_000L

    this.postDelayed(object : Runnable {
        override fun run() {
            if (handle(this)) {
                // Re-schedule only if callback returned true.
                handler.postDelayed(this, repeat)
            }
        }
    }, startDelay)
}
