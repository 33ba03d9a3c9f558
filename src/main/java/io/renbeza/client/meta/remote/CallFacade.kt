/*
 * Exposes the package's remote-call functions as static entry points for both Java and Kotlin
 * callers. Each method forwards its arguments unchanged to a package-level function or to
 * MethodRoutes, adding only defaults. Channels and service proxies can be requested either with a
 * ProcessInfo or with a module and affiliation pair. resolveService turns that pair into a
 * ProcessInfo first, while createHandle passes it to a separate channel builder. The invoke
 * methods share one timeout default, read from MethodRoutes.enabled on each call, and the token
 * and routing queries return MethodRoutes' fixed values.
 */
package io.renbeza.client.meta.remote

import android.content.Context
import androidx.annotation.AnyThread
import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.util.Affiliation
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.processInfo
import java.lang.reflect.Method

/** Facade for the remote call functions. */
object CallFacade {

    @JvmField val RETRY_DELAY_MS: Long = 16500

    /**
     * This is the default timeout for the invoke methods whenever MethodRoutes.enabled is true;
     * that flag is fixed to true, so every omitted timeoutMs becomes 31500.
     */
    @JvmField val TIMEOUT_MS: Long = 31500

    @JvmField val DEBUG: Boolean = false

    @JvmOverloads
    @JvmStatic
    fun createHandle(
            context: Context,
            connector: Any,
            process: ProcessInfo,
            action: Any? = null,
            logger: Loggable? = null,
            permission: String? = null,
            once: Boolean = false): ActionReceiver {
        return createChannel(context, connector, process, action, logger, permission, once)
    }

    /**
     * Unlike the ProcessInfo overload, this one does not build a ProcessInfo here; it hands module
     * and affiliation straight to createModuleChannel.
     */
    @JvmOverloads
    @JvmStatic
    fun createHandle(
            context: Context,
            connector: Any,
            module: String,
            affiliation: Affiliation,
            action: Any? = null,
            logger: Loggable? = null,
            permission: String? = null,
            once: Boolean = false): ActionReceiver {
        return createModuleChannel(context, connector, module, affiliation, action, logger, permission, once)
    }

    @PublishedApi
    @JvmStatic
    internal fun <T : Any> createGeneric(connector: Any?): Holder<T> {
        return proxyHandlerOf<T>(connector)
    }

    @JvmName("resultCallbackOf")
    @JvmStatic
    fun <R : Any, S> resultCallbackOf(callback: ResultCallback<R, S>, state: S): ResultCallback<R, S> {
        // The fully qualified name is required because an unqualified call inside the object would
        // resolve to this member and recurse without end.
        return io.renbeza.client.meta.remote.resultCallbackOf(callback, state)
    }

    @JvmName("stateCallbackOf")
    @JvmStatic
    fun <S> stateCallbackOf(callback: StateCallback<S>, state: S): StateCallback<S> {
        // The call is qualified for the same reason as in resultCallbackOf, so it reaches the
        // package-level function rather than this member.
        return io.renbeza.client.meta.remote.stateCallbackOf(callback, state)
    }

    @JvmOverloads
    @JvmStatic
    fun <T : Any> resolveService(
            context: Context,
            type: Class<T>,
            process: ProcessInfo,
            logger: Loggable? = null,
            secret: String? = null,
            errorHandler: ErrorHandler? = null,
            token: Any? = null): T = createProxy(context, type, process, logger, secret, errorHandler, token)

    @JvmOverloads
    @JvmStatic
    fun <T : Any> resolveService(
            context: Context,
            type: Class<T>,
            module: String,
            affiliation: Affiliation,
            logger: Loggable? = null,
            secret: String? = null,
            errorHandler: ErrorHandler? = null,
            token: Any? = null): T {
        // The module and affiliation are resolved to a ProcessInfo before delegating, so both
        // overloads end at createProxy with the same remaining arguments.
        return resolveService(context, type, processInfo(context, module, affiliation), logger, secret, errorHandler, token)
    }

