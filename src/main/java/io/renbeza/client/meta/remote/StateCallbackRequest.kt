/*
 * Runs one action through ActionReceiver and relays its single state or its error to a wrapped
 * StateCallback, using that callback's cached and initial states to fill in for a backgrounded
 * error or a null state.
 */
package io.renbeza.client.meta.remote

import android.content.Context
import io.renbeza.client.meta.logging2.Loggable

/**
 * The process lambda supplies the action, the flag true and typeS as the single expected result
 * type.
 */
@PublishedApi
internal class StateCallbackRequest<S>(
    context: Context,
    action: Action2,
    handlerOrLooper: Any? = null,
    forTunnel: Boolean = false,
    logProvider: Loggable? = null,
    val callback: StateCallback<S>,
    typeS: Class<S>
) : ActionReceiver(
    context,
    handlerOrLooper,
    forTunnel,
    processInfo = action.processInfo,
    logProvider = logProvider,
    process = {
        Triple(
            action,
            true,
            arrayOf<Class<out Any>>(typeS)
        )
    }
), StateCallback<S> {

    override fun onError(scope: Any, error: ActionException) {
        // when backgrounded, answer with the callback's cached state if it has one
        (if (error.isBackgrounded) callback.cachedState else null).let {
            // Without a cached state, any handler pending for this callback in Dispatcher takes
            // the error; because onError returns Unit, super.onError runs only when none is
            // pending.
            if (it != null) invoke(it)
            else Dispatcher.takePending(callback)?.onError(scope, error) ?: super.onError(scope, error)
        }
    }

    @Once
    override fun invoke(state: S?) {
        // A null state becomes the callback's initialState, e.g. timeoutError when the callback is
        // a SingleContinuationResumer.
        callback.invoke(state ?: callback.initialState)
    }
}
