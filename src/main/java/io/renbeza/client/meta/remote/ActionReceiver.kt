/*
 * Binds annotated methods of a scope object to named actions and invokes them by reflection when a
 * matching broadcast, handler Message or started Intent arrives. The lazy intentFilter walks the
 * scope's methods, asks CallFacade for each route, passes it through the mapper and fills the
 * shared actions map, which every delivery path then looks up by qualified action name. Call start
 * or scheduleTimeout first: they build the map, register the receiver on the resolved handler and
 * can arm a single-action timeout. Each invocation decodes numbered bundle keys into parameters,
 * reports failures through onError, and unregisters the receiver once the last one-shot binding
 * has run or when a timeout was armed.
 */
package io.renbeza.client.meta.remote

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.VERBOSE
import android.util.Log.WARN
import androidx.annotation.AnyThread
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.remote.ConnectMode.UNBIND
import io.renbeza.client.meta.util.Affiliation
import io.renbeza.client.meta.util.HasProcessInfo
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.isStale
import io.renbeza.client.meta.util.postDelayed
import io.renbeza.client.meta.util.processInfo
import io.renbeza.client.meta.util.runIn
import io.renbeza.client.meta.util.send
import io.renbeza.client.meta.util.toHandler
import io.renbeza.client.meta.util.toLooper
import unnamed.MetaErrors
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * The mapper may replace each discovered action and override its one-shot flag and its parameter
 * classes; a null one in either Boolean or the array leaves that choice to the route annotation or
 * the method signature.
 */
