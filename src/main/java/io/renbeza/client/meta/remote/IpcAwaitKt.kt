/*
 * Suspends the calling coroutine until a typed remote call answers, turning CallFacade's callback
 * style into a return value. Each function builds a resumer around the continuation, wraps it with
 * ipcError through callbackWithFallback, and passes it to CallFacade with send, the timeout and
 * the handler or looper; backgroundedError defaults to ipcError.
 */
package io.renbeza.client.meta.remote

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * R and S are reified so that their Class objects can be passed to CallFacade; send is noinline
 * because it is handed on as a value.
 */
internal suspend inline fun <T : Any, reified R : Any, reified S : Any> T.awaitPair(
    ipcError: S,
    timeoutError: S,
    backgroundedError: S = ipcError,
    timeout: Long? = null,
    handlerOrLooper: Any? = null,
    forTunnel: Boolean = false,
    noinline send: (T) -> Any?
): Pair<R?, S?> = suspendCancellableCoroutine { continuation ->
    CallFacade.invokeTypedResult(
        this,
        R::class.java,
        S::class.java,
        CallFacade.callbackWithFallback(
            ContinuationResumer(timeoutError, backgroundedError, continuation, CallFacade.createGeneric(this)),
            ipcError
        ), timeout, handlerOrLooper, forTunnel, send
    )
}

internal suspend inline fun <T : Any, reified S : Any> T.awaitValue(
    ipcError: S,
    timeoutError: S,
    backgroundedError: S = ipcError,
    timeout: Long? = null,
    handlerOrLooper: Any? = null,
    forTunnel: Boolean = false,
    noinline send: (T) -> Any?
): S? = suspendCancellableCoroutine { continuation ->
    CallFacade.invokeTyped(
        this,
        S::class.java,
        CallFacade.callbackWithFallback(
            SingleContinuationResumer(timeoutError, backgroundedError, continuation, CallFacade.createGeneric(this)),
            ipcError
        ), timeout, handlerOrLooper, forTunnel, send
    )
}
