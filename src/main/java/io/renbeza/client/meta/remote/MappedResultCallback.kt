/*
 * Wraps a result callback so results pass straight through, while errors are turned into a state
 * delivered with a null result.
 */
package io.renbeza.client.meta.remote

import unnamed.MetaErrors
import unnamed.MetaStubs

internal class MappedResultCallback<R, S>(private val callback: ResultCallback<R, S>, private val exceptionState: (ActionException) -> S?)
    : ResultCallback<R, S>, ErrorHandler {

    override val initialState: S? = callback.initialState

    override val cachedState: S? = MetaStubs.getDefaultValue(this)

    override fun invoke(result: R?, state: S?) = callback.invoke(result, state)

    /**
     * Tries in order: the cached state for a backgrounded error, then the state exceptionState
     * maps the error to; only when both are null does MetaErrors get the error.
     */
    override fun onError(scope: Any, ae: ActionException) {
        ae.takeIf { it.isBackgrounded }
                ?.let { cachedState }
                ?.let { invoke(null, it) }
                ?: let { exceptionState(ae)?.let { invoke(null, it) } }
                ?: MetaErrors[this, scope, ae]
    }

    override fun toString(): String = callback.toString()

}
