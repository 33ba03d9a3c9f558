package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.Logger
import io.renbeza.client.Outcome
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.call
import io.renbeza.client.config.callCatching
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.plus
import java.util.Locale

/**
 * Demonstrates processing Renbeza configuration operations.
 *
 * Most samples come in two variants: one using the outcome API via `callCatching`, and one using the exception API
 * via `call`, where failures are thrown as [FailureException].
 */
object ProcessConfigCallSuspendSamples {

    //region Auxiliary

    /** Eg persist the Renbeza app id. */
    fun saveAppId(logger: Logger, appId: String) {
        logger("SAVE RENBEZA APP ID: %s", appId)
    }

    //endregion

    //region ConfigureAtRenbeza

    /**
     * Configures Renbeza using the outcome API.
     *
     * @see ConfigureAtRenbeza.Caller.callCatching
     */
    suspend fun configureAtRenbezaOutcomeSample(client: Client, locale: Locale? = null): Store? {
        val logger = client.log
        // On failure the store from the outcome, which may be null, is returned after logging.
        val (store, failure) = ConfigureAtRenbeza.callCatching(client, locale) // suspending
        failure?.let {
            logger(it.error, "Could not process configuration: %s", it.requestId)
            return store
        }

        // Capabilities are read only after configuration succeeded, so the log shows the new
        // state.
        val capabilities = client.clientManager.capabilities
        logger("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
        return store
    }

    /**
     * Configures Renbeza using exception API.
     *
     * @see ConfigureAtRenbeza.Caller.call
     */
    suspend fun configureAtRenbezaSample(client: Client, locale: Locale? = null): Store? {
        val logger = client.log
        try {
            // suspending
            val store = ConfigureAtRenbeza.call(client.configManager, locale)

            val capabilities = client.clientManager.capabilities
            logger("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            return store
        }
        catch (e: FailureException) {
            logger(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
    }

    //endregion

    //region ConfigureRenbeza

    /** Sample illustrating how a POS app could use [acquirerStoreIdReferenceOf] to easily configure Renbeza using an "inside terminal" acquirer store id. */
    suspend fun configureRenbezaByAcquirerStoreIdSample(client: Client, acquirerStoreId: String) : Store? {
        val logger = client.log
        try {
            // The raw acquirer store id is wrapped in a reference, so Renbeza resolves the store
            // itself and no store list callback is needed.
            val reference = acquirerStoreIdReferenceOf(acquirerStoreId)
            // suspending
            val store = ConfigureRenbeza.call(client.configManager, reference, null, 441L)

            val capabilities = client.clientManager.capabilities
            logger("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            return store
        } catch (e: FailureException) {
            logger(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Sample illustrating how a POS app could configure Renbeza using an "inside terminal" acquirer store id
     * using the outcome API.
     *
     * Similar to [configureRenbezaByAcquirerStoreIdSample], but using outcome functions.
     *
     * @see ConfigureRenbeza.Caller.callCatching
     * @see acquirerStoreIdReferenceOf
     */
    suspend fun configureRenbezaByAcquirerStoreIdOutcomeSample(client: Client, acquirerStoreId: String) : Store? {
        val logger = client.log
        val (store, failure) = ConfigureRenbeza.callCatching(client, acquirerStoreIdReferenceOf(acquirerStoreId)) // suspending

        // A non-null store is treated as success even if a failure is also present.
        if (store != null) {
            val capabilities = client.clientManager.capabilities
            logger("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
        } else {
            when {
                // no store matches the reference
                failure != null && failure.code == 2400 ->
                    logger(failure.asFailureException(), "No such store: '$acquirerStoreId'")

                else -> logger(failure?.asFailureException(), "Could not process configuration")
            }
        }
        return store
    }

    /**
     * Configures Renbeza using store using exception API.
     *
     * @see ConfigureRenbeza.Caller.call
     * @see [configureRenbezaSample] for an already known / cached [Store].
     */
    suspend fun configureRenbezaSuspendSample(client: Client, name: String): Store? {
        val logger = client.log
        try {
            // suspending
            val store = ConfigureRenbeza.call(client.configManager) { _, stores -> // invoked on list retrieval
                var found = stores.find { it.name.contains(name, true) }
                found
            }

            val capabilities = client.clientManager.capabilities
            logger("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            return store
        }
        catch (e: FailureException) {
            logger(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Configures Renbeza using store using the outcome API.
     *
     * Similar to [configureRenbezaSuspendSample], but handled using [Outcome].
     *
     * @see ConfigureRenbeza.Caller.callCatching
     * @see [configureRenbezaOutcomeSample] for an already known / cached [Store].
     */
    suspend fun configureRenbezaOutcomeSuspendSample(client: Client, name: String): Store? {
        val logger = client.log

        val (store, failure) = ConfigureRenbeza.callCatching(client) { _, stores -> // invoked on list retrieval
            var found = stores.find { it.name.contains(name, true) }
            found
        } // suspending

        failure?.let {
            logger(it.error, "Could not process configuration: %s", it.requestId)
            // The store from the outcome, possibly null, is returned after the failure is logged.
            return store
        }

        val capabilities = client.clientManager.capabilities
        logger("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
        return store
    }


    /**
     * Configures Renbeza using store using the exception API.
     *
     * @see ConfigureRenbeza.Caller.call
     */
    suspend fun configureRenbezaSample(client: Client, store: Store): Store? {
        val logger = client.log
        try {
            // suspending
            val configuredStore = ConfigureRenbeza.call(client.configManager, store)

            val capabilities = client.clientManager.capabilities
            logger("Configured Renbeza: %s -> %s", configuredStore, capabilities?.descriptor)
            return configuredStore
        }
        catch (e: FailureException) {
            logger(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Configures Renbeza using store using outcome API.
     * @see ConfigureRenbeza.Caller.callCatching
     */
    suspend fun configureRenbezaOutcomeSample(client: Client, store: Store? = null): Store? {
        val logger = client.log
        // With no store given, chooseStore falls back to a random store from the retrieved list.
        val (configuredStore, failure) = ConfigureRenbeza.callCatching(client) { request, stores, callback ->
            chooseStore(store, request, stores, callback)
        } // suspending

        failure?.let {
            logger(it.error, "Could not process configuration: %s", it.requestId)
            return configuredStore
        }

        val capabilities = client.clientManager.capabilities
        logger("Configured Renbeza: %s -> %s", configuredStore, capabilities?.descriptor)
        return configuredStore
    }

    /** Picks the given store, or a random one of the retrieved stores if none is given. */
    fun chooseStore(store: Store?, request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) {
        // With no store given and an empty list, the request is aborted: there is no store to pass.
        val chosen = store ?: stores.randomOrNull()
        if (chosen != null) callback(request, chosen) else callback.abort(request, 42, "No store to configure")
    }

    //endregion


    //region LaunchRenbeza


    /**
     * Launches Renbeza using the outcome API.
     *
     * @see LaunchRenbeza.Caller.callCatching
     */
    suspend fun launchRenbezaOutcomeSample(client: Client, locale: Locale? = null): Boolean {
        val logger = client.log
        val posResumed = if (client.clientManager.resumed) "resumed" else "in background"
        // Both the resumed state before and after the suspending launch are read, so the log shows
        // whether the pos app moved to the background while Renbeza was launched.
        val (started, failure) = LaunchRenbeza.callCatching(client, locale, null, null, 1001L) // suspending

        val capabilities = client.clientManager.capabilities?.descriptor
        // Read again after the launch, since launching Renbeza can change whether this app is
        // resumed.
        val spResumed = if (client.clientManager.resumed) "resumed" else "in background"

        // A null result counts as not started, the same as false.
        if (started == true)
            logger("Launched Renbeza app, pos app %s (was %s): %s", spResumed, posResumed, capabilities)
        else
            logger(failure?.error, "Could not launch Renbeza app, pos app %s (was %s): %s", spResumed, posResumed, capabilities)

        // A null result is reported as false, so callers only ever get true when the launch was
        // confirmed.
        return started ?: false
    }

    /**
     * Launches Renbeza using exception API.
     *
     * @see LaunchRenbeza.Caller.call
     */
    suspend fun launchRenbezaSample(client: Client, locale: Locale? = null, action: String? = null): Boolean {
        val logger = client.log
        val posResumed = if (client.clientManager.resumed) "resumed" else "in background"
        try {
            // suspending
            val started = LaunchRenbeza.call(client.configManager, locale, action, null, 1001L)

            val capabilities = client.clientManager.capabilities?.descriptor
            val spResumed = if (client.clientManager.resumed) "resumed" else "in background"

            if (started)
                logger("Launched Renbeza app, pos app %s (was %s): %s", spResumed, posResumed, capabilities)
            else
                logger("Could not launch Renbeza app, pos app %s (was %s): %s", spResumed, posResumed, capabilities)

            return started
        }
        catch (e: FailureException) {
            // A failure is reported as false, the same as a launch that did not start.
            logger(e, "Could not process launch: %s", e.failure.requestId)
            return false
        }
    }

    //endregion


    //region ReleaseRenbeza


    /**
     * Releases Renbeza using the outcome API.
     *
     * @see ReleaseRenbeza.Caller.callCatching
     */
    suspend fun releaseRenbezaOutcomeSample(client: Client) {
        val logger = client.log
        // On success the release returns the capabilities, which may be null in the outcome API,
        // hence the safe calls in the log below.
        val (capabilities, failure) = ReleaseRenbeza.callCatching(client) // suspending

        failure?.let {
            logger(it.error, "Could not release Renbeza: %s", it.requestId)
            return
        }

        logger("Released Renbeza: %s = (store: %s, terminal: %s) -> readiness: %s",
                capabilities, capabilities?.store, capabilities?.terminalConfigId, capabilities?.readiness)
    }

    /**
     * Releases Renbeza using the exception API.
     *
     * @see ReleaseRenbeza.Caller.call
     */
    suspend fun releaseRenbezaSample(client: Client) {
        val logger = client.log
        try {
            // suspending
            val capabilities = ReleaseRenbeza.call(client.configManager)
            logger("Released Renbeza: %s = (store: %s, terminal: %s) -> readiness: %s",
                    capabilities, capabilities.store, capabilities.terminalConfigId, capabilities.readiness)
        }
        catch (e: FailureException) {
            logger(e, "Could not process release: %s", e.failure.requestId)
        }
    }

    //endregion


    //region LoginRenbeza


    /** Handles login state requests: provides the credentials, or aborts the login. */
    fun onLoginRequest(credentials: RenbezaCredentials, logger: Logger, client: Client, request: Request,
                       state: LoginRenbeza.State, key: RenbezaKey?, callback: Action.Callback) {
        when (state) {
            // Only the ENTER_CREDENTIALS state is answered with credentials; every other state
            // aborts the request with code 42.
            LoginRenbeza.State.ENTER_CREDENTIALS -> callback(request, credentials)
            else -> {
                // in this sample, any other state aborts the login
                logger("Aborted login: %s", request.abort(42, "invalid credentials"))

                // make sure to clobber any unwanted credentials
                client.configManager.clobber(credentials)
            }
        }
    }

    /**
     * Process login using the outcome API.
     * @see LoginRenbeza.Caller.callCatching
     */
    suspend fun loginRenbezaOutcomeSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? {
        val logger = client.log

        // Login state requests are delegated to onLoginRequest, which either supplies the
        // credentials through the callback or aborts the request.
        val (logginResult, failure) = LoginRenbeza.callCatching(client, force) { request, state, key, callback ->
            onLoginRequest(credentials, logger, client, request, state, key, callback)
        } // suspending

        // On failure the partial result, which may be null, is returned as is, so a null result
        // does not by itself mean the login failed.
        failure?.let {
            logger(it.error, "Could not process login: %s", it.requestId)
            return logginResult
        }

        val capabilities = client.clientManager.capabilities
        // A true result is reported as a new login; false or null is logged as already logged in.
        if (logginResult == true)
            logger("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
        else
            logger("Renbeza already logged in: %s", capabilities?.descriptor)

        return logginResult
    }

    /**
     * Process login using the exception API.
     * @see LoginRenbeza.Caller.call
     */
    suspend fun loginRenbezaSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? {
        val logger = client.log
        try {
            // suspending
            val logginResult = LoginRenbeza.call(client.configManager, credentials, force)

            val capabilities = client.clientManager.capabilities
            // The app id is saved only when capabilities, their descriptor and the app id are all
            // non-null.
            capabilities?.descriptor?.appId?.let { saveAppIdOnLogin(logger, it) }

            // Only a true result is logged as a new login; any other result is logged as already
            // logged in.
            if (logginResult == true)
                logger("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
            else
                logger("Renbeza already logged in: %s", capabilities?.descriptor)

            return logginResult
        }
        catch (e: FailureException) {
            logger(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Process login using the outcome API.
     * @see LoginRenbeza.Caller.callCatching
     */
    suspend fun loginRenbezaOutcomeSuspendSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? {
        val logger = client.log

        // The credentials are returned directly from the lambda rather than passed to a callback,
        // and no UI is shown.
        val (logginResult, failure) = LoginRenbeza.callCatching(client, force) /* no UI */ { request, state, _ ->
            when (state) {
                // This lambda returns the credentials for ENTER_CREDENTIALS; in the else branch
                // the value of the last expression, the clobber call, is returned instead.
                LoginRenbeza.State.ENTER_CREDENTIALS -> credentials
                else -> {
                    logger("Aborted login: %s", request.abort(42, "invalid credentials"))
                    // make sure to clobber any unwanted credentials
                    client.configManager.clobber(credentials)
                }
            }
        } // suspending

        failure?.let {
            logger(it.error, "Could not process login: %s", it.requestId)
            return logginResult
        }

        val capabilities = client.clientManager.capabilities
        if (logginResult == true)
            logger("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
        else
            logger("Renbeza already logged in: %s", capabilities?.descriptor)

        return logginResult
    }

    /**
     * Process login using the exception API.
     * @see LoginRenbeza.Caller.call
     */
    suspend fun loginRenbezaSuspendSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? {
        val logger = client.log
        try {
            // suspending
            val logginResult = LoginRenbeza.call(client.configManager, force) /* no UI */ { request, state, _ ->
                when (state) {
                    LoginRenbeza.State.ENTER_CREDENTIALS -> credentials
                    else -> {
                        logger("Aborted login: %s", request.abort(42, "invalid credentials"))
                        // make sure to clobber any unwanted credentials
                        client.configManager.clobber(credentials)
                    }
                }
            }

            val capabilities = client.clientManager.capabilities
            capabilities?.descriptor?.appId?.let { saveAppIdOnLoginSuspend(logger, it) }

            if (logginResult == true)
                logger("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
            else
                logger("Renbeza already logged in: %s", capabilities?.descriptor)

            return logginResult
        }
        catch (e: FailureException) {
            logger(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
    }

    fun saveAppIdOnLogin(logger: Logger, appId: String) {
        logger("SAVE RENBEZA APP ID: %s", appId)
    }

    fun saveAppIdOnLoginSuspend(logger: Logger, appId: String) {
        logger("SAVE RENBEZA APP ID: %s", appId)
    }

    //endregion


    //region LoginAtRenbezaSample


    /** Simple sample handling login using outcome API. */
    suspend fun loginAtRenbezaOutcomeSample(client: Client, force: Boolean = false, locale: Locale? = null): Boolean? {
        val logger = client.log
        val (logginResult, failure) = LoginAtRenbeza.callCatching(client, force, locale) // suspending

        val capabilities = client.clientManager.capabilities
        // Capabilities are read before the failure check, so they are taken even when the login
        // failed.
        when {
            failure != null -> {
                logger(failure.error, "Could not process login: %s", failure.requestId)
                return logginResult
            }
            logginResult == true -> logger("Renbeza login: %s", capabilities?.descriptor)
            else -> logger("Renbeza already logged in: %s", capabilities?.descriptor)
        }

        return logginResult
    }

    /** Simple sample handling login using exception API. */
    suspend fun loginAtRenbezaSample(client: Client, force: Boolean = false, locale: Locale? = null): Boolean? {
        val logger = client.log
        try {
            // suspending
            val logginResult = LoginAtRenbeza.call(client.configManager, force, locale)

            val capabilities = client.clientManager.capabilities
            capabilities?.descriptor?.appId?.let { saveAppId(logger, it) }

            // Here the result is a non-null Boolean, so false means the client was already logged
            // in.
            if (logginResult) logger("Renbeza login: %s", capabilities?.descriptor)
            else logger("Renbeza already logged in: %s", capabilities?.descriptor)

            return logginResult
        }
        catch (e: FailureException) {
            logger(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
    }

    //endregion


    //region UnlockRenbeza Sample


    /** Demonstrates logging in with the given credentials combined with an unlock token. */
    suspend fun unlockRenbezaSample(client: Client, credentials: RenbezaCredentials, unlockToken: CharArray): Boolean {
        val logger = client.log
        try {
            // suspending
            val logginResult = LoginRenbeza.call(client.configManager, credentials + unlockToken)

            val capabilities = client.clientManager.capabilities
            logger("Renbeza login and unlocked: %s", capabilities?.descriptor)

            return logginResult
        } catch (e: FailureException) {
            logger(e, "Could not process login and unlock: %s", e.failure.requestId)
            // Any failure is reported as false, so callers cannot tell a failure apart from an
            // unsuccessful login.
            return false
        }
    }

//endregion
}
