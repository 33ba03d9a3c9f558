/*
 * Keeps the single process-wide Renbeza client session and runs the flow that discovers target
 * apps before the real client is created. Every write to the session and most reads lock on the
 * ClientRegistry object. While the current dispatched callback has code 5 and an odd reason,
 * lookups return null or throw, so code inside the discovery hook cannot reach or create a session
 * unless it opts in. discoverClient builds a discovery client on its own handler and asks its
 * manager for targets. TargetsCallback then posts a DiscoverTask that runs the caller's
 * onTargetApps hook, and the hook answers once through OnTargetsCallback, whose outcome reaches
 * the caller through OnTargetsCallbackTask.
 */
package io.renbeza.client.meta.dispatch

import android.content.Context
import android.os.Handler
import android.util.Log
import io.renbeza.client.CallerCallback
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.LogOptions
import io.renbeza.client.Outcome
import io.renbeza.client.Request
import io.renbeza.client.RenbezaOnTargetApps
import io.renbeza.client.RenbezaOnTargetsCallback
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.DiscoveryEnvironment
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.CallbackIds
import kotlin.jvm.internal.Ref
import io.renbeza.client.meta.util.isDisposedOr
import io.renbeza.client.meta.util.runNamed
import io.renbeza.client.byTargets
import io.renbeza.client.close
import io.renbeza.client.label
import io.renbeza.client.outcomeOf

internal object ClientRegistry {
    /**
     * The one registered client. createClient sets it and closeSession clears it, both under the
     * lock; getSession reads it without the lock.
     */
    private var session: ClientImpl? = null

    /**
     * The default of true means this still returns the session inside the blocked discovery
     * callback; pass false to get null there instead.
     */
    fun findSession(allowPostTarget: Boolean = true): ClientImpl? = synchronized(this) { session.ifNotDiscovering(allowPostTarget) }

    /**
     * Uses the default false, so inside the blocked discovery callback this throws failure 110
     * just as if no session existed.
     */
    fun requireSession(): ClientImpl = synchronized(this) {
        session.ifNotDiscovering() ?: FailureImpl(code = 110, message = "client does not exist").raiseFailureException(null)
    }

    /**
     * An existing session is answered by its clientManager.withOptions(options); with no session a
     * new client is created. While discovery is blocked this throws failure 310/128 instead of
     * returning.
     */
    fun getOrCreateClient(options: ClientOptions): Client = synchronized(this) {
        session.ensureNotDiscovering()?.clientManager?.withOptions(options) ?: createClient(options)
    }

    /**
     * Returns an existing session as is, without applying any options, and calls the options
     * lambda only when a new client must be made, still under the lock.
     */
    fun getOrCreateClientLazy(options: () -> ClientOptions): Client = synchronized(this) {
        session.ensureNotDiscovering() ?: createClient(options())
    }

