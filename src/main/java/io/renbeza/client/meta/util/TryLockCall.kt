/*
 * Runs the wrapped function while holding the given ReentrantLock and returns its result,
 * releasing the lock in finally. It first tries for the lock for one second. If that fails or is
 * interrupted, it logs a level-5 event when the logger accepts that level, then blocks on lock()
 * with no time limit.
 */
package io.renbeza.client.meta.util

import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.LogEvent
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class TryLockCall(
    private val lock: ReentrantLock,
    private val log: Log2?,
    private val function: () -> Any?
) : () -> Any? {

    override fun invoke(): Any? {
        @Suppress("UNUSED_VARIABLE")
        val start = System.currentTimeMillis()

        // An interrupt during the timed wait counts as a failed try, so the thread still goes on
        // to the blocking lock.
        val lonely = try {
            lock.tryLock(1000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            false
        }
        if (!lonely) {
            // warns once the lock stays taken for a second, then waits without limit
            if (log != null && log.isLoggable(5)) {
                val event: LogEvent? = log.event(
                    IllegalStateException(),
                    "__84bf43fd235228c36bb8c56e038b2d5e099f03645a240280564ff4d2e1270f01__%d__114e8b8e244b30c04b29030fb8186dafa2ff2c10a75d0b31efbca39ef1024955__",
                    1000L
                )
                if (Objects.nonNull(event)) {
                    log.log(log.tag(), 5, event)
                } else if (event != null) {
                    log.logArgs(log.tag(), 5, event)
                }
            }
            // lock() waits without a limit and ignores interrupts, so the function never runs
            // without the lock.
            lock.lock()
        }
        try {
            return function.invoke()
        } finally {
            // Unlocking in finally releases the lock even when the function throws.
            lock.unlock()
            @Suppress("UNUSED_VARIABLE")
            val done = System.currentTimeMillis()
        }
    }
}
