/*
 * Adapts a thread handler so that each posted Runnable runs on an Executor instead of a looper.
 * dispatchMessage hands the message's callback to the executor and logs and drops plain messages
 * that have no callback. A task the executor rejects is run in place, and the handler then closes
 * itself. tryClose clears the executor and, when closeOnDispose is set, shuts a wrapped
 * ExecutorService down.
 */
package io.renbeza.client.meta.dispatch

import android.os.Looper
import android.os.Message
import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor

internal class ExecutorLooperHandler(name: String, executor: Executor, threadNaming: Boolean, private val closeOnDispose: Boolean) : ThreadHandler(name, threadNaming) {

    private var executor: Executor? = executor

    /**
     * This is null when the executor is not an ExecutorService, or after tryClose has cleared it.
     */
    val executorService: ExecutorService?
        get() = executor as? ExecutorService

    // a pool capped at one thread runs its tasks one after another
    private val singleThreaded: Boolean = (executorService as? ThreadPoolExecutor)?.maximumPoolSize == 1

    override val disposed: Boolean
        get() = super.disposed || executorService?.isShutdown == true

    override fun dispatchMessage(msg: Message) {
        val callback = msg.callback
        if (callback == null) {
            log?.log(Log.ERROR, "Executor handler can only dispatch runnables, not messages: %s -> %s", msg, this)
            return
        }

        val executor = executor
        if (executor != null) {
            try {
                executor.execute(callback)
                return
            } catch (e: RejectedExecutionException) {
                log?.log(Log.ERROR, e, "Executor handler dispatch exception: %s", this)
                // After a rejection, the callback runs on the dispatching thread, and control
                // falls through to close.
                callback.runSafely()
            }
        }

        // This is reached when the executor was already cleared or rejected the task, so no later
        // message reaches an executor.
        close()
    }

    override val isIdle: Boolean get() = singleThreaded
    override val isRunning: Boolean get() = !disposed && looper != Looper.myLooper()

    override fun tryClose(dump: Boolean): Boolean {
        if (super.tryClose(dump)) {
            // The executor reference is cleared only after a successful super.tryClose. After
            // that, dispatchMessage goes straight to close.
            if (closeOnDispose) executorService?.shutdownNow()
            executor = null
            return true
        } else {
            return false
        }
    }

}