    /**
     * Creates a temporary discovery client, queries its targets and hands them to onTargetApps;
     * the caller's callback later gets the client chosen there or a failure.
     */
    fun discoverClient(context: Context, targetApps: Iterable<RenbezaTargetApp>?, label: String?, onTargetApps: RenbezaOnTargetApps, callback: CallerCallback<Client>) {
        // With no explicit label, the label derived from the target apps is used as the white
        // label checked later.
        val whiteLabel = label ?: targetApps.label
        // Examples: label "acme" gives ":acme"; no label with target apps labelled "x" gives
        // ":target-apps:x"; no label and no apps gives "", so the environment is named just
        // "discovery".
        val discoverSuffix = label?.let { ":$it" }
            ?: targetApps?.let { ":target-apps" + (whiteLabel?.let { ":$it" } ?: "") } ?: ""
        // The environment name is paired with the device's Android id from context.androidId().
        val discoveryEnv: IntegratorEnvironment = DiscoveryEnvironment("discovery$discoverSuffix", context.androidId())
        val description = discoveryEnv.description

        val clientManagerInitHandler = ThreadHandler(description, false)
        // Prefers the callback handler of the client it is given and falls back to the discovery
        // handler, so a failure with no client still has a thread to be delivered on.
        val clientManagerInitHandlerSelector: (ClientImpl?) -> Handler = HandlerSelector(clientManagerInitHandler)

        // the discovery handler is closed once the caller has been called back
        val clientManagerInitCallback = CallerCallback<Client> { client, failure ->
            try {
                callback.invoke(client, failure)
            } finally {
                clientManagerInitHandler.tryClose(false)
            }
        }

        // Creation errors are turned into a failure outcome here, so they reach the caller through
        // callback instead of being thrown out of discoverClient.
        val outcome = try {
            val apiVersions = intArrayOf(68, 73, 83, 67, 79, 86, 69, 82, 89)
            // LinkedHashSet drops duplicate target apps and keeps the caller's order.
            val apps = targetApps?.let { LinkedHashSet(it.toList()) }
            val integrator = Integrator(
                description,
                secret = apiVersions,
                environment = discoveryEnv,
                targetApps = apps,
                label = label
            )

            // The discovery client runs its callbacks on the discovery handler, so that handler
            // must stay open until the caller has been called back.
            outcomeOf(ClientImpl::class.java, createClient(ClientOptions(
                context = context,
                integrator = integrator,
                handler = clientManagerInitHandler,
                logOptions = LogOptions(4)
            )), null)
        } catch (ex: FailureException) {
            // A FailureException already carries its failure; any other throwable is wrapped by
            // FailureImpl.from below.
            outcomeOf(ClientImpl::class.java, null, ex.failure)
        } catch (error: Throwable) {
            outcomeOf(ClientImpl::class.java, null, FailureImpl.from(error))
        }

        val failure = outcome.failure
        if (failure != null) {
            // With an existing session the failure runs on that client's callback handler,
            // otherwise on the discovery handler. Reason 0 does not trigger isDiscoveryBlocked.
            CallbackDispatcher.post(clientManagerInitHandlerSelector(session), 5, null, 0, false,
                OnTargetsCallbackTask(outcome, clientManagerInitCallback))
        } else {
            // The result is the ClientImpl just created. targets() answers asynchronously, so
            // TargetsCallback carries everything the rest of the flow needs.
            val clientManager = (outcome.resultNonNull as ClientImpl).clientManager
            clientManager.targets(TargetsCallback(clientManager, clientManagerInitCallback, clientManagerInitHandler,
                onTargetApps, context, whiteLabel, clientManagerInitHandlerSelector))
        }
    }

    /**
     * Disposes the client and returns the requests dispose hands back. The session is cleared only
     * when it is this very instance, so closing an older client leaves a newer session in place.
     */
    fun closeSession(client: ClientImpl, cancelReason: Int): List<Request> {
        synchronized(this) {
            val closeables = client.dispose(cancelReason)
            if (session === client) session = null
            return closeables
        }
    }

    /**
     * Checks run in order: while discovery is blocked it throws 310/128 unless
     * allowDiscoveryIntegrator is true; then any existing session fails with code 100, logged on
     * that client's log. Otherwise the new client becomes the session before it is returned.
     */
    fun createClient(clientOptions: ClientOptions, allowDiscoveryIntegrator: Boolean = false): ClientImpl {
        synchronized(this) {
            session.ensureNotDiscovering(allowDiscoveryIntegrator)?.also { found ->
                val logs = "Client already created: $found"
                found.log.log(Log.ERROR, logs)
                FailureImpl(code = 100, message = logs).raiseFailureException(null)
            }

            return ClientImpl(clientOptions).also {
                session = it

                val log = it.log
                // Checking the level first avoids formatting the descriptor and integrator when
                // INFO logging is off.
                if (log.isEnabledAt(Log.INFO)) {
                    log.log(Log.INFO, "Created Renbeza client: %s -> %s: %s",
                        it, it.clientManager.descriptor, it.clientOptions.integrator)
                }
            }
        }
    }

    /**
     * Prints "<null>" while discovery is blocked, even if a session exists.
     */
    override fun toString(): String = session.ifNotDiscovering()?.toString() ?: "<null>"

    /**
     * Raw read with no lock and no discovery check; the tasks below use it only to attach a client
     * trace to exceptions.
     */
    fun getSession(): ClientImpl? = session

    fun ClientImpl?.ifNotDiscovering(allowPostTarget: Boolean = false): ClientImpl? =
        if (isDiscoveryBlocked(allowPostTarget)) null else this

    /**
     * Destructures the current callback into code and reason. Example: code 5 with reason 1 or 3
     * blocks; reason 2 or 0 does not; no current callback gives false. allowPostTarget true never
     * blocks.
     */
    fun isDiscoveryBlocked(allowPostTarget: Boolean): Boolean = CallbackDispatcher.currentCallback()?.let { (code, reason) ->
        // blocked while a callback of kind 5 carrying flag 1 is in progress
        !allowPostTarget && code == 5 && reason != 0 && (reason and 1) == 1
    } ?: false

