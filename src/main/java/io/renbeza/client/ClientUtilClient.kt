/*
 * Picks the handler for requests, client events and failures from ClientOptions: an explicit
 * handler first, then the options object itself, then an adaptation of one of the other two kinds.
 * The private resolvers call one another only with fallback off, so a lookup goes at most one
 * level deep. The file also converts byte or char arrays to an IntArray while wiping buffers, and
 * routes an action to the transaction or config manager.
 */
@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import io.renbeza.client.config.ConfigAction
import io.renbeza.client.meta.util.Hex2
import io.renbeza.client.transaction.TransactionAction
import java.nio.CharBuffer
import java.nio.charset.Charset
import io.renbeza.client.meta.util.fillRandom

/**
 * The caller defaults to the options, so the options are never returned as their own handler.
 */
fun ClientOptions.requestHandler(caller: Any? = this): RequestHandler? =
        resolveRequestHandler(caller, true)

private fun Any?.asFailureHandler(): FailureHandler? =
        if (this is FailureHandlerOnFailure) failureHandlerOf(this) else null

/**
 * Order: the explicit requestHandler, then the options themselves, then, with fallback, the
 * failure handler and the client handler, each resolved without fallback.
 */
private fun ClientOptions.resolveRequestHandler(caller: Any?, fallback: Boolean): RequestHandler? =

        requestHandler.nonSelfHandler(caller) ?:
                asRequestHandler(caller, this) ?:
                if (fallback) asRequestHandler(caller, resolveFailureHandler(false)) ?:
                        asRequestHandler(caller, resolveClientHandler(false)) else null

// A handler is never handed back to the caller it belongs to.
private fun RequestHandler?.nonSelfHandler(caller: Any?) =
        this.takeUnless { it === caller }

/**
 * A RequestHandler is used as is. Any mix of the three single-callback interfaces is combined, and
 * a missing options callback becomes a no-op. An object with none of them gives null.
 */
private fun asRequestHandler(caller: Any?, target: Any?): RequestHandler? =

        ((target as? RequestHandler) ?:

                (target as? RequestHandlerOnRequest).let { onRequest ->
                        (target as? RequestHandlerOnAbort).let { onAbort ->
                                (target as? RequestHandlerOnRequestOptions).let { onRequestOptions ->

                                        if (onRequest != null || onAbort != null || onRequestOptions != null)
                                                requestHandlerOf(onRequest, onAbort, onRequestOptions ?: RequestHandlerOnRequestOptions { _, _ -> })
                                        else null
                                }
                        }
                })
                .nonSelfHandler(caller)

/**
 * Only a request still in CREATED state is processed.
 */
fun Client.call(action : Action<*>, requestCode: Long? = null) : Boolean =
    requestFor(action, requestCode) { request -> if (request.state == RequestState.CREATED) request.process() }

/**
 * With fallback, the other handlers count only if they already are a ClientHandler; nothing is
 * adapted here.
 */
private fun ClientOptions.resolveClientHandler(fallback: Boolean): ClientHandler? =

        clientHandler
                ?: (this as? ClientHandler)
                ?: if (fallback) (
                        resolveRequestHandler(this, false) as? ClientHandler ?:
                        resolveFailureHandler(false) as? ClientHandler
                ) else null

/**
 * The options object and the fallbacks count only if they implement FailureHandlerOnFailure.
 */
private fun ClientOptions.resolveFailureHandler(fallback: Boolean): FailureHandler? =

    failureHandler
        ?: asFailureHandler()
        ?: if (fallback) resolveRequestHandler(this, false).asFailureHandler() ?: resolveClientHandler(false).asFailureHandler()
        else null

/**
 * A null onConnect becomes a no-op.
 */
fun clientHandlerOf(onConnect: (Client.(capabilities: Capabilities?, failure: Failure?) -> Unit)?) =
        ClientHandler.of(onConnect ?: { _, _ -> })

fun newConnectCapabilitiesHandler(onConnect: (Client.(capabilities: Capabilities?, failure: Failure?) -> Unit)?,
                                  onCapabilities: (Client.(capabilities: Capabilities) -> Unit)?) =
        ClientHandler.of(onConnect ?: { _, _ -> }, onCapabilities)

fun ClientOptions.clientHandler(): ClientHandler? =
        resolveClientHandler(true)

fun ClientOptions.clientHandlerFor(): ClientHandler? =
        clientHandler()

fun ((Client.(capabilities: Capabilities?, failure: Failure?) -> Unit)?).clientHandlerFor(): ClientHandler? =
        clientHandlerOf(this)

fun ClientOptions.failureHandlerFor(): FailureHandler? =
        resolveFailureHandler(true)

/**
 * Bytes are sign-extended, so 0x7F gives 127 and 0xFF gives -1. With clobber set, the input is
 * overwritten after it has been copied.
 */
fun fromByteArray(array: ByteArray, clobber: Boolean = false): IntArray {
    val i = IntArray(array.size)
    var pos = 0
    for (byte in array) i[pos++] = byte.toInt()

    if (clobber) fillRandom(array)
    return i
}

/**
 * The chars are encoded as UTF-8 first, so 'é' yields two ints, -61 and -87.
 */
fun fromCharArray(array: CharArray, clobber: Boolean = false): IntArray {
    val charBuffer = CharBuffer.wrap(array)
    val byteBuffer = Charset.forName("UTF-8").encode(charBuffer)

    val bytes = ByteArray(byteBuffer.remaining())
    byteBuffer.get(bytes)

    // Because wrap shares the caller's array, the input chars are overwritten whatever clobber
    // says; clobber governs only the copied bytes.
    fillRandom(charBuffer.array())
    fillRandom(byteBuffer.array())

    return fromByteArray(bytes, clobber)
}

fun noop() = Unit

// Connects, reports the outcome and drops the connection again if it was not open before.
fun Client.connectWithCallback(callback: CallerCallback<Capabilities>) {
    val manager = clientManager
    // The state is read before connecting, so only a connection opened by this call is closed
    // afterwards.
    val wasConnected = manager.connected
    manager.connect { capabilities, failure ->
        try {
            callback(capabilities, failure)
        } finally {
            // This sits in finally, so it runs even when the callback throws.
            if ( ! wasConnected && manager.connected) manager.disconnect("pos ping")
        }
    }
}

/**
 * TransactionAction is checked first. Any other kind of action throws IllegalArgumentException.
 */
fun Client.requestFor(action: Action<*>, requestCode: Long? = null, callback: RequestHandlerOnRequest) =
        when (action) {
            is TransactionAction<*> -> transactionManager.requestFor(action, requestCode, callback)
            is ConfigAction<*> -> configManager.requestFor(action, requestCode, callback)
            else -> throw IllegalArgumentException("!$action")
        }
