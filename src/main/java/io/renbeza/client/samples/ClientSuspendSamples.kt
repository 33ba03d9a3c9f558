package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.LogOptions
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Readiness
import io.renbeza.client.Request
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaOnTargetApps
import io.renbeza.client.RenbezaOnTargets
import io.renbeza.client.RenbezaOnTargetsCallback
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.byTargets
import io.renbeza.client.clientForTarget
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.connect
import io.renbeza.client.defaultCurrency
import io.renbeza.client.newHandler
import io.renbeza.client.readiness
import io.renbeza.client.targets
import io.renbeza.client.toRenbezaTargets
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStore
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.LoginRenbezaOnCredentials
import io.renbeza.client.config.callCatching
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.call
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ClientSuspendSamples {

    fun connectWithLogging(
        client: Client,
        log: Logger,
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
        handler: Handler,
        runnable: Runnable
    ) {

        client.clientManager.connect { capabilities, failure ->

            logConnectResult(log, scope, dispatcher, handler, runnable, capabilities, failure)

        }

    }

    fun requestWithLogging(
        client: Client,
        log: Logger,
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher
    ) {

        val transaction = object : LoyaltyTransaction {
            // Evaluated once when the object is created. onAmount returns this same amount for any
            // loyalty token.
            override val amount: Amount = amountOf(256, client.clientManager.capabilities.defaultCurrency("DKK"))
            override fun onSuccess(request: Request, result: Transaction) =
                log("Case 3: invoked on '%s: %s=%s', onSuccess: %s", scope, dispatcher, Thread.currentThread().name, result)

            // The token is short-lived, so it is used only inside this call and is not kept.
            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Case 3: invoked on '%s: %s=%s', onAmount: %s", scope, dispatcher, Thread.currentThread().name, loyaltyToken)
                // Answers the amount request. Without this call the request has no amount to
                // continue with.
                callback(request, amount)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
                log("Case 3: invoked on '%s: %s=%s', onFailure: %s", scope, dispatcher, Thread.currentThread().name, failure)

        }

        client.transactionManager.requestFor(transaction) { req ->

            logRequest(log, scope, dispatcher, req)

        }

    }

    fun logRequest(
        log: Logger,
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
        request: Request
    ) {

        log("Case 3: invoked on '%s: %s=%s', request: %s", scope, dispatcher, Thread.currentThread().name, request)
        // The request is processed right after it is logged, inside the requestFor callback.
        request.process()

    }

    fun logConnectResult(
        log: Logger,
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
        handler: Handler,
        runnable: Runnable,
        result: Capabilities?,
        failure: Failure?
    ) {

        log("Case 1: invoked on '%s: %s=%s', connect: %s", scope, dispatcher, Thread.currentThread().name, failure == null)
        // Posted whether or not connect failed, so case 2 always runs. Posting also starts it
        // outside this callback.
        handler.post(runnable)

    }

    fun launchHandlerSample(
        scope: CoroutineScope,
        client: Client,
        log: Logger,
        dispatcher: CoroutineDispatcher,
        handler: Handler,
        runnable: Runnable
    ) {

        scope.launch {

            try {

                // Suspends until the call completes and reports failure by throwing
                // FailureException.
                val transaction = GetTransactions.Caller.call(client.transactionManager)

                log("Case 2: invoked on '%s: %s=%s', transaction: %s", scope, dispatcher, Thread.currentThread().name, transaction)

            } catch (cause: FailureException) {

                log("Case 2: invoked on '%s: %s=%s', failure: %s", scope, dispatcher, Thread.currentThread().name, cause)

            }

            // Reached after both a result and a FailureException, so case 3 always follows case 2.
            // Any other exception skips the post and ends the chain.
            handler.post(runnable)

        }

    }

    // region ClientOptions by RenbezaTarget

    // Notifies client options for each discovered target that has a matching integrator, followed by `null`.
    fun notifyTargetOptionsByMap(prioritized: Set<Integrator>, androidContext: Context, discoveredTargetApps: Map<String, RenbezaTarget>, onTargets: RenbezaOnTargetsCallback) {
        // If two integrators share a target, the later one in set iteration order replaces the
        // earlier, so only one set of options is sent per target.
        val integratorsByTarget = prioritized.associateBy { integrator -> integrator.target }

        val targets = discoveredTargetApps.byTargets() // group the discovered apps by Renbeza target
        // The destructured entry yields only the target. Targets with no matching integrator are
        // skipped, and options follow the order returned by byTargets.
        targets.forEach { (target) ->
            val integrator = integratorsByTarget[target]
            if (integrator != null) {
                val options = ClientOptions(androidContext, integrator)
                onTargets(options)
            }
        }

        // The trailing null is always sent, even when no target matched, so the receiver knows no
        // more options follow.
        onTargets(null)
    }

    // Notifies client options for each discovered target that has a matching integrator, followed by `null`.
    fun notifyTargetOptionsByApps(prioritizedSet: Set<Integrator>, androidContext: Context, discoveredTargetApps: Set<RenbezaTargetApp>, onTargets: RenbezaOnTargetsCallback) {
        // Same matching as notifyTargetOptionsByMap, but the discovered apps come as a set of
        // RenbezaTargetApp.
        val prioritizedMap = prioritizedSet.associateBy { integrator -> integrator.target }

        val targets = discoveredTargetApps.byTargets() // group the discovered apps by Renbeza target
        targets.forEach { (target) ->
            val integrator = prioritizedMap[target]
            if (integrator != null) {
                val options = ClientOptions(androidContext, integrator)
                onTargets(options)
            }
        }

        onTargets(null)
    }

    // Notifies client options for each discovered white-label target that has a matching integrator, followed by `null`.
    fun notifyWhiteLabelOptions(prioritizedSet: Set<Integrator>, androidContext: Context, discoveredTargetApps: Set<RenbezaTargetApp>, onTargets: RenbezaOnTargetsCallback) {
        // Same matching as notifyTargetOptionsByApps. Only the target decides a match, not the
        // white-label.
        val prioritizedMap = prioritizedSet.associateBy { integrator -> integrator.target }

        val targets = discoveredTargetApps.byTargets() // group the discovered apps by Renbeza target
        targets.forEach { (target) ->
            val integrator = prioritizedMap[target]
            if (integrator != null) {
                val options = ClientOptions(androidContext, integrator)
                onTargets(options)
            }
        }

        onTargets(null)
    }

    // endregion

    // region ClientOptions for Coroutine Handler

    /**
     * @see Handler
     * @see newHandler
     * @see CoroutineScope
     * @see CoroutineDispatcher
     */
    fun clientOptionsCoroutineHandlerSample(context: Context, coroutineScope: CoroutineScope = GlobalScope, dispatcher: CoroutineDispatcher = Dispatchers.Default, integrator: Integrator = ClientSamples.createIntegratorSample()) {
        val clientOptions = object : ClientOptions(context, integrator) {
            // The handler is built from the scope and dispatcher. Each case logs the current
            // thread name to show where its callback actually ran.
            override val handler: Handler = coroutineScope.newHandler(dispatcher, "pos-coroutine-handler")
            override val logOptions: LogOptions = LogOptions(2)
        }

        val client = Renbeza.clientWithOptionsOrNew(clientOptions)
        val clientLog = client.log

        // Case 2 and case 3 are posted to the main looper, so each step starts on the main thread,
        // not on the thread that ran the previous callback.
        val themesHandler = Handler(Looper.getMainLooper())

        // Each call builds a fresh Runnable, so nothing is shared between posts.
        fun requestNextByCoroutine() = requestWithLogging(client, clientLog, coroutineScope, dispatcher)
        fun requestCodeRunnable() = Runnable { requestNextByCoroutine() }

        fun proceedToNextInHandler() = launchHandlerSample(coroutineScope, client, clientLog, dispatcher, themesHandler, requestCodeRunnable())
        fun handlerCodeRunnable() = Runnable { proceedToNextInHandler() }

        // Chain: connect (case 1), then get transactions in a coroutine (case 2), then a loyalty request (case 3).
        fun fetchTransactionFromCoroutine() = connectWithLogging(client, clientLog, coroutineScope, dispatcher, themesHandler, handlerCodeRunnable())
        // Posted, not called directly, so connect starts from the main thread even when this
        // sample is invoked elsewhere.
        themesHandler.post { fetchTransactionFromCoroutine() }
    }

    // endregion

    // region Client by Capabilities

    fun clientReadySample(client: Client, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            // `result` is null when reading readiness failed, which the `else` branch reports as
            // not ready.
            val readiness = client.readiness().result

            when {
                readiness?.ready == true -> {
                    client.log("Client is ready to process transactions: %s", client)
                }

                else -> {
                    client.log("Client is *not* ready to process transactions: %s", client)
                }
            }
        }
    }

    /**
     * The same requestCode (987 by default) is passed to both the login and the configure call.
     * Returns null only when readiness could not be read.
     */
    suspend fun ensureClientReadySample(client: Client, onCredentials: LoginRenbezaOnCredentials, onStore: ConfigureRenbezaOnStore, requestCode: Long? = 987L): Readiness? {

        // Yields null when capabilities are null, so callers can fall back with `?:` to the
        // snapshot read at the start.
        fun Capabilities?.inspect() =
            this?.readiness

        val clientManager = client.clientManager
        val log = client.log

        val (readiness, failure) = clientManager.readiness()

        log("Client readiness: %s", readiness ?: failure)
        log(" - ready:         %s", readiness?.ready)
        log(" - authenticated: %s", readiness?.authenticated)
        log(" - configured:    %s", readiness?.configured)
        log(" - quarantined:   %s", readiness?.quarantined)
        log(" - locked:        %s", readiness?.locked)
        // `%<tL` reuses the previous argument, so `created` prints as
        // hours:minutes:seconds.milliseconds, e.g. "14:03:07.250".
        log(" - created:       %tT.%<tL", readiness?.created)

        return when {
            // A null readiness means the readiness call failed, so null is returned. An already
            // ready client needs no login or configure.
            readiness == null || readiness.ready ->
                readiness // <- nothing to do.

            // A quarantined client is returned as-is, with no login or configure attempt.
            readiness.quarantined ->
                readiness

            // Login is tried only when not yet authenticated, and its failure (component2) picks
            // this branch. After a successful login, evaluation falls through to the `configured`
            // check, which still reads the snapshot taken before login.
            !readiness.authenticated && LoginRenbeza.Caller.callCatching(client, false, requestCode, onCredentials).component2() != null ->
                clientManager.capabilities.inspect() ?: readiness // <- login failed.

            readiness.configured ->
                readiness

            else -> {
                // The configure outcome is not inspected here. The returned readiness is re-read
                // from the current capabilities and falls back to the earlier snapshot when
                // capabilities are null.
                ConfigureRenbeza.Caller.callCatching(client, requestCode, onStore)
                clientManager.capabilities.inspect() ?: readiness
            }
        }

    }

    fun clientAuthenticatedSample(client: Client, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            val readiness = client.readiness().result
            when {
                // A null readiness counts as not authenticated.
                readiness?.authenticated == true ->
                    client.log("Client is authenticated: %s", client)
                else ->
                    client.log("Client is *not* authenticated: %s", client)
            }
        }
    }

    fun clientConfiguredSample(client: Client, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            val readiness = client.readiness().result
            when {
                // A null readiness counts as not configured.
                readiness?.configured == true ->
                    client.log("Client is configured: %s", client)
                else ->
                    client.log("Client is *not* configured: %s", client)
            }
        }
    }

    fun clientConnectSample(client: Client, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            val (capabilities, failure) = client.connect()
            when {
                // On failure, capabilities are not logged. Only the failure's error goes to the
                // error log.
                failure != null ->
                    client.log.err(failure.error, "Client could not connect: %s", client)
                else ->
                    client.log("Client is connected: %s -> %s", capabilities, client)
            }
        }
    }

    // endregion

    // region Client by Target App

    /**
     * Creates a client via `Renbeza.clientForTarget` for the given [targetApps], with [onTargets] providing the [ClientOptions], and logs the outcome.
     *
     * @param [androidContext] the context to use for creating the client.
     * @param [onTargets] delegate providing [ClientOptions] for the discovered target apps.
     * @param [coroutineScope] the scope in which the client is created.
     * @param [targetApps] the Renbeza apps to target, in order.
     */
    fun createClientForTargetAppDelegateSample(androidContext: Context, onTargets: RenbezaOnTargetApps, coroutineScope: CoroutineScope = GlobalScope, vararg targetApps: RenbezaTargetApp) {
        // The vararg is turned into a list that keeps the order given, which is the order in which
        // the apps are targeted.
        val discoveredTargetApps = targetApps.toList()

        Log.i("renbeza-test", "Renbeza apps to target in order: $discoveredTargetApps")

        coroutineScope.launch {
            // There are three outcomes: a failure, a client, or neither when the factory provided
            // no options.
            val (client, failure) = Renbeza.clientForTarget(androidContext, discoveredTargetApps, onTargets)
            if (failure != null) {
                // asFailureException lets the failure be logged with a stack trace.
                Log.i("renbeza-test", "Could not create client: $failure ($discoveredTargetApps)", failure.asFailureException())
            } else {
                // A null client without a failure means onTargets never supplied options.
                Log.i("renbeza-test", if (client != null) "Created client for target: ${client.clientOptions.integrator.target} -> $client ($discoveredTargetApps)" else "No client options created by factory ($discoveredTargetApps)")
            }
        }
    }

    /**
     * Same as [createClientForTargetAppDelegateSample], but with the [ClientOptions] created from a known set of [integrators].
     *
     * @param [androidContext] the context to use for creating the client.
     * @param [integrators] the integrators, matched to the discovered targets by [Integrator.target].
     * @param [coroutineScope] the scope in which the client is created.
     * @param [targetApps] the Renbeza apps to target, in order.
     */
    fun createClientForTargetAppSample(androidContext: Context, integrators: Set<Integrator>, coroutineScope: CoroutineScope = GlobalScope, vararg targetApps: RenbezaTargetApp) =
        createClientForTargetAppDelegateSample(androidContext, { context, targets, onOptions ->
            notifyTargetOptionsByApps(integrators, context, targets, onOptions)
        }, coroutineScope, *targetApps)

    // endregion

    // region Client by Target

    /**
     * Creates a client via `Renbeza.clientForTarget`, with [onTargets] providing the [ClientOptions], and logs the outcome.
     *
     * @param [androidContext] the context to use for creating the client.
     * @param [onTargets] delegate providing [ClientOptions] for the discovered targets.
     * @param [coroutineScope] the scope in which the client is created.
     */
    fun createClientForTargetDelegateSample(androidContext: Context, onTargets: RenbezaOnTargets, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            val (client, failure) = Renbeza.clientForTarget(androidContext, onTargets)
            if (failure != null) {
                Log.i("renbeza-test", "Could not create client: $failure", failure.asFailureException())
            } else {
                // A null client without a failure means onTargets never supplied options.
                Log.i("renbeza-test", if (client != null) "Created client for target: ${client.clientOptions.integrator.target} -> $client" else "No client options created by factory")
            }
        }
    }

    /**
     * Same as [createClientForTargetDelegateSample], but with the [ClientOptions] created from a known set of [integrators].
     *
     * @param [androidContext] the context to use for creating the client.
     * @param [integrators] the integrators, matched to the discovered targets by [Integrator.target].
     * @param [coroutineScope] the scope in which the client is created.
     */
    fun createClientForTargetSample(androidContext: Context, integrators: Set<Integrator>, coroutineScope: CoroutineScope = GlobalScope) =
        createClientForTargetDelegateSample(androidContext, { context, targets, onOptions ->
            notifyTargetOptionsByMap(integrators, context, targets, onOptions)
        }, coroutineScope)

    // endregion

    // region Client by White-label app

    /**
     * Creates a client via `Renbeza.clientForTarget` for the white-label apps given by [label], with [onTargets] providing the [ClientOptions], and logs the outcome.
     *
     * @param [androidContext] the context to use for creating the client.
     * @param [onTargets] delegate providing [ClientOptions] for the discovered target apps.
     * @param [coroutineScope] the scope in which the client is created.
     * @param [label] the white-label to target.
     */
    fun createClientForWhiteLabelAppDelegateSample(androidContext: Context, onTargets: RenbezaOnTargetApps, coroutineScope: CoroutineScope = GlobalScope, label: String) {
        Log.i("renbeza-test", "White-label Renbeza apps to target: $label")

        coroutineScope.launch {
            val (client, failure) = Renbeza.clientForTarget(androidContext, label, onTargets)
            if (failure != null) {
                Log.i("renbeza-test", "Could not create client: $failure ($label)", failure.asFailureException())
            } else {
                // A null client without a failure means onTargets never supplied options.
                Log.i("renbeza-test", if (client != null) "Created client for white-label app: ${client.clientOptions.integrator.target} -> $client ($label)" else "No client options created by factory ($label)")
            }
        }
    }

    /**
     * Same as [createClientForWhiteLabelAppDelegateSample], but with the [ClientOptions] created from a known set of [integrators].
     *
     * @param [androidContext] the context to use for creating the client.
     * @param [integrators] the integrators, matched to the discovered targets by [Integrator.target].
     * @param [coroutineScope] the scope in which the client is created.
     * @param [label] the white-label to target.
     */
    fun createClientForWhiteLabelAppSample(androidContext: Context, integrators: Set<Integrator>, coroutineScope: CoroutineScope = GlobalScope, label: String) =
        createClientForWhiteLabelAppDelegateSample(androidContext, { context, targets, onOptions ->
            notifyWhiteLabelOptions(integrators, context, targets, onOptions)
        }, coroutineScope, label)

    // endregion

    // region Client by RenbezaTargetApps

    fun renbezaTargetsSample(client: Client, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            val log = client.log
            val clientManager = client.clientManager
            val (discovered, failure) = clientManager.targets()

            if (failure != null) {
                log("Could not discover Renbeza targets on device: %s", failure)
            } else if (discovered != null) {
                // The descriptor of the app the client currently reaches. When capabilities are
                // null, every entry logs as not connected.
                val responding = clientManager.capabilities?.descriptor

                // Maps each discovered package name to its Renbeza target.
                val distinctTargets = discovered.toRenbezaTargets()

                log("Discovered %d prioritized and *potentially* connectible Renbeza targets on device:", discovered.size)

                // Priority is 1-based, so the first entry logs as "Priority 1". Order follows the
                // map's iteration order.
                distinctTargets.entries.forEachIndexed { idx, (packageName, target) ->
                    val isRespondingDefaultAppOrBundle = responding?.appPackage == packageName
                    log("- Priority %d: (package name, target, connected) = (%s, %s, %s)", idx + 1, packageName, target, isRespondingDefaultAppOrBundle)
                }
            }
        }
    }

    fun renbezaTargetAppsSample(client: Client, coroutineScope: CoroutineScope = GlobalScope) {
        coroutineScope.launch {
            val log = client.log
            val clientManager = client.clientManager
            val (discovered, failure) = clientManager.targets()

            if (failure != null) {
                log("Could not discover Renbeza targets on device: %s", failure)
            } else if (discovered != null) {
                val target = clientManager.capabilities?.descriptor

                log("Discovered %d prioritized and *potentially* connectible Renbeza targets on device:", discovered.size)

                discovered.forEachIndexed { idx, app ->
                    val isRespondingDefaultAppOrBundle = target?.appPackage == app.name
                    log("- Priority %d: (package name, target, connected) = (%s, %s, %s)", idx + 1, app.name, app.target, isRespondingDefaultAppOrBundle)
                }
            }
        }
    }

    // endregion

}
