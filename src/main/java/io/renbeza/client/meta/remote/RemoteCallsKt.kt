/*
 * Provides the client side of remote calls: sending bundles over a Messenger, building a dynamic
 * proxy for a remote interface, and issuing state or result requests through that proxy.
 * createProxy installs a Holder as the proxy's invocation handler. requestState and requestResult
 * recover that Holder with proxyHandlerOf and let it build one receiver per call, with a timeout
 * that falls back to the callback's initialState. The stateCallbackOf and resultCallbackOf helpers
 * wrap callbacks so that errors arrive as states.
 */
package io.renbeza.client.meta.remote

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.util.Affiliation
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.processInfo
import java.lang.reflect.Proxy
import kotlin.PublishedApi
import unnamed.FallbackStateCallback
import unnamed.MetaErrors

fun Messenger?.send(event: Intent, log: Log2?): Messenger? =
        sendSafely(event, log)

/**
 * Catches any Throwable from the send, logs it with the intent and the messenger, and returns
 * null; an intent with null extras also yields null without sending.
 */
fun Messenger?.sendSafely(event: Intent, log: Log2?): Messenger? =
        try { send(event.extras) } catch (t: Throwable) { log?.warn(t, "__7fe99a1de3bac74ca3a8557cd4ac84a9c9769162b8b0cdacd8ee30d037acb766__%s__1b98ce22e8b882a24b047a8c7358d911__%s", event, this); null }

@Throws(RemoteException::class)
fun Messenger?.send(event: Bundle?, replyTo: Messenger? = null): Messenger? {
    val messenger = this
    return if (messenger != null && event != null) {
        val message = Message()
        // Bundle.getInt yields 0 when the key is absent, so arg2 is 0 for bundles without the
        // token entry.
        message.arg2 = event.getInt("_" + CallFacade.secondaryToken)
        message.setData(event)
        message.replyTo = replyTo
        messenger.send(message)
        // Returns the messenger on success so calls can be chained; a null receiver or bundle
        // sends nothing and returns null.
        messenger
    } else null
}


internal inline fun noOpUnit() = Unit

@DefaultAction
internal inline fun noOp() = Unit
internal fun <T> ignore(@Suppress("UNUSED_PARAMETER") value: T) {}


/**
 * Accepts either a Holder itself or a proxy whose handler is a Holder; anything else fails inside
 * getInvocationHandler or the cast and is rethrown as ActionException.
 */
@Suppress("UNCHECKED_CAST")
@PublishedApi
internal fun <T> Any?.proxyHandlerOf(): Holder<T> =
        (this as? Holder<T>)
                ?: try {
                    Proxy.getInvocationHandler(this) as Holder<T>
                } catch (t: Throwable) {
                    throw ActionException("!sender: $this", cause = t)
                }

@JvmName("stateCallbackOf")
fun <R, S> ResultCallback<R, S>.stateCallbackOf(exceptionState: (ActionException) -> S?): ResultCallback<R, S> =
        MappedResultCallback(this, exceptionState)
@JvmName("stateCallbackOf")
fun <S> StateCallback<S>.stateCallbackOf(exceptionState: (ActionException) -> S?): StateCallback<S> =
        MappedStateCallback(this, exceptionState)

/**
 * Delivers the same fixed state for every error, whatever the exception.
 */
@JvmName("resultCallbackOf")
fun <R, S> ResultCallback<R, S>.resultCallbackOf(state: S?): ResultCallback<R, S> =
        MappedResultCallback<R, S>(this) { state }
@JvmName("stateCallbackOf")
fun <S> StateCallback<S>.stateCallbackOf(state: S?): StateCallback<S> =
        MappedStateCallback(this) { state }


@Suppress("UNCHECKED_CAST")
@JvmOverloads
fun <T : Any> Context.createProxy(
        type: Class<T>,
        process: ProcessInfo,
        logProvider: Loggable? = null,
        permission: String? = null,
        exceptionHandler: ErrorHandler? = null,
        connectionError: Any? = null
): T {

    // java.lang.reflect.Proxy can only implement interfaces, so a class type is rejected here with
    // IllegalArgumentException.
    require(type.isInterface) { "!$type" }

    val scoper = exceptionHandler ?: object : ErrorHandler {
        override fun onError(scope: Any, ae: ActionException) {
            MetaErrors[this, scope, ae]
        }
    }
    val handler = Holder<T>(this, process, scoper, connectionError, logProvider, type, permission)

    val loader = type.classLoader
    // The proxy also implements ErrorHandler and ActionResolver, so calls to those methods reach
    // the same handler; it is defined in the interface's own class loader.
    val proxyController = Proxy.newProxyInstance(loader, arrayOf(type, ErrorHandler::class.java, ActionResolver::class.java), handler)

    return handler.attach(proxyController) as T

}


@JvmOverloads
fun <T : Any> Context.createModuleProxy(
        type: Class<T>,
        module: String,
        affiliation: Affiliation,
        logProvider: Loggable? = null,
        permission: String? = null,
        exceptionHandler: ErrorHandler? = null,
        connectionError: Any? = null
): T =
        createProxy(type, processInfo(module, affiliation), logProvider, permission, exceptionHandler, connectionError)


inline fun <T : Any, reified R : Any, reified S : Any> T.invokeWithResult(
        callback: ResultCallback<R, S>,
        timeout: Long? = null, handlerOrLooper: Any? = null, forTunnel: Boolean = false,
        noinline send: T.() -> Any
): Any = CallFacade.invokeTypedResult(this, R::class.java, S::class.java, callback, timeout, handlerOrLooper, forTunnel, send)

inline fun <T : Any, reified S : Any> T.invokeWithState(
        callback: StateCallback<S>,
        timeout: Long? = null, handlerOrLooper: Any? = null, forTunnel: Boolean = false,
        noinline send: T.() -> Any
): Any = CallFacade.invokeTyped(this, S::class.java, callback, timeout, handlerOrLooper, forTunnel, send)

@JvmOverloads
fun <T : Any, S : Any> T.requestState(
        type: Class<S>, callback: StateCallback<S>?,
        timeout: Long? = null, handlerOrLooper: Any? = null, forTunnel: Boolean = false,
        send: T.() -> Any?
): Any? {

    val h = proxyHandlerOf<T>()
    // A null timeout defaults to 16500 ms; on expiry the callback receives its initialState.
    val timeoutMs = timeout ?: 16500L
    // A null callback is replaced by FallbackStateCallback, so the request still has a receiver to
    // deliver to.
    return h.request(timeoutMs, send, callback ?: FallbackStateCallback()) { a, cb ->
        StateCallbackRequest(h.context, a.counterpart, handlerOrLooper, forTunnel, h.log, cb, type).also {
            it.scheduleTimeout(timeoutMs) { cb.invoke(cb.initialState) }
        }
    }

}

@JvmOverloads
fun <T, R : Any, S : Any> T.requestResult(
        typeR: Class<R>, typeS: Class<S>, callback: ResultCallback<R, S>,
        timeout: Long? = null, handlerOrLooper: Any? = null, forTunnel: Boolean = false,
        send: T.() -> Any?
): Any? {

    val h = proxyHandlerOf<T>()
    // Result requests wait longer by default, 31500 ms, and on timeout deliver a null result
    // together with initialState.
    val timeoutMs = timeout ?: 31500L
    return h.request(timeoutMs, send, callback) { a, cb ->
        ResultRequest(h.context, a.counterpart, handlerOrLooper, forTunnel, h.log, cb, typeR, typeS).also {
            it.scheduleTimeout(timeoutMs) { cb.invoke(null, cb.initialState) }
        }
    }

}