open class ActionReceiver(context: Context?,
                          private val handlerOrLooper: Any? = null,
                          private val forTunnel: Boolean,
                          scope: Any? = null,
                          final override val process: ProcessInfo,
                          private val logProvider: Loggable? = null,
                          private val permission: String? = null,
                          private val enforceProcess: Boolean = defaultEnforceProcess,
                          mapper: ((Action2) -> Triple<Action2, Boolean?, Array<Class<*>>?>)?) : BroadcastReceiver(), Handler.Callback, HasProcessInfo, ErrorHandler {

    /**
     * Passes a null mapper, so IdentityMapper is used.
     */
    @JvmOverloads
    constructor(context: Context?,
                handlerOrLooper: Any? = null,
                scope: Any? = null,
                process: ProcessInfo,
                logProvider: Loggable? = null,
                permission: String? = null,
                enforceProcess: Boolean = defaultEnforceProcess,
                forTunnel: Boolean = false) : this(context, handlerOrLooper, forTunnel, scope, process, logProvider, permission, enforceProcess, null)

    /**
     * Builds the ProcessInfo from the module and affiliation before delegating.
     */
    @JvmOverloads
    constructor(context: Context?,
                handlerOrLooper: Any? = null,
                scope: Any? = null,
                module: String,
                affiliation: Affiliation,
                logProvider: Loggable? = null,
                permission: String? = null,
                enforceProcess: Boolean = defaultEnforceProcess,
                forTunnel: Boolean = false) : this(context, handlerOrLooper, scope, processInfo(context, module, affiliation), logProvider, permission, enforceProcess, forTunnel)

    /**
     * Open so a subclass can supply a different Handler, Looper or other object to resolve the
     * handler from.
     */
    open val source: Any? get() = handlerOrLooper

    /**
     * Throws IllegalArgumentException when the context is null or has no application context.
     */
    val context: Context = context?.applicationContext ?: throw IllegalArgumentException("${process.affiliation} - no application context: $context")

    /**
     * Defaults to the receiver itself, so a subclass can declare its action methods directly.
     */
    private val scope: Any = scope ?: this

    /**
     * Falls back to DefaultDispatcher when the scope yields no dispatcher listener.
     */
    val dispatcher: ErrorHandler = Dispatcher.asDispatcherListener(this.scope) ?: DefaultDispatcher()

    private val mapper: (Action2) -> Triple<Action2, Boolean?, Array<Class<*>>?> = mapper ?: IdentityMapper

    /**
     * Wraps the handler for tunnelling only when forTunnel is set; the messenger below always asks
     * for a tunnelling handler, so its Messages reach handleMessage.
     */
    val handler: Handler by lazy { resolveHandler(forTunnel) }

    val messenger: Messenger by lazy { Messenger(resolveHandler(true)) }

    /**
     * Non-null while a timeout task is posted; running it removes that task, a non-null value
     * makes the first delivered action unregister the receiver, and describe appends "!" for it.
     */
    @Volatile
    private var pendingTimeout: Runnable? = null

    /**
     * Keyed by qualified action name; one-shot bindings remove themselves from the handler thread
     * while onStart, which may run on any thread, reads the map.
     */
    private val actions = ConcurrentHashMap<String, ActionBinding>()

    protected fun finalize() {
        log
        process.affiliation
    }

    /**
     * Fills actions as a side effect, so it must be read before any dispatch; start and
     * scheduleTimeout read it, and onStart calls start when the map is empty.
     */
    val intentFilter: IntentFilter by lazy {

        val clazz = this.scope.javaClass

        val methods = getScopeMethods(clazz)

        for (method in methods) {

            val (action, route) = CallFacade.resolveRoute(method, process.module, process.affiliation, returnNull = false)

            if (action != null) {

                val (mappedAction, once, classes) = this.mapper(action)

                val actionKey = mappedAction.qualifiedAction

                // The mapper's answer wins; only when it returns null does a Once route with once
                // == true make the binding one-shot.
                val mappedOnce = once ?: (route is Once && route.once == true)

                val previous = actions.put(actionKey, ActionBinding(mappedAction, method, mappedOnce, classes))

                // The later binding has already replaced the earlier one in the map when this
                // check throws for two methods sharing a qualified action.
                check(previous == null) { "duplication action: ${mappedAction.qualifiedAction}: $mappedAction ~= $previous" }
            }
        }

        // only payload-less and unbind actions are registered in the filter
        val filter = IntentFilter()
        for (actionBinding in actions.values) {
            if (actionBinding.action.payloadClass == null || actionBinding.action.connect == UNBIND) {
                filter.addAction(actionBinding.action.qualifiedAction)
            }
        }

        // With ERROR logging enabled, an empty map is reported with every method and its
        // annotations; markers stays null if loading the marker classes throws.
        check(actions.isNotEmpty()) {

            log?.takeIf { it.isEnabledAt(ERROR) }?.let { log ->

                val descriptions = methods.map { method ->

                    val annotations = method.annotations

                    if (annotations.isEmpty()) method.toString()

                    else (method.toString() + "=" + annotations.toList())
                }

                val markers = try {
                    listOf(ActionMarker::class, Once::class, DefaultAction::class, ActionRoute::class)
                } catch (e: Throwable) {
                    null
                }

                log.event("__c303d225cc3c8e09b968bf0f7445ded2ad5e5df62435b077a06179c7fb78e415__%s__514b3dfa2466d6745ab1760cadcc0cb3__%s__ad92185bf28b08129d0f35a0dcc011bf__%d__d26625994e4d946c5e23c758711fc360__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this, clazz.name, methods.size, descriptions, markers)?.report(process.affiliation, ERROR)
            }

            "missing actions: $this"
        }

        filter
    }

    /**
     * Falls back to the public methods, inherited ones included, only when the class declares
     * none.
     */
    private fun getScopeMethods(clazz: Class<out Any>): Array<Method> {

        return clazz.declaredMethods.ifEmpty { clazz.methods }
    }

    /**
     * A Handler source is used as is, or wrapped when tunnelling is wanted and it is not already a
     * tunnelling TunnelHandler; a Looper source gets a new TunnelHandler; otherwise the main
     * looper is used and the handler counts as not provided. A stale result is logged at WARN.
     */
    private fun resolveHandler(forTunnel: Boolean): Handler {

        val source = source

        val (handler, provided) = toHandler(source)?.let { handler ->
            (if (forTunnel && (handler as? TunnelHandler)?.tunnel != true) TunnelHandler(handler) else handler) to true
        } ?: (source?.let { toLooper(it) }?.let { it to true } ?: (Looper.getMainLooper() to false)).let { TunnelHandler(it.first, forTunnel) to it.second }

        if (handler.isStale) log?.takeIf { it.isEnabledAt(WARN) }?.event(null, "__8f6c874710a077c918aaea54cada50ec__%s__ab0523462b9990348375dbe6e9cd299248ebd9a042150aa649e269461c6441d4__%s", if (provided) "provided" else "used", if (handler is TunnelHandler) handler.toString() else "$handler - $this")?.emit(process.affiliation, WARN)

        return handler
    }

    /**
     * When tunnel is set the receiver is the Handler.Callback, so Messages pass through
     * handleMessage, which returns false and lets the Handler's own handling run afterwards.
     */
    inner class TunnelHandler(looper: Looper, val tunnel: Boolean) : Handler(looper, if (tunnel) this@ActionReceiver else null) {

        /**
         * toLooper must resolve the argument, or the !! throws NullPointerException.
         */
        constructor(handlerOrLopper: Any) : this(toLooper(handlerOrLopper)!!, true)

        /**
         * "!" marks a stale handler and "<->" a tunnelling one.
         */
        override fun toString() = "Handler[" + (if (this.isStale) "!" else "") + (if (tunnel) "<->" else "") + this@ActionReceiver + "]"
    }

    val log: Log2? get() = this.logProvider?.log

    /**
     * Needs a data bundle carrying the action name under "_" plus defaultToken; the class loader
     * is set so Parcelable arguments can be unmarshalled, and replyTo is handed to the Dispatcher.
     */
    final override fun handleMessage(message: Message): Boolean {

        val args = message.data ?: return false

        args.classLoader = Dispatcher::class.java.classLoader

        val actionName = args.getString("_" + CallFacade.defaultToken) ?: return false

        actions[actionName]?.invoke(args, message.replyTo)

        return false
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun scheduleTimeout(timeout: Long?, @AnyThread onTimeout: ActionCallback?): ActionReceiver {

        val filter = intentFilter

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(this, filter, permission, handler, Context.RECEIVER_NOT_EXPORTED) else context.registerReceiver(this, filter, permission, handler)

        log?.takeIf { it.isEnabledAt(VERBOSE) }?.event("__d29ce617d3bf3c27c3690358eeb8c7c0a26d1dd900b40fd37e582b801220875e__%s", this)?.emit(process.affiliation, VERBOSE)

        if (onTimeout != null && actions.size == 1) {

            val startedAt = System.currentTimeMillis()

            val key = actions.keys.first()

            handler.postDelayed(timeout ?: 2500L, log, "to:$key", key, TimeoutTask(key, onTimeout, startedAt))?.let {

                pendingTimeout = Runnable { cancelTimeout(it) }
            }
        }

        return this
    }

    /**
     * Clears the field before removing the posted task, so describe stops showing "!".
     */
    private fun cancelTimeout(runnable: Runnable) {

        pendingTimeout = null
        handler.removeCallbacks(runnable)
    }

    /**
     * Registers without arming a timeout.
     */
    fun start() = scheduleTimeout(null, null)

    open fun describe(identity: Boolean): String {

        val description = (process.toString() + ": " + actions.keys).let {

            if (pendingTimeout != null) "$it!" else it
        }

        return if (identity) describeWithArgs(description) else description
    }

    @AnyThread
    @JvmOverloads
    fun onStart(intent: Intent?, sequence: Int? = null): Boolean {

        if (intent == null) return false

        val actionName = intent.action ?: return false

        val bundle = intent.extras ?: return false

        if (sequence != null) {

            val recvInQueue = bundle.getInt("_" + CallFacade.secondaryToken, Int.MIN_VALUE)

            log?.takeIf { it.isEnabledAt(VERBOSE) }?.event("__d2b1190edf84af9bc95801d8efa3076ded76a3cbd29f418dbf24f1b69c573760__%d__0e0aa9e40ed2ab5eccb2e6dd64298425__%d__8aa66d15da883ea3d1cdb08189e64d68__%s", sequence, recvInQueue, this)?.emit(process.affiliation, VERBOSE)

            bundle.putInt("_" + CallFacade.secondaryToken, sequence)
        }

        if (actions.isEmpty()) start()

        actions[actionName]?.takeIf { it.action matches actionName }?.let { binding ->

            handler.send { binding(bundle) }

            return true
        }

        return false
    }

    /**
     * Runs on the handler given at registration; intents without an action or extras are ignored.
     */
    final override fun onReceive(context: Context, intent: Intent) {

        val actionName = intent.action ?: return

        val bundle = intent.extras ?: return

        bundle.classLoader = Dispatcher::class.java.classLoader

        actions[actionName]?.invoke(bundle)
    }

    /**
     * Pairs one scope method with its mapped action and one-shot flag.
     */
    inner class ActionBinding(
            val action: Action2,
            val method: Method,
            val once: Boolean,
            parameterClasses: Array<Class<*>>?) {

        /**
         * Mapper-supplied classes take precedence over the method's declared parameter types when
         * decoding the bundle.
         */
        private val parameterClasses: Array<Class<*>> = parameterClasses ?: method.parameterTypes

        /**
         * Dispatcher.receive returns null to drop the call; otherwise it yields the possibly
         * updated action, a time, the sender's process and an optional error. An action without a
         * sequence is neither invoked nor completed.
         */
        operator fun invoke(args: Bundle, replyTo: Messenger? = null) {

            Dispatcher.receive(context, action, enforceProcess, args, replyTo)?.let { (action, time, process, error) ->

                val sequence = action.sequence ?: return

                runIn(action.describe(identity = false), "r") {

                    var emptied = false

                    try {

                        val level = if (error != null) WARN else DEBUG

                        log?.takeIf { it.isEnabledAt(level) }?.event(error, "%s__366ccc6c8854ebf35a32f1d8e2bdc285__%s__7b5e05396efc10494a00848af06fbbfe__%d__6fcb2870c811cf1fdee65811051ca0d9__%s__8aa66d15da883ea3d1cdb08189e64d68__%d__7a9c0beeed256ee9cec73d395aa07d15__%s",
                                this@ActionReceiver.process,
                                process,
                                time,
                                if (action.awaitable.first) "__4d0ee23d493f5d7eeca3b3b0b08c8d7f__"
                                else if (error != null) "__90ba49d787c6b5c2901d8b0ffefb768b__"
                                else if (sequence < 0) (if (once) "__118177853d96d43634a0dae69e660948__" else "__5d694dd42aa6af9b00e9a51febf90bd6__")
                                else if (once) "__0d3dcf106ee5ec2c7bc4f66b02dbfed329a2c4e3c2f9c467b96b39160728e05a__" else "",
                                sequence,
                                action.qualifiedAction)?.emit(this@ActionReceiver.process.affiliation, level)

                        // Rethrowing the Dispatcher's error sends it through the same catch path,
                        // so it reaches onError and the finally block still completes the action.
                        error?.let { throw it }

                        val parameters = ArrayList<Any?>()

                        // Arguments sit under the keys "0", "1", … counted after any leading
                        // Context. For (Context, String, Color) the parameters are null,
                        // args["0"], and the Color whose ordinal is stored under "1.o".
                        var paramterCount = parameterClasses.size

                        // a leading Context parameter is passed as null
                        if (paramterCount > 0 && Context::class.java.isAssignableFrom(parameterClasses[0])) {

                            parameters.add(null)
                            paramterCount--
                        }

                        var i = 0
                        while (i < paramterCount) {

                            val key = i.toString(10)

                            // Offsets past the skipped Context: with 3 classes and a count of 2, i
                            // = 0 reads index 1.
                            val parameterClass = parameterClasses[parameterClasses.size - paramterCount + i]

                            var parameter: Any?

                            if (Enum::class.java.isAssignableFrom(parameterClass)) {

                                // A missing or negative ordinal gives null; an ordinal beyond the
                                // enum constants throws and lands in the catch block.
                                parameter = args.getInt(key + ".o", -1).let {
                                    if (it >= 0) parameterClass.enumConstants?.get(it) else null
                                }
                            } else if (Parcelable::class.java.isAssignableFrom(parameterClass)) parameter = args.getParcelable<Parcelable>(key)
                            else parameter = args[key]

                            parameters.add(parameter)

                            i++
                        }

                        method.invoke(scope, *parameters.toTypedArray())

                    } catch (t: Throwable) {

                        // Unwraps InvocationTargetException so the method's own exception is
                        // logged and wrapped.
                        val cause = if (t is InvocationTargetException) t.cause else t

                        log?.takeIf { it.isEnabledAt(ERROR) }?.event(cause, "__601ab6ed6a921538755b7fdc8fba68431382c124224170dc140db06b69865ecc__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", this@ActionReceiver, this@ActionBinding.action, cause)?.emit(this@ActionReceiver.process.affiliation, ERROR)

                        // An ActionException passes through unchanged; anything else is wrapped
                        // with the action and method. onError may throw, and the finally block
                        // runs regardless.
                        onError(this@ActionReceiver, if (t is ActionException) t else ActionException("!receive", action, method, throwable = cause))

                        Unit
                    } finally {

                        // Completion is reported on success and on failure alike.
                        Dispatcher.complete(this@ActionReceiver.process, action, log)

                        if (once) {

                            actions -= this@ActionBinding.action.qualifiedAction

                            emptied = actions.isEmpty()
                        }

                        // An armed timeout means the first delivered action ends registration;
                        // otherwise the receiver stays registered until the last one-shot binding
                        // is gone.
                        if (pendingTimeout != null || emptied) unregister()
                    }
                }
            }
        }

        /**
         * Produces "action=method", with ":1" added for a one-shot binding.
         */
        fun describe(identity: Boolean): String {

            val description = action.toString() + "=" + method.name + if (once) ":1" else ""

            return if (identity) describeWithArgs(description) else description
        }

        override fun toString() = describe(false)
    }

    /**
     * Forwards to the dispatcher unless the dispatcher is this receiver, in which case the
     * exception is rethrown.
     */
    override fun onError(scope: Any, ae: ActionException) {

        (dispatcher ?: throw ae).takeIf { it !== this }?.onError(scope, ae) ?: throw ae
    }

    /**
     * Posted by scheduleTimeout and run on the handler; it logs the elapsed milliseconds,
     * unregisters, then hands the receiver to the callback.
     */
    inner class TimeoutTask(private val key: String, private val onTimeout: ActionCallback, private val startedAt: Long) : () -> Unit {

        override fun invoke() {
            execute()
        }

        fun execute() {

            runIn(key, "to") {

                log?.takeIf { it.isEnabledAt(WARN) }?.event("%s__366ccc6c8854ebf35a32f1d8e2bdc285__%s__bbaf54d2c2b2e9831a1c90e223d81551__%d__f5ae5c9c9f464afdd9420d5da50090b0__%s", process, process.affiliation.opposite(), System.currentTimeMillis() - startedAt, key)?.emit(process.affiliation, WARN)

                unregister()

                onTimeout.onAction(this@ActionReceiver)
            }
        }
    }

    /**
     * Passes every error to MetaErrors.throwError with the failing scope.
     */
    class DefaultDispatcher : ErrorHandler {

        override fun onError(scope: Any, ae: ActionException) {

            MetaErrors.throwError(this, scope, ae)
        }
    }

    /**
     * Keeps the action and leaves the one-shot flag and the parameter classes undecided.
     */
    object IdentityMapper : Function1<Action2, Triple<Action2, Boolean?, Array<Class<*>>?>> {

        override fun invoke(action: Action2) = Triple(action, null, null)
    }

    /**
     * Runs the pending timeout's cancellation first; an exception from unregisterReceiver, such as
     * for a receiver that is not registered, is swallowed and logged at WARN only while actions
     * remain.
     */
    fun unregister() {

        try {

            log?.takeIf { it.isEnabledAt(VERBOSE) }?.event("__b1ab8e84e53e5db04bb2037000d3da37e2f1cfff5317e4427d3f6e0227793b4c__%s", this)?.emit(process.affiliation, VERBOSE)

            pendingTimeout?.run()

            context.unregisterReceiver(this)

        } catch (e: Throwable) {

            if (actions.isNotEmpty()) {
                log?.takeIf { it.isEnabledAt(WARN) }?.event(e, "__3a42b68da983a565179a68e45b5427a544deab58d48110f6a28b6343e2ceb8c9__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this, e)?.emit(process.affiliation, WARN)
            }
        }
    }

    /**
     * Includes describeWithArgs identity details.
     */
    override fun toString() = describe(true)
}
