/*
 * Wraps a state callback so states pass straight through and errors are mapped to a state; unlike
 * the result wrapper, it reuses the wrapped callback's own cachedState.
 */
package io.renbeza.client.meta.remote

import unnamed.MetaErrors

internal class MappedStateCallback<S>(private val callback: StateCallback<S>, private val exceptionState: (ActionException) -> S?)
    : StateCallback<S>, ErrorHandler {

    override val initialState: S? = callback.initialState

    override val cachedState: S? = callback.cachedState

    override fun invoke(state: S?) = callback.invoke(state)

    /**
     * A completed invoke yields Unit, which ends the chain, so exceptionState is consulted only
     * when no cached state was delivered.
     */
    override fun onError(scope: Any, ae: ActionException) {
        ae.takeIf { it.isBackgrounded }
                ?.let { cachedState }
                ?.let { invoke(it) }
                ?: let { exceptionState(ae)?.let { invoke(it) } }
                ?: MetaErrors[this, scope, ae]
    }

    override fun toString(): String = callback.toString()

}
