/*
 * Forwards calls made on a dynamic proxy of interface T into cross-process actions. invoke handles
 * ErrorHandler and ActionResolver calls itself. For methods of T it asks CallFacade for a route,
 * registers it with Dispatcher and delivers the resulting intent. Delivery goes by starting a
 * service or activity, binding a service, or sending through a messenger or broadcast. Bound
 * services are kept as one ServiceConnector per action in a concurrent map, and their Binding
 * sessions can carry tunnelled intents. sendWithCallback places a thread-local Pending that
 * sendActionInternal on the same thread uses to register a reply receiver. attach must run before
 * default methods or sendWithCallback can reach the proxy.
 */
package io.renbeza.client.meta.remote

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import io.renbeza.client.meta.extras.Extras
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.logging2.Logs
import io.renbeza.client.meta.connection.ServiceBinding
import io.renbeza.client.meta.connection.ServiceConnectionCallbacks
import io.renbeza.client.meta.connection.ServiceConnector
import io.renbeza.client.meta.util.HasProcessInfo
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.formatDescription
import io.renbeza.client.meta.util.trace
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.math.absoluteValue

@PublishedApi
internal class Holder<T>(
    context: Context?,
    private val processInfo: ProcessInfo,
    val errorHandler: ErrorHandler,
    private val connectionError: Any? = null,
    val logProvider: Loggable? = null,
    @Suppress("UNCHECKED_CAST")
    private val type: Class<T> = Any::class.java as Class<T>,
    private val permission: String? = null,
) : InvocationHandler, HasProcessInfo, ActionResolver, ErrorHandler {

    /**
     * Keeps the application context of the argument, not the argument itself; a null context or
     * one without an application context throws IllegalArgumentException naming the affiliation.
     */
    val context: Context = context?.applicationContext
        ?: throw IllegalArgumentException("${processInfo.affiliation} - no application context: $context")

    val log: Log2? get() = this.logProvider?.log

    /**
     * One connector per action; bindService adds entries, while Connect.disconnect and a failed
     * Binding.deliver remove them.
     */
    private val bindings: ConcurrentMap<Action2, ServiceConnector<Binding>> = ConcurrentHashMap()
    /**
     * Set only for the span of sendWithCallback on the calling thread, so other threads and plain
     * calls read null here.
     */
    private val pending = ThreadLocal<Pending<Any>>()

    var proxy: T? = null

    /**
     * Scope handed to error handlers: the attached proxy, or this holder before attach.
     */
    private val target: Any get() = proxy ?: this

    fun attach(proxy: T): T {
        // Rejects null, a non-proxy object and any second attach, so the proxy is set at most
        // once.
        if (proxy == null || this.proxy != null || !Proxy.isProxyClass(proxy.javaClass)) throw IllegalArgumentException("!$proxy")
        this.proxy = proxy
        return proxy
    }

    //
    // proxy arbitration
    //

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(target: Any, method: Method, args: Array<out Any>?): Any? {

        // Reflection passes null for methods without parameters.
        val arguments = args ?: arrayOf()

        // error case:
        if (method.declaringClass == ErrorHandler::class.java) {
            val scope = arguments[0]
            return onError(scope, arguments[1] as ActionException)
        }

        // arbitrate to a session?
        if (method.declaringClass == ActionResolver::class.java) {
            // A single Action2 argument picks its own binding; no argument or a non-action one
            // picks any bound session.
            return resolve(arguments.singleOrNull() as? Action2)
        }

        if (method.declaringClass == type) {

            // The route decides whether the call becomes an action; the annotation only feeds
            // annotationCollate.
            val (route, annotation) = CallFacade.resolveRoute(method, processInfo.module, processInfo.affiliation.label, true)

            // a direct action?
            if (route != null)
                return sendActionInternal(route, method, annotationCollate(annotation), *arguments.copyOf())

            // no route: run the default implementation, if any
            // Unrouted interface methods report the value of the default implementation, or Unit
            // when none ran.
            return invokeDefault(method, arguments)

        }

        // handle various, other methods:
        if (method.declaringClass == Any::class.java) {
            // equals is identity with the proxy, so a proxy equals only itself, and hashCode is
            // this holder's own hash.
            return when (method.name) {
                "toString" -> describe(true)
                "equals" -> target === args?.get(0)
                "hashCode" -> hashCode()
                else -> method.invoke(this, *arguments.copyOf())
            }
        }

        // Methods of the other implemented interfaces, such as getProcessInfo, run reflectively on
        // this holder.
        return method.invoke(this, *arguments.copyOf())

    }

    fun sendAction(action: Action2, vararg args: Any?): Action2? {
        // Direct sends use collate 0 and no method, so no default implementation runs afterwards.
        return sendActionInternal(action, null, 0, *args.copyOf())
    }

    override fun onError(scope: Any, error: ActionException): Unit {
        return this.errorHandler.onError(scope, error)
    }

    override fun resolve(action: Action2?): ActionSession? {
        return resolve(action, null)
    }

    // maps any error to an action exception, keeping the leading plain text of its message
    private fun failure(action: Action2? = null, label: String, error: Throwable): ActionException {
        // Example: label "!send" with message "Permission denied: uid 5" cuts at the colon and
        // gives "!send: Permission denied"; a message starting with punctuation leaves just
        // "!send".
        if (error is ActionException) return error
        val errorText = error.message?.let { text ->
            val end = text.indexOfFirst { !it.isLetterOrDigit() && !it.isWhitespace() }
            (if (end >= 0) text.substring(0, end) else text).trim().ifBlank { null }
        }
        val message = "$label${errorText?.let { ": $it" } ?: ""}"
        return ActionException(message, action, null, CallFacade.isNotAllowed(error), null, error)
    }

    //
    // companion tunneling
    //

    private fun resolve(action: Action2?, tunnel: Boolean?): Binding? {

        // any connector (optionally matching the tunnel mode), or the one bound to the action:
        val connector = when {
            // ConcurrentHashMap has no fixed order, so the first match is arbitrary; with tunnel
            // null a connector with no live connection may be taken, and the result is then null.
            action == null -> bindings.values.find { (tunnel == null || it.connection()?.isTunnel == tunnel) }
            else -> bindings[action]
        }

        return connector?.connection()

    }

    //
    // arguments
    //

    // splits into payload, an optional leading context and an optional trailing error
    internal fun splitArgs(args: Array<*>?): Triple<List<Any?>, Context?, ActionException?> {

        if (args == null || args.isEmpty()) {
            return Triple(listOf(), null, null)
        }

        // Examples: [ctx, "a", err] gives (["a"], ctx, err), ["a", err] gives (["a"], null, err),
        // and [ctx] alone gives ([], ctx, null).
        val context = args[0] as? Context
        val error = args[args.lastIndex] as? ActionException

        return when {
            context != null -> Triple(args.drop(1).let { if (error != null) it.dropLast(1) else it }, context, error)
            error != null -> Triple(args.dropLast(1), null, error)
            else -> Triple(args.toList(), null, null)
        }

    }

    //
    // calling target-remoting (tunnel) intent
    //

    fun sendIntent(intent: Intent, boundAction: Action2? = null, context: Context, replyTo: Messenger? = null, replyReceiver: ActionReceiver? = null) {

        // send to the reply messenger, else through a bound tunnel, else broadcast with the permission:
        val sent = if (replyTo != null) {
            RemoteCalls.sendIntent(replyTo, intent, log)
        } else {
            // With no reply messenger, a bound tunnel for boundAction carries the intent, or any
            // tunnel session when boundAction is null.
            resolve(boundAction, true)?.deliver(intent, replyReceiver?.messenger, log)
        }
        // A null from either path, such as a disposed or failed binding, falls back to a broadcast
        // guarded by the permission.
        if (sent == null) context.sendBroadcast(intent, this.permission)

    }

    private fun invokeDefault(method: Method?, args: Array<out Any?>): Any? {

        // Default bodies run only from Android O, where MethodHandles is available, and only once
        // a proxy is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.proxy != null && method != null && method.isDefault) {
            try {

                // findSpecial with the declaring interface as caller reaches the default body
                // itself instead of dispatching through the proxy back into invoke.
                val lookup = MethodHandles.lookup().findSpecial(
                    method.declaringClass, method.name,
                    MethodType.methodType(method.returnType, method.parameterTypes),
                    method.declaringClass,
                )

                // Binding to the proxy makes the default body see the proxy as its receiver.
                return lookup.bindTo(this.proxy).invokeWithArguments(*args.copyOf())
            } catch (ex: Throwable) {
                val log = log
                // Failures are logged at error level and swallowed, so the call then reports Unit.
                if (log != null && log.isEnabled(Log.ERROR)) {
                    log.formatThrowable(
                        ex,
                        "__e5c7e62972ab874a35ff2bb5d97a50f54d192cee85194880a9074fb254ffa125__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        arrayOf<Any?>(method, this),
                    )?.let {
                        log.logThrowable(log.tag, Log.ERROR, it)
                    }
                }
            }
        }

        return Unit
    }

    /**
     * Callbacks that one action's ServiceConnector calls when its service connects or disconnects.
     */
    inner class Connect(
        private val action: Action2,
    ) : ServiceConnectionCallbacks<Binding>, Named {

        private val actionName = action.actionName

        override fun getName() = actionName

        override fun connect(connector: ServiceConnector<Binding>, component: ComponentName, binder: IBinder): Binding {

            val connection = Binding(connector, action, component, binder)
            // Marks sessions created on connect, so the bindService callback labels later errors
            // "disconnected" instead of "!connect".
            connection.tunnelFlag = true
            connector.state.bindTo(connection, true)

            return connection

        }

        override fun disconnect(connector: ServiceConnector<Binding>, component: ComponentName?, connection: Binding?, reason: Any): ActionException {

            connection?.isDisposed = true
            // Dropping the entry lets the next bindService for this action build a fresh
            // connector.
            bindings.remove(action)

            val cause = reason as? Exception
            // An exception reason gives its message and cause; any other reason is used through
            // toString.
            return ActionException(cause?.message ?: reason.toString(), action, null, false, connection?.isTunnel, cause)

        }

        override fun toString(): String {
            return formatDescription(this, arrayOf<Any?>(this@Holder))
        }

    }

    inner class Binding(
        private val connector: ServiceConnector<Binding>,
        private val action: Action2,
        private val component: ComponentName,
        private val binder: IBinder,
    ) : ServiceBinding, ActionSession {

        /**
         * Made non-negative for use as a collate value and as Dispatcher's registration key.
         */
        private val rank = System.identityHashCode(this).absoluteValue
        /**
         * Only BIND_TUNNEL sessions count as tunnels when resolve filters by tunnel mode.
         */
        private val tunnel = action.connect == ConnectMode.BIND_TUNNEL
        /**
         * The Messenger wrapping the binder is built on first use, by deliver or connected.
         */
        private val messenger = lazy { Messenger(this.binder) }

        override val isTunnel: Boolean
            get() = this.tunnel

        @Volatile
        override var isDisposed: Boolean = false

        var tunnelFlag = false

        /**
         * A session is connected only while not disposed and its binder is still alive.
         */
        override val connected: Boolean get() = !isDisposed && messenger.value.binder.isBinderAlive

        override fun getComponent() = component

        override fun getBinder() = binder

        override fun getName() = action.name

        override fun getRank() = rank

        override fun getAction() = action

        // sends the intent extras to the bound messenger; on failure drops the connector unless it is still connected
        fun deliver(intent: Intent, replyTo: Messenger?, log: Log2?): Binding? {

            // A disposed session returns null, which makes sendIntent broadcast instead.
            if (isDisposed) return null

            // "tunnel" when the intent carries a different action than this session's, used to
            // label failures.
            val mode = if (tunnel && intent.action != action.qualifiedAction) "tunnel" else "send"

            try {

                RemoteCalls.sendBundle(messenger.value, intent.extras, replyTo)

                return this

            } catch (e: Throwable) {

                val error = failure(label = "!$mode", error = e)
                val affiliation = processInfo.affiliation
                if (log != null && log.isEnabled(Log.WARN)) {
                    log.formatThrowable(
                        error,
                        "__5720b2f2c2996b62df3f38778602eb7466c0ebbe8200e18335b2771f60cf5602__%s__e44a2a2df08257de3114414840459d901ebce6549f4315a0e098a4ae2195eb7b__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        arrayOf<Any?>(mode, intent, this),
                    )?.let {
                        log.logWith(affiliation?.toString() ?: log.tag, Log.WARN, it)
                    }
                }

                // Disposal and removal happen only when the connector reports it is no longer
                // connected for this error; at most one map entry is removed.
                if (!connector.isConnectedFor(error)) {
                    isDisposed = true
                    val iterator = bindings.values.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next() == connector) {
                            iterator.remove()
                            break
                        }
                    }
                }

                return null

            }

        }

        override fun toString(): String {
            return formatDescription(this, "", action.name, arrayOf<Any?>(tunnel), !connected)
        }

    }

    /**
     * The intent is sent while the binding still exists, and only then is the connector
     * disconnected, with "unbind" as the default reason.
     */
    private fun unbindAction(action: Action2, intent: Intent, reason: String? = null) {

        sendIntent(intent, action, context)
        bindings[action]?.disconnect(reason ?: "unbind")

    }

    private fun bindService(intent: Intent, action: Action2, context: Context) {

        // A repeated bind for the same action reuses its existing connector instead of creating
        // another.
        val connector = bindings.getOrPut(action) {
            ServiceConnector(context, log ?: Logs.DEFAULT.log, intent, Connect(action), flags = action.flags)
        }

        val (failed, _) = connector.connect { _, connection, e ->
            if (e != null) {
                if (connection != null) {
                    // A died connection also drops its Dispatcher registration, keyed by
                    // connectionError and the session rank.
                    if ((e as? ActionException)?.isConnectionDied == true) {
                        Dispatcher.unregister(connectionError, connection.getRank())
                    }
                }
                onError(target, failure(action, if (connection?.tunnelFlag == true) "disconnected" else "!connect", e))
            }
        }

        // A failure reported at once by connect is passed to the error handler in addition to any
        // callback error.
        if (failed.hasOccurred) {
            onError(target, ActionException("cannot bind service ($context)", action))
        }

    }

    // collate marker for an annotated method: the tunnel rank when collating, its negation otherwise
    private fun annotationCollate(annotation: Annotation?): Int {

        // Examples: collate true with a tunnel of rank 12345 gives 12345, or 1 without a tunnel;
        // collate false gives -12345, or 0 without a tunnel; a collating ActionRoute in a bind
        // mode gives 1.
        val collate = (annotation as? ActionMarker)?.collate ?: (annotation as? DefaultAction)?.collate
            ?: return if ((annotation as? ActionRoute)?.let {
                    it.collate && (it.connect == ConnectMode.BIND || it.connect == ConnectMode.BIND_TUNNEL)
                } == true) 1 else 0

        val rank = this.resolve(null, true)?.getRank()

        return when {
            !collate -> -(rank ?: 0)
            rank != null -> rank
            else -> 1
        }

    }

    private fun sendActionInternal(action: Action2, method: Method? = null, collate: Int, vararg args: Any?): Action2? {

        // Non-null only when called from inside sendWithCallback on this thread.
        val pending = this.pending.get()

        val (dispatchArgs, dispatchContext, dispatchError) = splitArgs(args)
        // The session supplies the dispatched action, its intent, a callback registration and an
        // optional reply messenger.
        val session = Dispatcher.register(this.context, processInfo, action, collate, pending, dispatchError)

        val dispatch: Action2 = session.action
        val intent: Intent? = session.intent
        val callback = session.callback
        val replyTo = session.replyTo
        var id: String? = null

        try {

            // Opens a trace that the finally block closes with the same id.
            id = trace(dispatch.describeOf(identity = false), "s")

            var receiver: ActionReceiver? = null
            if (intent != null) {
                // Only non-null arguments go into the extras, keyed by their position, so ["a",
                // null, 3] fills indexes 0 and 2.
                if (dispatchArgs.isNotEmpty()) {
                    with(Extras(log = log)) {
                        dispatchArgs.forEachIndexed { index, item ->
                            item?.let {
                                put(index, item)
                            }
                        }
                        applyTo(intent)
                    }
                }
                // A reply receiver exists only for callback sends; it lets sendIntent pass its
                // messenger to a bound tunnel.
                receiver = pending?.dispatch(dispatch, callback)
            }

            val payloadClass = dispatch.payloadClass

            val log = log
            if (log != null && log.isEnabled(Log.DEBUG)) {
                val mode = if (pending != null) {
                    if (payloadClass != null) "__7336831ab7227556ac7145d642fcf072__" else "__f7c1bc0e68f14a45af6358783dca2a62__"
                } else {
                    if (payloadClass != null) "__fc65845cab13df3d75746299d278a7ff__" else ""
                }
                log.formatError(
                    "%s__860792cf6e0dc6946fdb82fcb25f9683__%s%s__8aa66d15da883ea3d1cdb08189e64d68__%d__7a9c0beeed256ee9cec73d395aa07d15__%s",
                    arrayOf<Any?>(processInfo, processInfo.affiliation.label, mode, dispatch.serial, dispatch.qualifiedAction),
                )?.let {
                    log.logWith(processInfo.affiliation?.toString() ?: log.tag, Log.DEBUG, it)
                }
            }

            // call triggers service, activity, or broadcast:
            val targetContext = dispatchContext ?: this.context

            if (intent != null) {

                // Services and activities are started or bound by payload class, any other payload
                // class fails, and an action without one goes out through sendIntent.
                when {

                    payloadClass != null -> when {

                        Service::class.java.isAssignableFrom(payloadClass) -> {

                            when (dispatch.connect) {
                                ConnectMode.BIND, ConnectMode.BIND_TUNNEL -> this.bindService(intent, dispatch, targetContext)
                                ConnectMode.UNBIND -> unbindAction(dispatch, intent)
                                else -> {

                                    val flags = action.flags
                                    if (flags != 0) intent.addFlags(flags)

                                    // startService returns null when no such service exists; the
                                    // throw lands in the catch below.
                                    targetContext.startService(intent) ?: throw ActionException("cannot start service ($targetContext)", dispatch)

                                }
                            }

                        }

                        Activity::class.java.isAssignableFrom(payloadClass) -> {

                            // Without action flags the defaults include NEW_TASK; with them,
                            // NEW_TASK is still added for a non-Activity context, which cannot
                            // start an activity otherwise.
                            intent.addFlags(if (action.flags != 0) action.flags else Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            if (targetContext !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            targetContext.startActivity(intent)

                        }

                        else -> throw ActionException("cannot handle action", dispatch)

                    }

                    else -> sendIntent(intent, context = targetContext, replyTo = replyTo, replyReceiver = receiver)

                }

            }

            // The default body still runs after a routed dispatch, but its value is dropped and
            // the action is returned.
            invokeDefault(method, args)

        } catch (e: Throwable) {

            val error = failure(dispatch, "!send", e)
            val log = log
            if (log != null && log.isEnabled(Log.ERROR)) {
                log.formatThrowable(
                    error,
                    "__4015b71b8acb54d74f9b3fc7312e2f10d57d26d242a7a5b274116469762e4aca__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                    arrayOf<Any?>(this, dispatch.describeOf(true), error),
                )?.let {
                    log.logThrowable(this.processInfo.affiliation?.toString() ?: log.tag, Log.ERROR, it)
                }
            }

            // The error is recorded with Dispatcher before the default body runs and the error
            // handler is told.
            Dispatcher.markFailed(error)

            this.invokeDefault(method, args)

            onError(this.target, error)

            return null

        } finally {

            // Callback sends are finished by sendWithCallback after it takes the result, so only
            // plain sends end here.
            if (pending == null) Dispatcher.markDone(processInfo, dispatch, log)

            trace(id)

        }

        return dispatch

    }

    /**
     * Holds the callback, its timeout and a factory that builds the reply receiver for a
     * dispatched action.
     */
    class Pending<C>(val callback: C, val timeout: Long, val reply: (action: Action2, callback: C) -> ActionReceiver) {

        fun dispatch(action: Action2, callback: Dispatcher.Registration<C>): ActionReceiver {

            // The receiver built for the action is handed to the registration, whose accepted
            // result becomes the receiver used for replies.
            @Suppress("UNCHECKED_CAST")
            return callback.accept(reply(action, callback as C))

        }

        override fun toString(): String = "$timeout"

    }

    /**
     * Runs send on the attached proxy with the Pending in place, so each action it dispatches on
     * this thread registers the callback; without a proxy nothing is sent.
     */
    fun <C> sendWithCallback(timeout: Long, send: T.() -> Any, callback: C, reply: (action: Action2, callback: C) -> ActionReceiver): Action2? {

        @Suppress("UNCHECKED_CAST")
        this.pending.set(Pending(callback, timeout, reply) as Pending<Any>)

        var dispatch: Action2? = null
        var error: ActionException? = null

        try {
            this.proxy?.let(send)
        } catch (e: Throwable) {
            val thrown = failure(label = "!transceive", error = e)
            error = thrown
            (Dispatcher.registrationFor(callback) ?: this.errorHandler).onError(this.target, thrown)
        } finally {
            // Cleared first, so later calls on this thread run without the callback even when send
            // threw.
            this.pending.remove()
            Dispatcher.takeResult()?.let {
                dispatch = it.first
                // Dispatcher's recorded error takes precedence over one caught here.
                error = it.second ?: error
            }
            Dispatcher.markDone(this.processInfo, dispatch, this.log)
            val log = log
            if (log != null && error != null && log.isEnabled(Log.WARN)) {
                log.formatError(
                    "__51cd4653d6182bb55c1ce066ffc2e6893dd1f81da31d8ee2836a6f6b8100bc4eedcf37750356fecbfcb30e99a3a38379__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                    arrayOf<Any?>(this, dispatch ?: "no action", error),
                )?.let {
                    log.logWith(this.processInfo.affiliation?.toString() ?: log.tag, Log.WARN, it)
                }
            }
        }
        // Returns the action only when neither send nor Dispatcher reported an error.
        return if (error == null) dispatch else null

    }

    override fun getProcessInfo(): ProcessInfo {
        return processInfo
    }

    fun describe(identity: Boolean): String {
        // For example, "<processInfo>: com.example.Api"; with identity, formatDescription adds
        // this holder's identity.
        val object_ = "${this.processInfo}: ${this.type.name}"
        return if (identity) formatDescription(this, arrayOf<Any?>(object_)) else object_
    }

    //
    // object
    //

    fun finalize() {

        this.log

        val affiliation = this.processInfo.affiliation

    }

    override fun toString(): String {
        // Same text the proxy reports from its own toString.
        return describe(true)
    }

}