    /**
     * Returns the receiver unchanged, null included, and throws only when discovery is blocked.
     */
    fun ClientImpl?.ensureNotDiscovering(allowPostTarget: Boolean = false): ClientImpl? = also {
        if (isDiscoveryBlocked(allowPostTarget)) {
            throw FailureException(null, FailureImpl(code = 310, detailedCode = 128, message = "target discovery in progress"))
        }
    }

    internal class HandlerSelector(private val fallback: Handler) : Function1<ClientImpl?, Handler> {
        override fun invoke(client: ClientImpl?): Handler {
            // A client without a manager or callback handler also falls back.
            return client?.clientManager?.callbackHandler() ?: fallback
        }
    }

    /**
     * One-shot answer given to the onTargetApps hook. The responded flag is created fresh for each
     * hook call, so only repeat calls on the same instance are refused.
     */
    internal class OnTargetsCallback(private val registry: ClientRegistry, private val responded: Ref.BooleanRef,
                                     private val onTargetApps: RenbezaOnTargetApps,
                                     private val label: String?,
                                     private val infos: Set<RenbezaTargetApp>,
                                     private val clientManagerInitHandlerSelector: (ClientImpl?) -> Handler,
                                     private val clientManagerInitCallback: CallerCallback<Client>) : RenbezaOnTargetsCallback {

        /**
         * A null intended skips client creation, and a null result is passed to outcomeOf.
         */
        override fun invoke(intended: ClientOptions?) {
            synchronized(registry) {
                // Setting the flag under the registry lock keeps two concurrent answers from both
                // passing; the second throws 310/126 to the hook.
                if (responded.element) FailureImpl(code = 310, detailedCode = 126, severity = 80,
                    message = "already responded: $onTargetApps - $intended").raiseFailureException(null)
                responded.element = true
            }

            val outcome = try {
                // Passes true so the creation is not refused for running inside the blocked
                // discovery callback.
                val created = intended?.let { intendedOptions ->
                    registry.createClient(intendedOptions, true).also { client ->
                        val discoveredIntegrator = client.clientOptions.integrator
                        val discoveredTargetApps = discoveredIntegrator.targetApps
                        val discoveredTarget = discoveredIntegrator.target
                        val discoveredLabel = discoveredIntegrator.label
                        // Compared with !=, so two null labels count as a match.
                        val labelMismatch = discoveredLabel != label

                        var illegalIntegrator: String? =
                            if (labelMismatch) "with different white-label ($discoveredLabel != $label)" else null

                        // The discovered apps pass if any of them targets ANY, or any discovered
                        // info targets ANY or shares a target with one of them. Example: apps [A]
                        // against infos [B] fails with "target app not"; an empty list fails with
                        // the empty-list text.
                        if (illegalIntegrator == null && discoveredTargetApps != null && !discoveredTargetApps.any {
                                it?.target == RenbezaTarget.ANY || infos.any { info ->
                                    info.target == RenbezaTarget.ANY || it?.target == info.target
                                }
                            }) {
                            illegalIntegrator = when (val size = discoveredTargetApps.size) {
                                0 -> "has empty list of target apps, none can ever be"
                                1 -> "target app not"
                                else -> "target apps ($size) not"
                            }
                        }

                        // The integrator's own target must be ANY or a key among the discovered
                        // infos grouped by target.
                        if (illegalIntegrator == null && discoveredTarget != RenbezaTarget.ANY &&
                            !infos.byTargets().containsKey(discoveredTarget)) {
                            illegalIntegrator = "target not"
                        }

                        // Target mismatches are only logged, as "potentially" illegal, and the
                        // client is kept; only a label mismatch fails the call.
                        val log = client.log
                        if (illegalIntegrator != null && log.isEnabledAt(Log.ERROR)) {
                            log.log(Log.ERROR, "Client %s discovered," +
                                    (if (labelMismatch) " " else " potentially ") +
                                    "illegal integrator: (%s, %s) != %s -> %s: %s",
                                illegalIntegrator, discoveredTarget, discoveredTargetApps, infos, discoveredIntegrator, client)
                        }

                        // This is raised after the client has already been created and registered
                        // as the session, so that client is closed before the failure outcome is
                        // delivered.
                        if (labelMismatch) {
                            // Cancel reason 0 is passed to dispose for this close.
                            registry.closeSession(client, 0)
                            FailureImpl(code = 120, detailedCode = 15,
                                message = "$discoveredIntegrator != $label").raiseFailureException(null)
                        }
                    }
                }

                outcomeOf(ClientImpl::class.java, created, null)
            } catch (ex: FailureException) {
                outcomeOf(ClientImpl::class.java, null, ex.failure)
            } catch (error: Throwable) {
                outcomeOf(ClientImpl::class.java, null, FailureImpl.from(error))
            }

            // A created client answers on its own callback handler; failures and null results fall
            // back to the discovery handler. Reason 0 leaves lookups unblocked during delivery.
            CallbackDispatcher.post(clientManagerInitHandlerSelector(outcome.result), 5, null, 0, false,
                OnTargetsCallbackTask(outcome, clientManagerInitCallback))
        }
    }

