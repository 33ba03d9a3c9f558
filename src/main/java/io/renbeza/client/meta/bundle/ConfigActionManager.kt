/*
 * Turns config actions into dispatchable invocations and routes their replies back to the caller.
 * A request passes through resolveInfo, which wraps the action, looks up its ActionMeta and packs
 * the per-type arguments. The meta comes from createMeta, keyed by the exact class that typeOf
 * returns. Incoming module ids map back to classes through resolveType, and that table has to stay
 * in step with the rates given in createMeta. In handleMessage, three message ids are sent to
 * helpers that build callback objects and hand them to the action's own handlers. clobber wipes
 * credentials, and buildFailure maps remote root causes onto config failure codes.
 */
package io.renbeza.client.meta.bundle

import android.util.Log
import io.renbeza.client.meta.bundle2.VERSION_20
import io.renbeza.client.meta.bundle2.VERSION_8
import io.renbeza.client.meta.bundle2.VERSION_9
import android.os.PersistableBundle
import androidx.annotation.WorkerThread
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.config.StoreReferenceType
import io.renbeza.client.config.reference
import io.renbeza.client.domain.EncryptedPassword
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.UsernamePassword
import io.renbeza.client.domain.usernamePasswordOf
import io.renbeza.client.meta.bundle2.RequestSenderConfig
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.ActionMeta
import io.renbeza.client.meta.dispatch.CallbackDispatcher
import io.renbeza.client.meta.dispatch.CapabilityView
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.PrivilegeFactory
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.RequestView
import io.renbeza.client.meta.dispatch.RenbezaRsaKey
import io.renbeza.client.meta.dispatch.createFailure
import io.renbeza.client.meta.dispatch.protocolSelector
import io.renbeza.client.meta.keys.RateSet
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.terminal.DefaultStore
import io.renbeza.client.meta.terminal.PartnerStore
import io.renbeza.client.meta.util.wipe
import io.renbeza.client.rootCause
import io.renbeza.client.chunk

/**
 * Serves exactly the eleven ConfigAction subtypes listed in typeOf. Any other action gets null
 * from typeOf and createMeta, and resolveType never yields it.
 */
