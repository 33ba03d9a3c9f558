package io.renbeza.client.meta.dispatch

import androidx.annotation.CallSuper
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Tier
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Abstract class to simplify implementing an action. It holds a lock and a
 * condition which can be used to await a result.
 */
abstract class SignalingAction<R> : Action<R> {

    /** The lock held in case background thread wants to await a result. */
    internal val lock: ReentrantLock = ReentrantLock()

    /** The condition used in case background thread wants to await a result. */
    internal val cond: Condition = lock.newCondition()

    /** Indicates if a failure was received. */
    internal var didFail: Boolean = false

    // utility methods

    /**
     * Fails the specified [request] through this callback with [code] and
     * [reason], with [origin] defaulting to [Tier.REMOTE]. Returns the result
     * of the callback's failure handling.
     */
    fun Action.Callback<*>.fail(request: Request, code: Int, reason: Any, origin: Tier = Tier.REMOTE): Boolean {
        return (this as ResponseHandler<*>).fail(request, code, null, reason, origin)
    }

    /**
     * Fails the specified [request] through this callback with the given
     * [failure]. Returns the result of the callback's failure handling.
     */
    fun Action.Callback<*>.fail(request: Request, failure: Failure): Boolean {
        return (this as ResponseHandler<*>).respond(request, failure = FailureImpl.from(failure))
    }

    /**
     * Subclasses that override this must call super, or a thread waiting on the condition is never
     * woken.
     */
    @CallSuper
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // notify only a background waiting thread
        lock.withLock {
            didFail = true
            cond.signal()
        }
    }

}