    /**
     * Receives the target apps from the discovery client's manager and starts the onTargetApps
     * step.
     */
    internal class TargetsCallback(
        private val clientManager: RenbezaClientManager,
        private val callback: CallerCallback<Client>,
        private val handler: Handler,
        private val onTargetApps: RenbezaOnTargetApps,
        private val context: Context,
        private val label: String?,
        private val clientManagerInitHandlerSelector: (ClientImpl?) -> Handler
    ) : CallerCallback<Set<RenbezaTargetApp>> {

        override fun invoke(result: Set<RenbezaTargetApp>?, error: Failure?) {
            val outcome = outcomeOf(Set::class.java, result, error)

            // Called on both the success and failure paths, before the caller is answered.
            clientManager.complete(62)

            val failure = outcome.failure
            // A failure goes straight to the caller on the current thread rather than being
            // posted; that callback also closes the discovery handler.
            if (failure != null) callback.invoke(null, failure) else {
                @Suppress("UNCHECKED_CAST")
                val infos = outcome.resultNonNull as Set<RenbezaTargetApp>
                // Reason 1 is the flag that isDiscoveryBlocked tests together with code 5.
                CallbackDispatcher.post(handler, CallbackIds.CALLBACK_ON_TARGETS, null, 1, false,
                    DiscoverTask(onTargetApps, context, infos, label, clientManagerInitHandlerSelector, callback))
            }
        }
    }

    /**
     * Runs the onTargetApps hook inside a named thread for DiscoverTask, with the same disposed
     * check and record keeping as its direct path.
     */
    internal class ExecTask(private val target: Any,
                            private val callId: Int,
                            private val record: RequestImpl?,
                            private val isCancelTask: Boolean,
                            private val stats: NamedHandler?,
                            private val label: String?,
                            private val onTargetApps: RenbezaOnTargetApps,
                            private val context: Context,
                            private val infos: Set<RenbezaTargetApp>,
                            private val whiteLabel: String?,
                            private val clientManagerInitHandlerSelector: (ClientImpl?) -> Handler,
                            private val clientManagerInitCallback: CallerCallback<Client>
    ) : () -> Unit {
        override fun invoke() {
            val isDisposed = target.isDisposedOr(false)

            // A disposed target is skipped with a warning unless the call is the failure callback,
            // which is still delivered.
            if (isDisposed && callId != CallbackIds.CALLBACK_ON_FAILURE) {
                val log = CallbackDispatcher.log
                if (log != null && log.isEnabledAt(Log.WARN)) {
                    val targetText = target.toString()
                    val message = "!dispatch: $label ~ ${record?.id ?: targetText}"
                    val client = CallbackDispatcher.client
                    log.log(Log.WARN, IllegalStateException(message, null).withClientTrace(client),
                        "Cannot dispatch, disposed: %s ~ %s", label, targetText)
                }
                return
            }

            // The call id is added before the hook runs and removed after recordExec, so it is
            // listed only while the hook is running.
            record?.callbackCodes?.add(callId)
            val number = System.currentTimeMillis()
            try {
                /**
                 * target must be the registry; a failed cast is caught and handled like any error
                 * from the hook.
                 */
                val registry = target as ClientRegistry
                onTargetApps.onTargets(context, infos, OnTargetsCallback(registry, Ref.BooleanRef(), onTargetApps,
                    whiteLabel, infos, clientManagerInitHandlerSelector, clientManagerInitCallback))
            } catch (error: Throwable) {
                // Errors are stored in the dispatcher and taken back in finally, so the pair also
                // picks up anything else stored during the call.
                CallbackDispatcher.exception = error to false
            } finally {
                val (error, fatal) = CallbackDispatcher.takeException()

                val clientResumed = CallbackDispatcher.isClientResumed

                // number is the start time in milliseconds, saved with the error in the record.
                val reference = CallbackRecord(callId, number, "exec", clientResumed, isCancelTask, isDisposed, error)

                record?.let {
                    it.recordExec(reference).remove(callId)
                }

                stats?.execStats?.addRecord(reference)

                CallbackDispatcher.raiseSuppressed(callId, error, fatal)
            }
        }
    }