internal class ConfigActionManager(requests: RequestView<ConfigAction<*>>) :
    RequestDispatcher<ConfigAction<*>>(requests), ConfigManager {
    /**
     * The dispatcher code for this manager. GetStore is the only meta below that passes it on
     * explicitly, through code = code.
     */
    override val code: Int = 20

    /**
     * Pairs this manager with a ConfigBundleMapper built from the inherited client and logger.
     */
    override fun createProcessor() = RequestSenderConfig(this, ConfigBundleMapper(client, logger))

    //******************************************************************************************************************
    // Generation
    //******************************************************************************************************************

    override fun resolveInfo(action: ConfigAction<*>, id: Int): ActionInvocation<ConfigAction<*>>? {
        // A null from wrapAction aborts the request with no invocation. All branches below use the
        // wrapped action, not the one passed in.
        val wrapped: ConfigAction<*> = action.wrapAction(this) ?: return null
        // Without meta there is nothing to dispatch, so a type that createMeta does not know also
        // yields null here.
        val meta = resolveMeta(wrapped) ?: return null
        // GetStore's three reference arguments land at args 0, 1 and 2 in this order. Its
        // stateReducer in createMeta reads those same three slots, so reordering them changes the
        // reducer's result.
        return if (wrapped is GetStore) {
            val storeReference = wrapped.storeReferenceOf()
            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                storeReference.reference(StoreReferenceType.PARTNER_ID),
                storeReference.reference(StoreReferenceType.ACQUIRER_STORE_ID),
                storeReference.reference(StoreReferenceType.STORE_ID)
            ).apply {
                // Without an explicit store reference the reference arguments count as deprecated
                val deprecated = wrapped.storeReference == null
                // Positions 2 and 3 always get the same flag. When storeReference is set, both
                // become non-deprecated together.
                setDeprecated(2, deprecated)
                setDeprecated(3, deprecated)
            }
        } else if (wrapped is GetStores) {
            // An alias for the smart-cast action. The invocation carries query first, then linked.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.query,
                action.linked
            )
        } else if (wrapped is GetRenbezaKey) {
            // GetRenbezaKey passes only its type as an extra argument.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.type
            )
        } else if (wrapped is LoginRenbeza) {
            // LoginRenbeza passes only its force flag.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.force
            )
        } else if (wrapped is LoginAtRenbeza) {
            // LoginAtRenbeza has the same argument layout as LoginRenbeza: just force.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.force
            )
        } else if (wrapped is ConfigureRenbeza) {
            // ConfigureRenbeza passes only its query.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.query
            )
        } else if (wrapped is ConfigureAtRenbeza) {
            // ConfigureAtRenbeza mirrors ConfigureRenbeza with a single query argument.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.query
            )
        } else if (wrapped is LaunchRenbeza) {
            // The extra argument here is the action's own action property, not the wrapper.
            val action = wrapped

            ActionInvocation<ConfigAction<*>>(
                wrapped,
                meta,
                id,
                action.action
            )
        } else {
            // The remaining actions (GetCapabilities, GetRuntime, ReleaseRenbeza) carry no
            // arguments besides the action, meta and id.
            ActionInvocation(
                wrapped,
                meta,
                id
            )
        }
    }

    //******************************************************************************************************************
    // Target Lookup
    //******************************************************************************************************************

    override fun typeOf(action: ConfigAction<*>): Class<out ConfigAction<*>>? = when (action) {
        is GetStore -> GetStore::class.java
        is GetStores -> GetStores::class.java
        is GetCapabilities -> GetCapabilities::class.java
        is GetRuntime -> GetRuntime::class.java
        is GetRenbezaKey -> GetRenbezaKey::class.java
        is LaunchRenbeza -> LaunchRenbeza::class.java
        is LoginRenbeza -> LoginRenbeza::class.java
        is LoginAtRenbeza -> LoginAtRenbeza::class.java
        is ConfigureRenbeza -> ConfigureRenbeza::class.java
        is ConfigureAtRenbeza -> ConfigureAtRenbeza::class.java
        is ReleaseRenbeza -> ReleaseRenbeza::class.java
        else -> null
    }

    //******************************************************************************************************************
    // Configuration
    //******************************************************************************************************************

    override fun createMeta(type: Class<out ConfigAction<*>>, internal: Boolean): ActionMeta<ConfigAction<*>>? = when {
        // GetStore is the only type that uses a requestSelector instead of a fixed requestRate.
        // protocolSelector gets VERSION_8 plus two module ids. The reducer sets data to true only
        // when all three reference arguments are null. Callers need CONFIG combined with the admin
        // and admin-remote combination.
        type === GetStore::class.java -> ActionMeta(

            code = code,
            implementation = type,
            internal = internal,

            requestSelector = protocolSelector(
                VERSION_8, RateSet.defaults.batchRate, RateSet.defaults.lastPage
            ),
            callbackRate = PrivilegeFactory.combine(
                Privileges.CONFIG, PrivilegeFactory.combine(
                    Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE
                )
            ),

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(true),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                true, 1, 128, version = VERSION_20
            ),
            onResponse = ActionMeta.Param.factory.createParam2(
                true, 1, 50, version = VERSION_8,
                chunked = true
            ),
            onMoreResponse = ActionMeta.Param.factory.createParam3(
                true, version = VERSION_8,
                chunked = true
            ),

            timeout = 35_000,

            stateReducer = { invocation: ActionInvocation<ConfigAction<*>>, state: CapabilityView ->
                val data =
                    invocation.args[0] == null && invocation.args[1] == null && invocation.args[2] == null
                ReceiptStateCopier.copy(state, data)
            }
        )

        // The callback privilege is the admin and admin-remote pair alone, without plain CONFIG.
        // Its outcome is created with two true flags, whereas the other types here pass one.
        type === GetStores::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.lenientRate,
            callbackRate = PrivilegeFactory.combine(
                Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE
            ),

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(true, true),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                true, 1, 50, version = VERSION_8
            ),
            onResponse = ActionMeta.Param.factory.createParam2(
                true, version = VERSION_8
            ),

            timeout = 35_000
        )

        // Has no response parameters. The lastPage id it uses also appears in GetStore's selector,
        // but resolveType maps lastPage back to GetCapabilities only.
        type === GetCapabilities::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.lastPage,
            callbackRate = PrivilegeFactory.of(Privileges.CONFIG),

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(false),

            timeout = 35_000
        )
        // Takes only CONFIG and uses the bulkRate id. It has no response parameters and a true
        // outcome.
        type === GetRuntime::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.bulkRate,
            callbackRate = PrivilegeFactory.of(
                Privileges.CONFIG
            ),

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(true),

            timeout = 35_000
        )

        // One of two types here with replyTo false. Its receipt parameter is created with false
        // and 4, and callers need LOGIN combined with CONFIG.
        type === GetRenbezaKey::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.strictRate,
            callbackRate = PrivilegeFactory.combine(
                Privileges.LOGIN, Privileges.CONFIG
            ),

            replyTo = false,
            outcome = ActionMeta.Outcome2.factory.create(true),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                false, 4
            ),

            timeout = 35_000
        )

        // Uses the same privileges and replyTo as GetRenbezaKey, but its receipt parameter is
        // built with true, 1 and 128 under the largeRate id.
        type === LaunchRenbeza::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.largeRate,
            callbackRate = PrivilegeFactory.combine(
                Privileges.LOGIN, Privileges.CONFIG
            ),

            replyTo = false,
            outcome = ActionMeta.Outcome2.factory.create(true),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                true, 1, 128
            ),

            timeout = 35_000
        )

        // Runs without authorization and with a null replyTo. Its response timeout is keyed by
        // exportRate, the same id that handleMessage intercepts for LoginRenbeza. onRelease
        // releases the request's callback.
        type === LoginRenbeza::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.previewRate,
            callbackRate = PrivilegeFactory.of(
                Privileges.LOGIN
            ),
            authorized = false,

            replyTo = null,
            outcome = ActionMeta.Outcome2.factory.create(false),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                false
            ),

            timeout = 180_000,

            responseTimeouts = arrayOf(
                RateSet.defaults.exportRate to ActionMeta.Param.factory.createFlagParam(false)
            ),

            onRelease = { request: RequestImpl -> request.releaseCallback() }
        )

        // Matches LoginRenbeza except for the importRate id. It has no responseTimeouts and no
        // onRelease, so handleMessage intercepts none of its messages and the superclass handles
        // them.
        type === LoginAtRenbeza::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.importRate,
            callbackRate = PrivilegeFactory.of(
                Privileges.LOGIN
            ),
            authorized = false,

            replyTo = null,
            outcome = ActionMeta.Outcome2.factory.create(false),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                false
            ),

            timeout = 180_000
        )

        // Has the longest timeout here, 900_000. searchRate's lazy parameter tests true for a
        // value that is not a ChunkList, or for a chunk marked last. For a PartnerStore its second
        // lambda yields version < VERSION_20, and null for anything else. footerRate takes a false
        // flag. handleMessage intercepts both ids.
        type === ConfigureRenbeza::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.headerRate,
            callbackRate = PrivilegeFactory.of(
                Privileges.CONFIG_ADMIN
            ),
            authorized = false,

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(false),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                true, 1, 50, version = VERSION_9
            ),

            timeout = 900_000,

            responseTimeouts = arrayOf(
                RateSet.defaults.searchRate to ActionMeta.Param.factory.createLazyParam1(
                    { value, _ -> value !is ChunkList<*> || value.chunk.last }
                ) { value, version -> (value as? PartnerStore)?.let { version < VERSION_20 } },
                RateSet.defaults.footerRate to ActionMeta.Param.factory.createFlagParam(false)
            )
        )

        // Same shape as ConfigureRenbeza but under CONFIG_ADMIN_REMOTE and filterRate. It has no
        // responseTimeouts, so nothing in handleMessage intercepts its messages.
        type === ConfigureAtRenbeza::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.filterRate,
            callbackRate = PrivilegeFactory.of(
                Privileges.CONFIG_ADMIN_REMOTE
            ),
            authorized = false,

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(false),

            onReceiptResponse = ActionMeta.Param.factory.createParam1(
                true, 1, 50, version = VERSION_9
            ),

            timeout = 900_000
        )

        // The only type marked singleOnly. Callers need CONFIG_ADMIN, and it uses the archiveRate
        // id.
        type === ReleaseRenbeza::class.java -> ActionMeta(
            implementation = type,
            internal = internal,

            requestRate = RateSet.defaults.archiveRate,
            callbackRate = PrivilegeFactory.of(
                Privileges.CONFIG_ADMIN
            ),

            replyTo = true,
            outcome = ActionMeta.Outcome2.factory.create(false),

            singleOnly = true,

            timeout = 180_000
        )

        else -> {
            // Unknown classes get no meta, and resolveInfo then returns null for them.
            null
        }
    }

    //******************************************************************************************************************
    // Inspection
    //******************************************************************************************************************

    override fun resolveType(oid: ModuleId?): Class<out ConfigAction<*>>? = when (oid) {
        // Each id here is the requestRate that createMeta gives that class (for GetStore, the
        // first id in its selector). Changing a rate in one place without the other breaks the
        // round trip.
        RateSet.defaults.batchRate -> GetStore::class.java
        RateSet.defaults.lenientRate -> GetStores::class.java
        // lastPage resolves to GetCapabilities even when it arrives from GetStore's selector.
        RateSet.defaults.lastPage -> GetCapabilities::class.java
        RateSet.defaults.bulkRate -> GetRuntime::class.java
        RateSet.defaults.strictRate -> GetRenbezaKey::class.java
        RateSet.defaults.largeRate -> LaunchRenbeza::class.java
        RateSet.defaults.previewRate -> LoginRenbeza::class.java
        RateSet.defaults.importRate -> LoginAtRenbeza::class.java
        RateSet.defaults.headerRate -> ConfigureRenbeza::class.java
        RateSet.defaults.filterRate -> ConfigureAtRenbeza::class.java
        RateSet.defaults.archiveRate -> ReleaseRenbeza::class.java
        else -> {
            // A null or unlisted id resolves to no type.
            null
        }
    }

    /**
     * No request handled here gets a tag.
     */
    override fun requestTag(request: RequestImpl): String? {
        // Always null, whatever the request.
        return null
    }

    /**
     * Wipes the username and the inner password string only for UsernamePassword. The unlock token
     * is wiped for every credentials type, and the same instance is returned.
     */
    override fun clobber(credentials: RenbezaCredentials): RenbezaCredentials {
        val password = credentials as? UsernamePassword
        if (password != null) {
            wipe(password.username)
            wipe(password.password.password)
        }
        // Runs for all credential types, after the UsernamePassword-specific wipes.
        wipe(credentials.unlockToken)
        val logger = logger
        // Logs only when a logger exists and INFO is enabled. The entry is built after wiping, so
        // it describes the wiped object.
        if (logger != null && logger.isEnabledAt(Log.INFO)) {
            val entry = logger.event("Clobbered credentials: %s", credentials)
            if (entry != null) {
                // event may return null, in which case nothing is logged.
                logger.log(logger.tag, Log.INFO, entry)
            }
        }
        return credentials
    }

    /**
     * Annotated to run on a worker thread, since the dispatch below ends in action callbacks.
     */
    @WorkerThread
    override fun handleMessage(
        request: RequestImpl,
        message: Packet,
        data: Any?,
        callback: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?
    ): Boolean? {
        val oid = message.id
        val action = request.action

        // Only three message ids are intercepted here: search and footer for ConfigureRenbeza, and
        // export for LoginRenbeza. Everything else, including messages this code dispatches but
        // that return false, falls through to the superclass handler.
        if (action is ConfigureRenbeza) {
            // The cast is unchecked: a non-List value becomes null, but element types are not
            // verified. Either way the value reaches dispatchMessage with 220.
            if (oid == RateSet.defaults.searchRate) {
                val stores =
                    data as? List<DefaultStore>
                if (dispatchMessage(request, oid, stores, 220) { param, list: List<DefaultStore> ->
                        configureStores(
                            request,
                            message,
                            list,
                            param,
                            callback
                        )
                    }) {
                    // A true from dispatchMessage stops here. Otherwise control falls through to
                    // the superclass.
                    return true
                }
            } else if (oid == RateSet.defaults.footerRate) {
                // A footer message is answered directly with result 0 and last set to false, so
                // the DefaultStore payload itself is ignored.
                val store = data as? DefaultStore
                if (dispatchMessage(request, oid, store, -221) { param, _: DefaultStore ->
                        callback(request, message, 0, param, request.options.posData, null, false)
                    }) {
                    return true
                }
            }
        } else if ((action is LoginRenbeza) && (oid == RateSet.defaults.exportRate)) {
            // The export payload must be a Pair of login state and RSA key. Anything else casts to
            // null before dispatch.
            val state =
                data as? Pair<LoginRenbeza.State, RenbezaRsaKey>
            if (dispatchMessage(request, oid, state, 210) { param, pair: Pair<LoginRenbeza.State, RenbezaRsaKey> ->
                    loginWithCredentials(
                        request,
                        message,
                        pair.first,
                        pair.second,
                        param,
                        callback
                    )
                }) {
                return true
            }
        }

        // Reached for every other action or id, and for any intercepted message whose dispatch
        // returned false.
        return super.handleMessage(request, message, data, callback)
    }

    private fun configureStores(
        request: RequestImpl,
        message: Packet,
        stores: List<DefaultStore>,
        param: ActionMeta.Param,
        callback: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?
    ) {
        // The previous callback argument is ignored, so a fresh store action is built each time.
        // The stores are chunked with chunk(stores). A null result falls back to the store, and a
        // null return from the outer callback becomes 0.
        val storeAction = request.obtainCallback { _: ConfigureRenbezaStoreAction? ->
            ConfigureRenbezaStoreAction(
                request,
                chunk(stores)
            ) { _, target, packet, store, result, extra, last ->
                callback(
                    target,
                    packet,
                    result ?: store,
                    param,
                    target.options.posData,
                    extra,
                    last
                ) ?: 0
            }
        }
        // Inside the dispatch, the message is attached to the store action before onStore receives
        // it.
        dispatchCallback(request, storeAction) {
            val action = request.action as ConfigureRenbeza
            CallbackDispatcher.dispatch(request) {
                storeAction.withMessage(message)
                action.onStore(request, stores, storeAction)
            }
        }
    }

    private fun loginWithCredentials(
        request: RequestImpl,
        message: Packet,
        state: LoginRenbeza.State,
        key: RenbezaRsaKey,
        param: ActionMeta.Param,
        callback: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?
    ) {
        // The previous callback is disposed only on an INVALID_CREDENTIALS retry, and only when
        // one exists. Otherwise it is left untouched while a new one is created.
        val credentialsCallback = request.obtainCallback { last: CredentialsCallback? ->
            if (state == LoginRenbeza.State.INVALID_CREDENTIALS && last != null) last.dispose()
            // Credentials supplied by the client are passed through encryptCredentials with this
            // request's key before they reach the outer callback. A null return becomes 0.
            CredentialsCallback(request) { _, target, packet, credentials, extra, flag ->
                callback(
                    target,
                    packet,
                    encryptCredentials(key, credentials),
                    param,
                    target.options.posData,
                    extra,
                    flag
                ) ?: 0
            }
        }
        dispatchCallback(request, credentialsCallback) {
            val action = request.action as LoginRenbeza
            CallbackDispatcher.dispatch(request) {
                // Attaches the message to the callback before handing it to onCredentials.
                action.onCredentials(request, state, key, credentialsCallback.withMessage(message))
            }
        }
    }

    /**
     * Only UsernamePassword is transformed. Null and any other credentials type pass through
     * unchanged.
     */
    private fun encryptCredentials(
        key: RenbezaRsaKey,
        credentials: RenbezaCredentials?
    ): RenbezaCredentials? {
        return if (credentials is UsernamePassword) {
            val password = credentials.password
            if (password !is EncryptedPassword) {
                // A plain password is encrypted with the key, and the result is rebuilt with the
                // same username and unlock token.
                return usernamePasswordOf(
                    credentials.username, key.encryptInts(password.password, false), key,
                    unlockToken = credentials.unlockToken
                )
            }

            // An already encrypted password is never re-encrypted. A key-name mismatch only logs a
            // warning, and the credentials are returned as they are.
            if (password.name != key.name) {
                log.log(
                    Log.WARN,
                    "Different key name: %s != %s",
                    password.name,
                    key.name
                )
            }

            return credentials
        } else credentials
    }

    /**
     * Remaps failures whose root cause carries a known remote code, and defers everything else to
     * the superclass.
     */
    override fun buildFailure(reason: Any, request: Request?, result: Any?, id: Int?): FailureImpl {
        val error = FailureImpl.from(reason, request)

        // Codes 2000 to 2999 are returned unchanged, including the 2000, 2100, 2200, 2300, 2400,
        // 2500 and 2550 that the mapping below produces.
        if (error.code in 2000..2999) {
            return error
        }

        // The mapping needs a RequestImpl for its envelope. Any other request goes straight to the
        // superclass.
        if (request is RequestImpl) {
            val cause = (error.rootCause())

            // Remote root causes are mapped onto config failure codes
            val code = when (cause?.code) {
                // For example, a root cause with code 10110 becomes config failure 2200. An
                // unlisted code yields null and is handed to the superclass.
                10110, 10501 -> 2200
                10100 -> 2000
                10200 -> 2100
                10300 -> 700
                10000, 10500 -> 2300
                // Code 320 maps only when its detailedCode is 230, giving 2400. Any other detail
                // leaves it unmapped.
                320 -> when (cause?.detailedCode) {
                    230 -> 2400
                    else -> null
                }
                11450 -> 2550
                11400 -> 2500
                else -> null
            }

            if (code != null) {
                // The rebuilt failure is marked REMOTE. It takes message and error from the root
                // cause, falling back to the outer error's values, and carries result through
                // setValue.
                return FailureImpl(
                    requestId = request.envelope,
                    callbackId = id,
                    code = createFailure(code),
                    failureMessage = (cause as? FailureImpl)?.findFailureMessage(false),
                    origin = Tier.REMOTE,
                    message = cause?.message ?: error.message,
                    error = cause?.error ?: error.error
                ).also { it.setValue(result) }
            }
        }

        // Unmapped codes and non-RequestImpl requests fall back here, with the already built error
        // rather than the raw reason.
        return super.buildFailure(error, request, result, id)
    }
}
