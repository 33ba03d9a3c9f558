/*
 * Runs messages on its own HandlerThread, whose name becomes the handler's name, and ties that
 * thread's life to the handler's disposal. tryClose first asks the NamedHandler default to close.
 * Only if that succeeds does it quit the thread, drop its reference and clear everything queued.
 * Sending a message to a disposed or dead handler closes it and reports failure instead of
 * queueing the message.
 */
package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import io.renbeza.client.meta.util.describeWithArgs

internal open class ThreadHandler private constructor(
        handlerThread: HandlerThread,
        override val threadNaming: Boolean)
    : Handler(handlerThread.looper), NamedHandler {

    /**
     * Builds the HandlerThread from the name and priority, normal by default, and hands it to the
     * private constructor.
     */
    constructor(
            name: String,
            threadNaming: Boolean,
            priority: Int = Thread.NORM_PRIORITY)
        : this(newHandlerThread(name, priority), threadNaming)

    /**
     * Set to null by tryClose after the thread is quit.
     */
    var handlerThread: HandlerThread? = handlerThread
        private set

    final override val name: String = handlerThread.name

    private val enabled = true

    /**
     * active is written by setDisposedFlag and read as isClosed. It is volatile so a value set on
     * one thread is seen by the others.
     */
    @Volatile
    private var active: Boolean = false

    override val waitStats by lazy(LazyThreadSafetyMode.PUBLICATION) { client.createTimer("wait") }

    override val execStats by lazy(LazyThreadSafetyMode.PUBLICATION) { client.createTimer("exec") }

    /**
     * True only when the handler is not disposed and the caller's looper is this handler thread's
     * looper.
     */
    override val isRunning: Boolean get() = !disposed && handlerThread?.looper == Looper.myLooper()

    override val thread: Thread? get() = handlerThread

    override fun tryClose(dump: Boolean): Boolean {
        // Once disposed, quit the thread and drop all pending messages.
        if (super<NamedHandler>.tryClose(dump)) {
            try {
                handlerThread?.quit()
                handlerThread = null
                // Passing null removes every pending callback and message, whatever its token.
                removeCallbacksAndMessages(null)
            } catch (e: Exception) {
                // A failure during quitting or clearing is only logged. true is still returned
                // because the base close already succeeded.
                log?.log(Log.ERROR, e, "Handler close raised exception: %s", this)
            }
            return true
        }
        return false
    }

    final override fun setDisposedFlag(value: Boolean) {
        active = value
    }

    final override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        // A disposed handler closes itself and drops the message. If the looper refuses the
        // message, for example because its thread has quit, the handler is logged as dead and
        // closed. Both cases return false.
        if (disposed) {
            close()
            return false
        } else if (!super.sendMessageAtTime(msg, uptimeMillis)) {
            log?.log(Log.ERROR, "Handler is dead: %s", this)
            close()
            return false
        }
        return true
    }

    override val isIdle: Boolean get() = enabled

    final override val isClosed: Boolean get() = active

    final override fun toString(): String {
        return describeWithArgs(this, arrayOf(handlerThread?.id, isIdle))
    }
}