    /**
     * Named-thread counterpart that delivers a stored error to the callback as a failure, with the
     * same disposed check and record keeping as ExecTask.
     */
    internal class ErrorTask(private val target: Any,
                             private val callId: Int,
                             private val record: RequestImpl?,
                             private val isCancelTask: Boolean,
                             private val stats: NamedHandler?,
                             private val label: String?,
                             private val callback: CallerCallback<Client>,
                             private val error: Throwable) : () -> Unit {
        override fun invoke() {
            val isDisposed = target.isDisposedOr(false)

            if (isDisposed && callId != CallbackIds.CALLBACK_ON_FAILURE) {
                val log = CallbackDispatcher.log
                if (log != null && log.isEnabledAt(Log.WARN)) {
                    val targetText = target.toString()
                    val message = "!dispatch: $label ~ ${record?.id ?: targetText}"
                    val client = CallbackDispatcher.client
                    log.log(Log.WARN, IllegalStateException(message, null).withClientTrace(client),
                        "Cannot dispatch, disposed: %s ~ %s", label, targetText)
                }
                return
            }

            record?.callbackCodes?.add(callId)
            val number = System.currentTimeMillis()
            try {
                callback.invoke(null, FailureImpl.from(error))
            } catch (error: Throwable) {
                CallbackDispatcher.exception = error to false
            } finally {
                val (error, fatal) = CallbackDispatcher.takeException()

                val clientResumed = CallbackDispatcher.isClientResumed

                val reference = CallbackRecord(callId, number, "exec", clientResumed, isCancelTask, isDisposed, error)

                record?.let {
                    it.recordExec(reference).remove(callId)
                }

                stats?.execStats?.addRecord(reference)

                CallbackDispatcher.raiseSuppressed(callId, error, fatal)
            }
        }
    }

