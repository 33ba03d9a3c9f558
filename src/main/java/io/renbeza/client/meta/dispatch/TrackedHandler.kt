package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.describeWithArgs
import java.io.Closeable

/**
 * Handler that delegates to the looper of another handler. This handler type also maintains a thread
 * reference for easier dispatching to a known thread.
 *
 * @param name          a unique name for this handler
 * @param handler       the handler to use as a delegate for this handler to expose dispatching capabilities
 * @param threadNaming  whether to apply this handlers [name] to any [Thread]s that executes its [Runnable]s
 * @param close         force stop the [Looper] when [close]d, if not the main looper
 */
internal class TrackedHandler(

    override val name: String,
    handler: Handler,
    override val threadNaming: Boolean,
    close: Boolean,

    waitStats: CallbackStatsImpl?,
    execStats: CallbackStatsImpl?

) : Handler(handler.looper), NamedHandler {

    init {
        // Ensure we are not incorrectly wrapping an already tracked handler
        if (handler is TrackedHandler) {
            // Wrapping a tracked handler would layer a second name tag and lifecycle over the
            // first.
            throw IllegalArgumentException("!$handler", null).withClientTrace(ClientRegistry.getSession())
        }
    }

    private val waitStatsLazy: Lazy<CallbackStatsImpl> =
        lazy(LazyThreadSafetyMode.PUBLICATION) { waitStats ?: client.createTimer("wait") }

    private val execStatsLazy: Lazy<CallbackStatsImpl> =
        lazy(LazyThreadSafetyMode.PUBLICATION) { execStats ?: client.createTimer("exec") }

    private var delegate: Handler? = handler

    /**
     * Fixed at construction; the main looper is never quit by this handler.
     */
    private val onMainLooper: Boolean = looper == Looper.getMainLooper()

    /** Forcibly quits the looper if this handler is explicitly closed, unless this is the main looper. */
    private val closeOnQuit: Boolean = close && !onMainLooper

    private val active: Boolean = true

    override var thread: Thread? = looper.thread
        private set

    @Volatile
    private var disposing: Boolean = false

    override val waitStats: CallbackStatsImpl get() = waitStatsLazy.value

    override val execStats: CallbackStatsImpl get() = execStatsLazy.value

    override val isIdle: Boolean get() = active

    override val isClosed: Boolean get() = disposing

    fun forCurrentLooper(): TrackedHandler {
        val currentLooper = Looper.myLooper()
        // A new handler is made only when called on a different thread that has a looper;
        // otherwise this handler is returned.
        return if (currentLooper != null && currentLooper != looper)
            // closeOnQuit is passed as close, so a handler derived from one on the main looper
            // never quits its own looper.
            TrackedHandler(name, Handler(currentLooper), threadNaming, closeOnQuit, waitStats, execStats)
        else
            this
    }

    override fun tryClose(dump: Boolean): Boolean {

        // Cleanup runs only when tryClose reports success, so delegate and thread are cleared at
        // most through that path.
        return if (super.tryClose(dump)) {

            // Close the delegate, or else quit the looper, if not the main looper
            if (closeOnQuit) {
                (delegate as? Closeable)?.close() ?: looper.quit()
            }

            delegate = null
            thread = null

            // Remove pending callbacks and messages tagged with this handler's name
            this.removeCallbacksAndMessages(name)

            true

        } else {
            false
        }
    }

    override fun setDisposedFlag(flag: Boolean) {
        disposing = flag
    }

    override val isRunning: Boolean get() = looper == Looper.myLooper()

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {

        // Once disposed, nothing more is queued and the send reports failure.
        if (disposed) {
            close()
            return false
        }

        // Any obj set by the caller is replaced by the name, which setDisposed uses to remove
        // pending messages.
        msg.obj = name

        // A false result means the looper has quit, so the handler is closed.
        if (!super.sendMessageAtTime(msg, uptimeMillis)) {
            log?.log(Log.ERROR, "Handler is dead: %s", this)
            close()
            return false
        }

        return true
    }

    override fun toString(): String {
        return describeWithArgs(this, arrayOf(if (onMainLooper) MainDispatcher else null, thread?.id, active))
    }

    constructor(name: String, handler: Handler, threadNaming: Boolean, close: Boolean)
            : this(name, handler, threadNaming, close, null, null)

    /**
     * Creates a new handler with the given [name].
     *
     * @param name          a unique name for this handler
     * @param looper        the looper to create this handler for and use when dispatching runnables and messages
     * @param threadNaming  whether to apply this handlers [name] to any [Thread]s that executes its [Runnable]s
     * @param close         if the [Looper] should be closed if not on the main-thread
     */
    constructor(name: String, looper: Looper, threadNaming: Boolean, close: Boolean)
            : this(name, Handler(looper), threadNaming, close)
}