    /**
     * Three members share the JVM name stateCallbackOf; their bytecode signatures still differ by
     * parameter types: StateCallback plus a state value, ResultCallback plus a function, and
     * StateCallback plus a function.
     */
    @JvmName("stateCallbackOf")
    @JvmStatic
    fun <R : Any, S> stateCallbackOf(
            callback: ResultCallback<R, S>,
            mapper: (ActionException) -> S): ResultCallback<R, S> {
        // The callback is wrapped so that mapper can turn an ActionException into a state value of
        // type S.
        return MappedResultCallback(callback, mapper)
    }

    @JvmName("stateCallbackOf")
    @JvmStatic
    fun <S> stateCallbackOf(
            callback: StateCallback<S>,
            mapper: (ActionException) -> S): StateCallback<S> {
        return MappedStateCallback(callback, mapper)
    }

    @JvmStatic
    fun <T, S : Any> invokeState(
            target: T,
            callback: StateCallback<S>,
            timeoutMs: Long? = if (MethodRoutes.enabled) TIMEOUT_MS else 0,
            action: Any? = null,
            rnd: Boolean = false,
            block: T.() -> Any?): Any? {
        return invokeWithState(target, callback, timeoutMs, action, rnd, block)
    }

    @JvmStatic
    fun <T, R : Any, S> invokeResult(
            target: T,
            callback: ResultCallback<R, S>,
            timeoutMs: Long? = if (MethodRoutes.enabled) TIMEOUT_MS else 0,
            action: Any? = null,
            rnd: Boolean = false,
            block: T.() -> Any?): Any? {
        return invokeWithResult(target, callback, timeoutMs, action, rnd, block)
    }

    /**
     * @param S state type.
     * @see invokeState
     */
    @JvmOverloads
    @JvmStatic
    fun <T : Any, S : Any> invokeTyped(
            target: T,
            type: Class<S>,
            callback: StateCallback<S>?,
            timeoutMs: Long? = if (MethodRoutes.enabled) TIMEOUT_MS else 0,
            action: Any? = null,
            rnd: Boolean = false,
            block: T.() -> Any?): Any? {
        // The state class is passed along so requestState has the runtime type that S erases to;
        // callback may be null here, unlike in invokeState.
        return requestState(target, type, callback, timeoutMs, action, rnd, block)
    }

    /**
     * @param R result type.
     * @param S state type.
     * @see invokeResult
     */
    @JvmOverloads
    @JvmStatic
    fun <T, R : Any, S> invokeTypedResult(
            target: T,
            resultType: Class<R>,
            stateType: Class<S>,
            callback: ResultCallback<R, S>,
            timeoutMs: Long? = if (MethodRoutes.enabled) TIMEOUT_MS else 0,
            action: Any? = null,
            rnd: Boolean = false,
            block: T.() -> Any?): Any? {
        return requestResult(target, resultType, stateType, callback, timeoutMs, action, rnd, block)
    }

    @AnyThread
    @JvmStatic
    fun <T : ActionReceiver, S> applyBlock(
            receiver: T,
            rnd: Boolean = false,
            @AnyThread block: T.() -> S): S? {
        return invokeWithReply(receiver, rnd, block)
    }

    @JvmStatic
    fun resolveRoute(
            method: Method,
            module: String,
            affiliation: Affiliation,
            send: Boolean): Pair<Action?, Annotation?> {
        return MethodRoutes.resolveRoute(method, module, affiliation, send)
    }

    @JvmStatic
    fun resolveRoute(
            method: Method,
            process: ProcessInfo,
            send: Boolean): Pair<Action?, Annotation?> {
        return MethodRoutes.resolveRoute(method, process, send)
    }

    @JvmStatic
    fun isNotAllowed(throwable: Throwable?): Boolean {
        return MethodRoutes.isNotAllowed(throwable)
    }

    @JvmStatic
    fun <H> isShared(registration: Dispatcher.Registration<H>?): Boolean {
        return MethodRoutes.isShared(registration)
    }

    @JvmStatic
    fun getDefaultToken(): Any {
        // This returns the same fixed object on every call; getSecondaryToken likewise returns
        // another fixed object.
        return MethodRoutes.tokenB
    }

    @JvmStatic
    fun getSecondaryToken(): Any {
        return MethodRoutes.tokenC
    }

    @JvmStatic
    fun isEnabled(): Boolean {
        // The value is fixed to true, so it also decides the timeout default of the invoke
        // methods.
        return MethodRoutes.enabled
    }

}
