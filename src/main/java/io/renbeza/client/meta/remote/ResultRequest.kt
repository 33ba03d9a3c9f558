/*
 * Receives the answer to one result request and forwards it to the caller's callback; its base
 * receiver gets the action along with the expected result and state classes.
 */
package io.renbeza.client.meta.remote

import android.content.Context
import io.renbeza.client.meta.logging2.Loggable
import kotlin.PublishedApi
import unnamed.MetaStubs

@PublishedApi
internal class ResultRequest<R : Any, S : Any>(
        context: Context, action: Action2, handlerOrLooper: Any? = null, forTunnel: Boolean = false, logProvider: Loggable?,
        private val callback: ResultCallback<R, S>, typeR: Class<R>, typeS: Class<S>
) : ActionReceiver(context, handlerOrLooper, forTunnel, processInfo = action.processInfo, log = logProvider, action = { Triple(action, true, arrayOf(typeR, typeS)) }),
        ResultCallback<R, S> {

    override val cachedState: S? get() = MetaStubs.getDefaultValue(this)
    override val initialState: S?  get() = MetaStubs.getFallbackValue(this)

    @CallbackEntry
    override fun invoke(result: R?, state: S?) {
        // A null state is replaced by the wrapped callback's initialState before forwarding.
        callback(result, state ?: callback.initialState)
    }

    override fun onError(scope: Any, ae: ActionException) {
        // A backgrounded error with a non-null cached state from the callback becomes a null
        // result. Otherwise the callback's listener handles the error if there is one, and the
        // base receiver handles it if not.
        callback.takeIf { ae.isBackgrounded }?.cachedState
                ?.let { invoke(null, it) }
                ?: let { asListener(callback)?.onError(scope, ae) ?: super.onError(scope, ae) }
    }

}
