/*
 * Demonstrates the config requests of the Renbeza client: each function builds a callback object
 * (GetCapabilities, GetRuntime, GetRenbezaKey, GetStore or GetStores) that logs its result in
 * onSuccess and its error in onFailure. It hands the callback to client.configManager.requestFor,
 * together with a request code (where one is passed) and a lambda that logs the new request id and
 * calls request.process(). The Boolean each function returns is whatever requestFor returns;
 * results are only ever logged, never returned. Store lookups set storeReference, query or linked
 * on the callback to shape the request. Two store samples also show chunked delivery, stopping
 * once a size limit is reached.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.cardNames
import io.renbeza.client.cardSchemes
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.partnerStoreIdReferenceOf
import io.renbeza.client.config.storeIdReferenceOf
import io.renbeza.client.domain.Store
import io.renbeza.client.processChunks
import io.renbeza.client.supportedCountries
import io.renbeza.client.supportedLanguages
import io.renbeza.client.transaction.PaymentTransaction
import kotlin.math.abs

/**
 * Holds no state of its own; each call creates a fresh callback object, so calls do not share
 * results or counters.
 */
object GetConfigSamples {

    /**
     * requestCode defaults to 42 here; a null code is logged as "no code" when the request id
     * arrives.
     */
    @JvmStatic
    fun getCapabilitiesSample(client: Client, requestCode: Long? = 42): Boolean {
        // log is read once from the client and captured by both callbacks; onFailure calls it with
        // a throwable as the first argument ahead of the format string.
        val log = client.log;
        val getCapabilities = object : GetCapabilities {
            override fun onSuccess(request: Request, result: Capabilities) {
                // posDescr comes from the capabilities result and is printed under the "Renbeza"
                // labels, while terminalDescr comes from the client's own clientManager and is
                // printed under the "POS" labels.
                val posDescr = result.descriptor
                val terminalDescr = client.clientManager.descriptor
                val readiness = result.readiness
                log("Renbeza app id:                  %s", posDescr.appId)
                // The labels and properties line up: the "app version" lines print .app and
                // the "sdk version" lines print .sdk, for both descriptors.
                log("Renbeza app version:             %s", posDescr.app)

                log("Renbeza sdk version:             %s", posDescr.sdk)

                log("POS app version:                 %s", terminalDescr.app)

                log("POS sdk version:                 %s", terminalDescr.sdk)

                log("Renbeza descriptor:              %s", posDescr)
                log("Renbeza compatibility:           %s", result.compatibility)
                log("Renbeza ready:                   %s", readiness.ready)
                log("Renbeza authenticated:           %s", readiness.authenticated)
                log("Renbeza configured:              %s", readiness.configured)
                log("Renbeza quarantined:             %s", readiness.quarantined)
                log("Renbeza locked:                  %s", readiness.locked)
                log("Partner merchant id:             %s", result.partnerId)
                log("Privileges:                      %s", result.privileges)
                // Each supportedActions entry is keyed by a class and becomes "SimpleName=value",
                // e.g. PaymentTransaction mapped to X gives "PaymentTransaction=X"; sorting makes
                // the printed order independent of the map's iteration order.
                log("Supported actions:               %s", result.supportedActions.map { e -> e.key.simpleName + "=" + e.value }.sorted())
                log("Supports local login:            %s", result.contains(LoginRenbeza::class.java))
                log("Supports local config:           %s", result.contains(ConfigureRenbeza::class.java))
                log("Supports payment:                %s", result.contains(PaymentTransaction::class.java))
                // A Kotlin map lookup returns null for a missing key, so these three lines print
                // null for any class that is not in supportedActions.
                log("Compatibility local login:       %s", result.supportedActions[LoginRenbeza::class.java])
                log("Compatibility local config:      %s", result.supportedActions[ConfigureRenbeza::class.java])
                log("Compatibility payment:           %s", result.supportedActions[PaymentTransaction::class.java])
                log("Supported locales:               %s", result.supportedLocales)
                log("Supported localised text ids:    %s", result.supportedLocalisedTextIds)
                log("Supported tipping variants:      %s", result.supportedTippingVariants)
                log("Supported schemes:               %s", result.supportedSchemes)
                // defaultScheme may be null; "none" is printed in its place.
                log("Default scheme:                  %s", result.defaultScheme ?: "none")

                // The terminal is optional; when it is null, everything down to the acquirer
                // terminal loop is skipped.
                result.terminal?.let { terminal ->
                    log("Terminal config id:              %s", terminal.configId)
                    log("Partner terminal id:             %s", terminal.partnerId)
                    log("Terminal created:                %s", terminal.created)
                    log("Terminal changed:                %s", terminal.changed)
                    log("Terminal ready:                  %s", terminal.ready)
                    log("Linked store:                    %s", terminal.store)
                    log("Supported currencies:            %s", terminal.supportedCurrencies)
                    // Prints the map's size and its values, not its keys; the keys are what the
                    // non-supported check below looks up.
                    log("Supported application ids:       %d = %s", terminal.supportedApplicationIds.size, terminal.supportedApplicationIds.values)
                    log("Configured application ids:      %d = %s", terminal.configuredApplicationIds.size, terminal.configuredApplicationIds.values)
                    // configured application ids that the terminal does not support
                    var nonSupported = terminal.configuredApplicationIds.values.filter { aid -> terminal.supportedApplicationIds.containsKey(aid.aid.aid).not() }
                    log("Non-supported application ids:   %d = %s", nonSupported.size, nonSupported)

                    // The derived flag picks the "Derived" or "Applied" prefix, so the label shows
                    // whether the policy was set on this terminal or derived from elsewhere.
                    log("%s cancellation policy:     %s", if (terminal.cancellationPolicy.derived) "Derived" else "Applied", terminal.cancellationPolicy)
                    log("%s loyalty policy:          %s", if (terminal.loyaltyPolicy.derived) "Derived" else "Applied", terminal.loyaltyPolicy)
                    log("%s refund policy:           %s", if (terminal.refundPolicy.derived) "Derived" else "Applied", terminal.refundPolicy)

                    log("Compatibility:                   %s", terminal.compatibility)
                    log("Derived:                         %s", terminal.derived)

                    // The lambda parameter shadows the outer terminal, so inside the loop terminal
                    // means the acquirer terminal; n starts at 0, hence the n + 1 in the heading.
                    terminal.forEachIndexed { n, terminal ->
                        log("Acquirer terminal #%d", n + 1)
                        log("- Processor:                     %s", terminal.processor)

                        log("- Terminal id:                   %s", terminal.terminalId)

                        log("- Acquirer terminal id:          %s", terminal.acquirerTerminalId)
                        log("- Acquirer store id:             %s", terminal.acquirerStoreId)
                        log("- Supported application ids:     %d = %s", terminal.supportedApplicationIds.size, terminal.supportedApplicationIds.values)
                        log("- Configured application ids:    %d = %s", terminal.configuredApplicationIds.size, terminal.configuredApplicationIds.values)
                        // Overwrites the outer list with the same filter applied to this acquirer
                        // terminal's own supported and configured ids.
                        nonSupported = terminal.configuredApplicationIds.values.filter { aid -> terminal.supportedApplicationIds.containsKey(aid.aid.aid).not() }
                        log("- Non-supported application ids: %d = %s", nonSupported.size, nonSupported)

                        log("- Cancellation policy:           %s", terminal.cancellationPolicy)
                        log("- Loyalty policy:                %s", terminal.loyaltyPolicy)
                        log("- Refund policy:                 %s", terminal.refundPolicy)
                        log("- Compatibility:                 %s", terminal.compatibility)
                    }
                }

                // These extension functions are called on the whole capabilities result, and they
                // run even when result.terminal is null.
                log("All card application ids:        %s", result.cardApplicationIds())
                log("All card names:                  %s", result.cardNames())
                log("All card schemes:                %s", result.cardSchemes())
                log("Supported countries:             %s", result.supportedCountries())
                log("Supported languages:             %s", result.supportedLanguages())
            }

            // A null request means no request id was obtained, and the message says so; otherwise
            // the request is embedded in the format string through the $request template, leaving
            // %s for the failure.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get capabilities: %s" else "Could not get capabilities: $request -> %s",
                    failure
                )
            }
        }

        // requestFor runs the lambda with the created Request; the lambda logs the id and the
        // code, then calls process(). Every sample below follows this same sequence.
        return client.configManager.requestFor(getCapabilities, requestCode) { request ->
            log(
                "Got request id for get capabilities: (%s, %s) -> %s",
                request.id,
                requestCode ?: "no code",
                getCapabilities
            )
            request.process()
        }
    }

    /**
     * requestCode defaults to null, so the request id log prints "no code" unless one is passed.
     */
    @JvmStatic
    fun getRuntimeSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val getRuntime = object : GetRuntime {
            override fun onSuccess(request: Request, result: List<String>) {
                // The result lists invalid runtime traits, so an empty list means every trait is
                // valid, e.g. ["x", "y"] logs "Got 2 invalid runtime trait(s)".
                val invalid = result.size
                if (invalid == 0) {
                    log("All runtime traits valid: %s", request)
                    // Readiness is read from the capabilities held by the request, not from the
                    // result list, and it is checked only when no trait is invalid.
                    request.capabilities.let { capabilities ->
                        val readiness = capabilities.readiness
                        // The store is printed only in the ready case; the not-ready branch logs
                        // only the readiness.
                        if (readiness.ready) {
                            log("Renbeza ready to process transactions in: %s -> %s", capabilities.store, readiness)
                        } else {
                            log("Renbeza not ready to process transactions: %s", readiness)
                        }
                    }
                } else {
                    log("Got %d invalid runtime trait(s): %s -> %s", invalid, result, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get runtime: %s" else "Could not get runtime: $request -> %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getRuntime, requestCode) { request ->
            log(
                "Got request id for get runtime: (%s, %s) -> %s",
                request.id,
                requestCode ?: "no code",
                getRuntime
            )
            request.process()
        }
    }

    @JvmStatic
    fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null): Boolean {
        val log = client.log;
        val getRenbezaEncryptionKey = object : GetRenbezaKey {
            // Local declarations take precedence over members of the implicit receiver, so the
            // initializer reads the function parameter rather than the property itself.
            override val type: RenbezaKeyType = type

            override fun onSuccess(request: Request, result: RenbezaKey) {
                log(
                    "Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s",
                    result.type,
                    result.name,
                    result.expires,
                    result
                )
                // These three values are fixed strings and do not come from the key result;
                // RSA/ECB/PKCS1Padding is a standard JCA transformation name.
                log("POS server side charset to use:        %s", "UTF-8")
                log("POS server side algorithm to use:      %s", "RSA")
                log("POS server side transformation to use: %s", "RSA/ECB/PKCS1Padding")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get Renbeza key: %s" else "Could not get Renbeza key: $request -> %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getRenbezaEncryptionKey, requestCode) { request ->
            log(
                "Got request id for get Renbeza key: (%s, %s) -> %s",
                request.id,
                requestCode ?: "no code",
                getRenbezaEncryptionKey
            )
            request.process()
        }
    }

    @JvmStatic
    fun getStoreSample(client: Client, requestCode: Long? = 42): Boolean {
        val log = client.log;
        val getStore = object : GetStore {
            // A null store still arrives through onSuccess, meaning no store is configured; only
            // onFailure reports errors.
            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got configured store: %s -> %s", request, store)
                } else {
                    log("No store configured: %s", request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get store: %s" else "Could not get store: $request -> %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStore, requestCode) { request ->
            log("Got request id for get store: (%s, %s) -> %s", request.id, requestCode ?: "no code", getStore)
            request.process()
        }
    }

    @JvmStatic
    fun getStoresChunkedListActionSample(client: Client, maxSize: Int = 25, query: String? = null): Boolean {
        val log = client.log;
        // A local class is used so the query can be passed through the constructor as the
        // GetStores query override, while the class inherits the chunk handling from
        // ChunkedListAction.
        class StoresChunkedListAction(override val query: String?) : ChunkedListAction<io.renbeza.client.domain.Store>(), GetStores {
            override fun onChunkedResult(request: Request, result: ChunkedList<Store>) {
                val size = result.size
                if (size == 0) {
                    log("No stores: %s", request)
                } else {
                    log("Got %d store(s): %s -> %s", size, result, request)
                }
            }

            /**
             * Returns size < |maxSize| after each chunk, e.g. with maxSize 25 a running size of 20
             * returns true and 30 returns false. Because the check runs only after a whole chunk,
             * the list can hold more than maxSize, which is why the request log says ~%d.
             */
            override fun onChunk(size: Int, chunk: ChunkedList.Chunk): Boolean {
                log("Processed %s, intermediate size is %d", chunk, size)
                return size < abs(maxSize)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get stores: %s" else "Could not get stores: $request -> %s",
                    failure
                )
            }
        }

        val stores = StoresChunkedListAction(query)

        // No request code is passed here, unlike the other samples.
        return client.configManager.requestFor(stores) { request ->
            log(
                "Got request id to get ~%d stores: %s -> %s",
                maxSize,
                request.id,
                stores
            )
            request.process()
        }
    }

    @JvmStatic
    fun getStoresChunkedSample(client: Client, maxSize: Int = 25): Boolean {
        val log = client.log;
        val getStores = object : GetStores {
            // Collects stores across the callbacks of this one request; because the object is
            // created per call, separate sample runs do not share the list.
            private val stores = mutableListOf<Store>()

            override fun onSuccess(request: Request, result: List<Store>) {
                // The request is cast to Chunkable, which throws if it is any other type. For each
                // store the lambda appends it, logs when last is set, and returns whether the
                // running count is still below |maxSize|, e.g. with maxSize 2 and [a, b, c] it
                // returns true after a and false after b. Only a true result from processChunks
                // leads to the summary.
                if ((request as Chunkable).processChunks(result) { store, last, _ -> stores += store; if (last) log("Done processing chunk: (%s, %d) -> %s", request.id, request.requestCode, request); stores.size < abs(maxSize) }) {
                    log("Done processing final chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                    val size = stores.size
                    // The summary reports the stores gathered so far, not just this result, so an
                    // empty list means no chunk added any store.
                    if (size == 0) {
                        log("No stores: %s", request)
                    } else {
                        log("Got %d store(s): %s -> %s", size, stores, request)
                    }
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get stores: %s" else "Could not get stores: $request -> %s",
                    failure
                )
            }
        }

        // The request code is fixed at 117 instead of taken from a parameter; the log reads it
        // back from request.requestCode.
        return client.configManager.requestFor(getStores, 117) { request ->
            log("Got request id to get max %d stores: (%s, %d) -> %s", maxSize, request.id, request.requestCode, getStores)
            request.process()
        }
    }

    @JvmStatic
    fun getStoresSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log;
        val getStores = object : GetStores {
            override fun onSuccess(request: Request, result: List<Store>) {
                val size = result.size
                if (size == 0) {
                    log("No stores: %s", request)
                } else {
                    log("Got %d store(s): %s -> %s", size, result, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get stores: %s" else "Could not get stores: $request -> %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStores, requestCode) { request ->
            log("Got request id for get stores: (%s, %s) -> %s", request.id, requestCode ?: "no code", getStores)
            request.process()
        }
    }

    fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, nullable: Boolean = true, requestCode: Long? = 43): Boolean {
        val log = client.log;
        val getStore = object : GetStore {
            // Built once, when the object is created; the request id log prints this same
            // reference.
            override val storeReference: StoreReference<String> = acquirerStoreIdReferenceOf(acquirerStoreId, nullable)

            // A null store means no store matched the id, and it is reported as a success.
            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got store: '%s' = %s -> %s", acquirerStoreId, store, request)
                } else {
                    log("No such store: '%s' -> %s", acquirerStoreId, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    (if (request == null) "Could not get request id for get store: '" else "Could not get store by acquirer store id: " + request + " -> '") + acquirerStoreId + "': %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStore, requestCode) { request ->
            log(
                "Got request id for get store by acquirer store id: (%s, %s) -> %s: %s",
                request.id,
                requestCode ?: "no code",
                getStore.storeReference,
                getStore
            )
            request.process()
        }
    }

    /**
     * Same shape as the acquirer lookup, but the id is a Long, requestCode defaults to 45, and the
     * reference comes from storeIdReferenceOf.
     */
    fun getStoreByIdSample(client: Client, storeId: Long, nullable: Boolean = true, requestCode: Long? = 45): Boolean {
        val log = client.log;
        val getStore = object : GetStore {
            override val storeReference: StoreReference<Long> = storeIdReferenceOf(storeId, nullable)

            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got store: %s = %s -> %s", storeId, store, request)
                } else {
                    log("No such store: %s -> %s", storeId, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    (if (request == null) "Could not get request id for get store: " else "Could not get store by store id: " + request + " -> ") + storeId + ": %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStore, requestCode) { request ->
            log(
                "Got request id for get store by store id: (%s, %s) -> %s: %s",
                request.id,
                requestCode ?: "no code",
                getStore.storeReference,
                getStore
            )
            request.process()
        }
    }

    /**
     * Same shape as the acquirer lookup, with requestCode defaulting to 44 and the reference built
     * by partnerStoreIdReferenceOf.
     */
    fun getStoreByPartnerStoreIdSample(client: Client, partnerStoreId: String, nullable: Boolean = true, requestCode: Long? = 44): Boolean {
        val log = client.log;
        val getStore = object : GetStore {
            // Built once from the partner id and the nullable flag, and also printed in the
            // request id log.
            override val storeReference: StoreReference<String> = partnerStoreIdReferenceOf(partnerStoreId, nullable)

            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got store: '%s' = %s -> %s", partnerStoreId, store, request)
                } else {
                    log("No such store: '%s' -> %s", partnerStoreId, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    (if (request == null) "Could not get request id for get store: '" else "Could not get store by partner store id: " + request + " -> '") + partnerStoreId + "': %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStore, requestCode) { request ->
            log(
                "Got request id for get store by partner store id: (%s, %s) -> %s: %s",
                request.id,
                requestCode ?: "no code",
                getStore.storeReference,
                getStore
            )
            request.process()
        }
    }

    /**
     * The query is non-null here and overrides the GetStores query property.
     */
    fun getStoresByQuerySample(client: Client, query: String, requestCode: Long? = null): Boolean {
        val log = client.log;
        val getStores = object : GetStores {
            override val query: String = query

            override fun onSuccess(request: Request, result: List<Store>) {
                val size = result.size
                if (size == 0) {
                    log("No stores matching '%s' query: %s", query, request)
                } else {
                    log("Got %d store(s) matching '%s' query: %s -> %s", size, query, result, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get stores matching '%s' query: %s" else "Could not get stores matching '%s' query: $request -> %s",
                    query,
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStores, requestCode) { request ->
            log(
                "Got request id for get stores with '%s' query: (%s, %s) -> %s",
                query,
                request.id,
                requestCode ?: "no code",
                getStores
            )
            request.process()
        }
    }

    /**
     * Differs from getStoresSample only in setting linked to true and in the wording of its
     * messages.
     */
    fun getStoresLinkedSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log;
        val getStores = object : GetStores {
            override val linked: Boolean = true

            override fun onSuccess(request: Request, result: List<Store>) {
                val size = result.size
                if (size == 0) {
                    log("No linked stores: %s", request)
                } else {
                    log("Got %d linked store(s): %s -> %s", size, result, request)
                }
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for get linked stores: %s" else "Could not get linked stores: $request -> %s",
                    failure
                )
            }
        }

        return client.configManager.requestFor(getStores, requestCode) { request ->
            log(
                "Got request id for get linked stores: (%s, %s) -> %s",
                request.id,
                requestCode ?: "no code",
                getStores
            )
            request.process()
        }
    }
}