    /**
     * Runs on the discovery handler: first calls the onTargetApps hook, then, if that step throws,
     * reports the error to the caller through the same dispatch path.
     */
    internal class DiscoverTask(
        private val onTargetApps: RenbezaOnTargetApps,
        private val context: Context,
        private val infos: Set<RenbezaTargetApp>,
        private val label: String?,
        private val clientManagerInitHandlerSelector: (ClientImpl?) -> Handler,
        private val clientManagerInitCallback: CallerCallback<Client>
    ) : () -> Unit {
        override fun invoke() {
            val registry = ClientRegistry

            val error: Throwable? = try {
                // Without a current call id this throws; the catch below turns that into an error
                // reported to the caller.
                val callId = CallbackDispatcher.callIdOf(CallbackDispatcher.callStack(), null)
                    ?: throw IllegalStateException("!callback", null).withClientTrace(registry.getSession())
                val callLabel = CallbackNameLookup.nameOf(callId, true)
                val handler = CallbackDispatcher.currentHandler()
                // onHandler false marks the run as off a callback handler: the record's cancel
                // flag is set and the thread name gets "!".
                val onHandler = CallbackDispatcher.isCallbackHandler(handler)
                val execHandler = handler as? NamedHandler

                // runs directly on an exec handler without thread naming, otherwise within a named thread
                if (execHandler != null && !execHandler.threadNaming) {
                    val isDisposed = registry.isDisposedOr(false)
                    if (isDisposed && callId != CallbackIds.CALLBACK_ON_FAILURE) {
                        val log = CallbackDispatcher.log
                        if (log != null && log.isEnabledAt(Log.WARN)) {
                            val targetText = registry.toString()
                            val message = "!dispatch: $callLabel ~ $targetText"
                            val client = CallbackDispatcher.client
                            log.log(Log.WARN, IllegalStateException(message, null).withClientTrace(client),
                                "Cannot dispatch, disposed: %s ~ %s", callLabel, targetText)
                        }
                    } else {
                        val number = System.currentTimeMillis()
                        try {
                            onTargetApps.onTargets(context, infos, OnTargetsCallback(registry, Ref.BooleanRef(), onTargetApps,
                                label, infos, clientManagerInitHandlerSelector, clientManagerInitCallback))
                        } catch (failure: Throwable) {
                            CallbackDispatcher.exception = failure to false
                        } finally {
                            val (suppressed, fatal) = CallbackDispatcher.takeException()
                            val reference = CallbackRecord(callId, number, "exec", CallbackDispatcher.isClientResumed,
                                !onHandler, isDisposed, suppressed)
                            execHandler.execStats.addRecord(reference)
                            CallbackDispatcher.raiseSuppressed(callId, suppressed, fatal)
                        }
                    }
                } else {
                    // Example: handler "x" off a callback handler gives thread name "x!"; with no
                    // named handler the base name is "renbeza-thread".
                    runNamed(callId.toString(), (execHandler?.name ?: "renbeza-thread") + (if (!onHandler) "!" else ""),
                        block = ExecTask(registry, callId, null, !onHandler, execHandler, callLabel, onTargetApps, context,
                            infos, label, clientManagerInitHandlerSelector, clientManagerInitCallback))
                }
                // null means the hook step finished without an escaping error.
                null
            } catch (failure: Throwable) {
                // The error is logged and kept so the second phase can report it to the caller.
                CallbackDispatcher.log?.log(Log.ERROR, failure, "Suppressed %s callback exception: %s -> %s",
                    Entity.POS, CallbackNameLookup.nameOf(null), registry)
                failure
            }

            if (error != null) {
                // Here 0 is passed as the fallback to callIdOf instead of null.
                val callId = CallbackDispatcher.callIdOf(CallbackDispatcher.callStack(), 0)
                    ?: throw IllegalStateException("!callback", null).withClientTrace(registry.getSession())
                val callLabel = CallbackNameLookup.nameOf(callId, true)
                val handler = CallbackDispatcher.currentHandler()
                val onHandler = CallbackDispatcher.isCallbackHandler(handler)
                val execHandler = handler as? NamedHandler

                if (execHandler != null && !execHandler.threadNaming) {
                    val isDisposed = registry.isDisposedOr(false)
                    if (isDisposed && callId != CallbackIds.CALLBACK_ON_FAILURE) {
                        val log = CallbackDispatcher.log
                        if (log != null && log.isEnabledAt(Log.WARN)) {
                            val targetText = registry.toString()
                            val message = "!dispatch: $callLabel ~ $targetText"
                            val client = CallbackDispatcher.client
                            log.log(Log.WARN, IllegalStateException(message, null).withClientTrace(client),
                                "Cannot dispatch, disposed: %s ~ %s", callLabel, targetText)
                        }
                    } else {
                        val number = System.currentTimeMillis()
                        try {
                            // clientManagerInitCallback also closes the discovery handler once the
                            // caller has it.
                            clientManagerInitCallback.invoke(null, FailureImpl.from(error))
                        } catch (failure: Throwable) {
                            CallbackDispatcher.exception = failure to false
                        } finally {
                            val (suppressed, fatal) = CallbackDispatcher.takeException()
                            val reference = CallbackRecord(callId, number, "exec", CallbackDispatcher.isClientResumed,
                                !onHandler, isDisposed, suppressed)
                            execHandler.execStats.addRecord(reference)
                            CallbackDispatcher.raiseSuppressed(callId, suppressed, fatal)
                        }
                    }
                } else {
                    runNamed(callId.toString(), (execHandler?.name ?: "renbeza-thread") + (if (!onHandler) "!" else ""),
                        block = ErrorTask(registry, callId, null, !onHandler, execHandler, callLabel, clientManagerInitCallback, error))
                }
            }
        }
    }

    /**
     * Hands a finished outcome to the callback on whatever handler it was posted to.
     */
    internal class OnTargetsCallbackTask(
        private val outcome: Outcome<ClientImpl>,
        private val callback: CallerCallback<Client>
    ) : () -> Unit {
        override fun invoke() {
            callback.invoke(outcome.result, outcome.failure)
        }
    }
}
