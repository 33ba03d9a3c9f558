package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import io.renbeza.client.meta.util.Disposable
import java.io.Closeable
import java.util.concurrent.Executor

/**
 * [Handler] creation.
 */
object NamedHandlerFactory {

    /**
     * Wrap a given handler and return it.
     *
     * @param name the name of the handler
     * @param handler the handler to wrap
     */
    fun createHandler(
        name: String,
        handler: Handler? = null,  //Main looper if null
        threadNaming: Boolean,
        close: Boolean
    ): Handler = TrackedHandler(name, handler ?: Handler(Looper.getMainLooper()), threadNaming, close)

    /**
     * Wraps a looper rather than a handler; a null looper means the main looper.
     */
    fun createLooperHandler(
        name: String,
        looper: Looper? = null,
        threadNaming: Boolean,
        close: Boolean
    ): Handler = TrackedHandler(name, looper ?: Looper.getMainLooper(), threadNaming, close)

    /**
     * Runs messages on the given executor instead of a looper thread.
     */
    fun createExecutorHandler(
        name: String,
        executor: Executor,
        threadNaming: Boolean,
        close: Boolean
    ): Handler = ExecutorLooperHandler(name, executor, threadNaming, close)

    /**
     * Null is never alive; Disposable handlers answer by their disposed flag, others by whether
     * their looper thread is still running.
     */
    fun isAlive(handler: Handler?): Boolean {
        if (handler == null) {
            return false
        }
        return if (handler is Disposable) {
            return handler.disposed != true
        } else {
            return handler.looper.thread.isAlive
        }
    }

    /**
     * Starts a new handler thread per call at the given priority, normal by default.
     */
    fun createThreadHandler(
        name: String,
        threadNaming: Boolean,
        priority: Int = Thread.NORM_PRIORITY,
    ): Handler = ThreadHandler(name, threadNaming, priority)

    /**
     * If [handler] is an instance of [Closeable], attempt to close the handler and return true if
     * the handler was alive at the time of closing.
     *
     * @return true if handler was alive, otherwise false; null if not a closeable or null
     */
    fun closeHandler(handler: Handler?): Boolean? {
        if (handler is Closeable) {
            var result = false
            // Only a live handler is closed, so closing twice returns false the second time
            // instead of closing again.
            if (isAlive(handler)) {
                handler.close()
                result = true
            }
            return result
        } else {
            return null
        }
    }

    /**
     * Return true if provided handler is currently idling and false otherwise.
     */
    fun isIdleHandler(handler: Handler): Boolean {
        // Handlers that are not a NamedHandler are always reported idle.
        return (handler as? NamedHandler)?.isIdle ?: true
    }
}
