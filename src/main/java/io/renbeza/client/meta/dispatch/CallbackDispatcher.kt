package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.logging2.Log2

/**
 * Runs the client's callbacks on their handlers. While a callback runs, the thread keeps its call
 * id, kind and reason (see [currentCallback]), and an exception the callback threw is parked here
 * ([storeException]) until its exec record is written, then reported by [raiseSuppressed].
 */
internal object CallbackDispatcher {

    /** One callback in progress on a thread: its call id, kind (5 for discovery) and reason flags. */
    class Frame(val callId: Int, val kind: Int, val reason: Int, val handler: Handler?)

    private class ThreadState {
        val stack = ArrayList<Frame>()
        var exception: Pair<Throwable, Boolean>? = null
    }

    private val state = object : ThreadLocal<ThreadState>() {
        override fun initialValue() = ThreadState()
    }

    val instance: CallbackDispatcher get() = this

    /** The current client, or null before one is created. */
    val client: ClientImpl? get() = ClientRegistry.getSession()

    val log: Log2? get() = client?.log
    val logger: Log2? get() = log

    val environment: IntegratorEnvironment? get() = client?.clientOptions?.integrator?.environment

    /** True while an activity of the client's app is resumed. */
    val isClientResumed: Boolean get() = client?.clientManager?.resumed ?: false
    val isResumed: Boolean get() = isClientResumed
    fun isClientResumed(dispatcher: CallbackDispatcher): Boolean = dispatcher.isClientResumed

    // ----------------------------------------------------------------------------------
    // The callback in progress
    // ----------------------------------------------------------------------------------

    fun callStack(): List<Frame> = state.get()!!.stack

    /** The call id of the innermost callback on [stack], or [default] when none runs. */
    fun callIdOf(stack: List<Frame>, default: Int?): Int? = stack.lastOrNull()?.callId ?: default

    /** The (kind, reason) of the innermost callback running on this thread. */
    fun currentCallback(): Pair<Int, Int>? = callStack().lastOrNull()?.let { it.kind to it.reason }

    val callbackId: Int? get() = callIdOf(callStack(), null)

    /** Returns the id to run a callback under: [id] when given, else [default]. */
    fun storeCallbackId(id: Int?, default: Int?): Int? = id ?: default

    /** The handler of the callback running on this thread, else one on this thread's looper. */
    fun currentHandler(): Handler? = callStack().lastOrNull()?.handler
        ?: Looper.myLooper()?.let { looper -> client?.clientOptions?.handler?.takeIf { it.looper == looper } }

    val handler: Handler? get() = currentHandler()

    /** True when [handler] runs on this thread. */
    fun isCallbackHandler(handler: Handler?): Boolean = handler != null && handler.looper == Looper.myLooper()
    fun isOnDispatchThread(handler: Handler?): Boolean = isCallbackHandler(handler)

    // ----------------------------------------------------------------------------------
    // Running callbacks
    // ----------------------------------------------------------------------------------

    /**
     * Runs [task] on [handler] as callback [kind] with [reason]; inline when [handler] runs on this
     * thread and [async] is false. Returns false when the handler refused the task.
     */
    fun post(handler: Handler, kind: Int, request: RequestImpl?, reason: Int, async: Boolean, task: () -> Unit): Boolean {
        val run = Runnable { runAs(kind, kind, reason, handler, task) }
        return if (!async && handler.looper == Looper.myLooper()) {
            run.run(); true
        } else handler.post(run)
    }

    /** Runs [block] as the callback of [request] on this thread, reporting what it throws. */
    fun dispatch(request: RequestImpl?, block: () -> Unit) {
        val callId = callbackId ?: 0
        runAs(callId, callId, 0, currentHandler(), block)
    }

    private fun runAs(callId: Int, kind: Int, reason: Int, handler: Handler?, task: () -> Unit) {
        val stack = callStack() as ArrayList<Frame>
        stack.add(Frame(callId, kind, reason, handler))
        try {
            task()
        } catch (e: Throwable) {
            storeException(e to false)
        } finally {
            stack.removeAt(stack.size - 1)
            val (error, fatal) = takeException()
            raiseSuppressed(callId, error, fatal)
        }
    }

    // ----------------------------------------------------------------------------------
    // Exceptions thrown by callbacks
    // ----------------------------------------------------------------------------------

    var exception: Pair<Throwable, Boolean>?
        get() = state.get()!!.exception
        set(value) {
            val current = state.get()!!
            // the first exception wins; later ones are added to it as suppressed
            val first = current.exception
            if (first != null && value != null && first.first !== value.first) first.first.addSuppressed(value.first)
            else current.exception = value
        }

    @JvmName("setExceptionPair")
    fun setException(exception: Pair<Throwable, Boolean>) { this.exception = exception }
    fun setException(dispatcher: CallbackDispatcher, exception: Pair<Throwable, Boolean>) = dispatcher.setException(exception)
    fun storeException(exception: Pair<Throwable, Boolean>) = setException(exception)

    /** Takes the parked exception (and whether it must be rethrown), leaving none. */
    fun takeException(): Pair<Throwable?, Boolean> {
        val current = state.get()!!
        val taken = current.exception
        current.exception = null
        return (taken?.first to (taken?.second ?: false))
    }

    /** Logs an exception thrown by callback [callId]; rethrows it when [rethrow] is set. */
    fun raiseSuppressed(callId: Int?, throwable: Throwable?, rethrow: Boolean) {
        if (throwable == null) return
        if (rethrow) throw throwable
        log?.log(Log.ERROR, throwable, "Suppressed %s callback exception: %s", CallbackNameLookup.nameOf(callId, true), throwable)
    }

    fun raiseSuppressed(dispatcher: CallbackDispatcher, callId: Int?, throwable: Throwable?, rethrow: Boolean) =
        dispatcher.raiseSuppressed(callId, throwable, rethrow)

    // ----------------------------------------------------------------------------------
    // Failures raised by delegates
    // ----------------------------------------------------------------------------------

    /**
     * Raises [reason] from [source] as an invalid-usage failure (310) with [detailedCode]: a
     * [Failure] or [FailureException] as it is, a [Throwable] as its error, anything else as the
     * message. [ctor] tells that the delegate was still being set up.
     */
    fun reportFailure(source: Any, reason: Any?, ctor: Boolean, detailedCode: Int = 0): Nothing {
        val detail = detailedCode.takeIf { it != 0 }
        when (reason) {
            is FailureException -> throw reason
            is Failure -> throw FailureException(null, reason)
            is Throwable -> throw FailureException(null, FailureImpl(code = 310, detailedCode = detail,
                message = "$source: ${reason.message}", error = reason))
            else -> throw FailureException(null, FailureImpl(code = 310, detailedCode = detail,
                message = if (ctor) "$source: $reason" else reason.toString()))
        }
    }
}
