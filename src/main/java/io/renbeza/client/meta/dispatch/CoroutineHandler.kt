/*
 * Hands the Runnable of each incoming message to a coroutine dispatcher in a stored context
 * instead of running it on the looper. Once tryClose clears both, every message, like one without
 * a callback, leads to close().
 */
package io.renbeza.client.meta.dispatch

import android.os.Looper
import android.os.Message
import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

internal class CoroutineHandler(
    context: CoroutineContext,
    dispatcher: CoroutineDispatcher,
    name: String,
    threadNaming: Boolean
) : ThreadHandler(name, threadNaming) {

    /**
     * Context the message callbacks are dispatched in, cleared once disposed.
     */
    var context: CoroutineContext? = context

    /**
     * Dispatcher the message callbacks are dispatched with, cleared once disposed.
     */
    var dispatcher: CoroutineDispatcher? = dispatcher

    /**
     * The fields are cleared only when the parent close succeeds, so a failed attempt leaves
     * dispatching intact.
     */
    override fun tryClose(dump: Boolean): Boolean {
        if (super.tryClose(dump)) {
            context = null
            dispatcher = null
            return true
        }
        return false
    }

    override fun dispatchMessage(message: Message) {
        val callback = message.callback
        if (callback != null) {
            // Local copies keep the null check and the dispatch on the same values, even if
            // tryClose clears the fields meanwhile.
            val context = this.context
            val dispatcher = this.dispatcher
            if (context != null && dispatcher != null) {
                try {
                    dispatcher.dispatch(context, callback)
                    return
                } catch (e: Exception) {
                    log?.log(Log.ERROR, e, "Coroutine handler dispatch exception: %s", this)
                    // A failed dispatch still runs the callback inline, swallowing its errors.
                    callback.runSafely()
                    return
                }
            }
        }
        close()
    }

    override val isRunning: Boolean
        get() = !disposed && looper != Looper.myLooper()

    override val isIdle: Boolean
        get() = false

}
