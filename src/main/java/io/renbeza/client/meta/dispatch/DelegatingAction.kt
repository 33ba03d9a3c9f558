/*
 * Adapts an ActionDelegate to the Action, RequestHandler and Handled interfaces by forwarding each
 * callback to the delegate's matching callOn method. Lifecycle callbacks such as onRequest,
 * onFinal and onAbort are final, so subclasses cannot change their forwarding. onResult,
 * onSuccess, onCardData and onFailure stay open, and onFailure requires overrides to call super so
 * the delegate still receives failures. dispatchCallback is the path that hands produced data to
 * the delegate together with its callback.
 */
package io.renbeza.client.meta.dispatch

import android.os.Handler
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Handled
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import unnamed.HandledUtils
import io.renbeza.client.chunk

open class DelegatingAction<R>(val delegate: ActionDelegate) : Action<R>, RequestHandler, Handled {

    override val threadNaming: Boolean
        get() = HandledUtils.isHandled(this)

    /**
     * A handler is exposed only when the delegate itself is Handled; otherwise this is null.
     */
    override val handler: Handler?
        get() = delegate.let { if (it is Handled) it.handler else null }

    @Deprecated("As of 1.4.2, use RequestHandler.onFinal", ReplaceWith("onFinal"), DeprecationLevel.ERROR)
    @Suppress("DEPRECATION")
    final override fun onComplete(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
        // Kept final and still forwarding, though the ERROR deprecation level stops Kotlin callers
        // from using it.
        delegate.callOnComplete(manager, requestCode, request, produced)
    }

    @Suppress("DEPRECATION")
    open fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
        delegate.callOnCardData(request, type, cardData)
    }

    open fun onResult(request: Request, result: R?, failure: Failure?) {
        delegate.callOnResult(request, result, failure)
    }

    final override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
        delegate.callOnAbort(request, aborted, failure)
    }

    @CallSuper
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        delegate.callOnFailure(manager, request, failure)
    }

    final override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
        delegate.callOnFinal(manager, requestCode, request, produced)
    }

    final override fun onProcessing(request: Request, update: String) {
        delegate.callOnProcessing(request, update)
    }

    final override fun onRequest(request: Request) {
        delegate.callOnRequest(request)
    }

    final override fun onRequestOptions(request: Request, options: RequestOptions) {
        delegate.callOnRequestOptions(request, options)
    }

    override fun onSuccess(request: Request, result: R) {
        delegate.callOnSuccess(request, result)
    }

    fun dispatchCallback(request: Request, produced: Any?, @AnyThread callback: Action.Callback<*>) {
        // The callback must be a ResponseHandler; any other type fails here with
        // ClassCastException before anything is forwarded.
        val responseHandler = callback as ResponseHandler<*>
        // Chunked data is passed on unwrapped, together with its chunks
        val data = if (produced is ChunkedRequestList<*>) produced.items else produced
        delegate.callOnCallback(request, data, chunk(produced), responseHandler.responseTo(), callback as Action.Callback<out Any>)
    }

    override fun toString(): String {
        return delegate.toString()
    }

    /**
     * The first value is the delegate's invalid count, the second its ctorCalled count.
     */
    val callCounts: Pair<Int, Int> get() = delegate.invalid to delegate.ctorCalled

    /**
     * Falls back to the Action interface class when the delegate reports no type.
     */
    val actionType: Class<out Action<*>> get() = delegate.type ?: Action::class.java

}
