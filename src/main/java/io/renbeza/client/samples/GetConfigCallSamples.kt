/*
 * Runs sample configuration queries through a client's configManager and writes their results to
 * the client's log. Each get...Sample method passes the configManager and an optional requestCode
 * to GetCapabilities, GetRuntime, GetRenbezaKey, GetStore or GetStores, together with a callback
 * that hands the result and failure to a matching log... method, and returns whatever that call
 * returns. Each log method checks the failure first, then an absent or empty result, and only then
 * logs the value, so a failure wins over any result passed with it. logCapabilities and logRuntime
 * also read client.clientManager for the POS descriptor or its held capabilities.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.config.ConfigUtil
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

import kotlin.jvm.JvmStatic

/**
 * Holds no state of its own; every method works only from its arguments, so the samples can be
 * called in any order and any number of times.
 */
object GetConfigCallSamples {

    /**
     * Has three outcomes: a failure is logged with its exception and the requested id, a null
     * store without failure is logged as "No such store", and otherwise the id and store are
     * logged together.
     */
    fun logStoreById(logger: Logger, id: Long, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get store by " +
                    "store id: %s", id)
            return
        }
        if (store == null) {
            logger.invoke("No such store: %s", id)
            return
        }
        logger.invoke("Got store: %s = %s", id, store)
    }

    /**
     * The id is quoted in each message, so an empty or whitespace partner store id still shows up
     * in the log.
     */
    fun logStoreByPartnerStoreId(logger: Logger, id: String?, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get store by " +
                    "partner store id: '%s'", id)
            return
        }
        if (store == null) {
            logger.invoke( "No such store: '%s'", id)
            return
        }
        logger.invoke("Got store: '%s' = %s", id, store)
    }

    /**
     * A null capabilities with no failure also takes the failure branch, where
     * failure?.asFailureException() passes null as the exception. Every later line can then read
     * capabilities without null checks.
     */
    fun logCapabilities(logger: Logger, client: Client, capabilities: Capabilities?, failure: Failure?) {
        if (failure != null || capabilities == null) {
            logger.invoke(failure?.asFailureException(), "Could not get capabilities")
            return
        }
        val descriptor = capabilities.descriptor
        // This is the POS side's own descriptor from clientManager, kept separate from the
        // capabilities descriptor so both app/sdk pairs can be compared.
        val clientDescriptor = client.clientManager.descriptor
        val readiness = capabilities.readiness
        logger.invoke("Renbeza app id:                  %s", descriptor.appId)
        // Here and in the POS lines below, the "app version" line prints the app field and the
        // "sdk version" line prints the sdk field. Check which field each label means before
        // reordering them.
        logger.invoke("Renbeza app version:             %s", descriptor.app)
        logger.invoke("Renbeza sdk version:             %s", descriptor.sdk)
        logger.invoke("POS app version:                 %s", clientDescriptor.app)
        logger.invoke("POS sdk version:                 %s", clientDescriptor.sdk)
        logger.invoke("Renbeza descriptor:              %s", descriptor)
        logger.invoke("Renbeza compatibility:           %s", capabilities.compatibility)
        logger.invoke("Renbeza ready:                   %s", readiness.ready)
        logger.invoke("Renbeza authenticated:           %s", readiness.authenticated)
        logger.invoke("Renbeza configured:              %s", readiness.configured)
        logger.invoke("Renbeza quarantined:             %s", readiness.quarantined)
        logger.invoke("Renbeza locked:                  %s", readiness.locked)
        logger.invoke("Partner merchant id:             %s", capabilities.partnerId)
        logger.invoke("Privileges:                      %s", capabilities.privileges)
        // Keys are classes, so each is shown by its simple name and the strings are sorted to give
        // a stable order, e.g. {PaymentTransaction=x, LoginRenbeza=y} logs as [LoginRenbeza=y,
        // PaymentTransaction=x].
        logger.invoke("Supported actions:               %s", capabilities.supportedActions.map { (k, v) -> "${k.simpleName}=$v" }.sorted())
        logger.invoke("Supports local login:            %s", capabilities.contains(LoginRenbeza::class.java))
        logger.invoke("Supports local config:           %s", capabilities.contains(ConfigureRenbeza::class.java))
        logger.invoke("Supports payment:                %s", capabilities.contains(PaymentTransaction::class.java))
        // These look up the same three classes checked by contains above, but print the map's
        // stored value, or null when the class has no entry.
        logger.invoke("Compatibility local login:       %s", capabilities.supportedActions[LoginRenbeza::class.java])
        logger.invoke("Compatibility local config:      %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
        logger.invoke("Compatibility payment:           %s", capabilities.supportedActions[PaymentTransaction::class.java])
        logger.invoke("Supported locales:               %s", capabilities.supportedLocales)
        logger.invoke("Supported localised text ids:    %s", capabilities.supportedLocalisedTextIds)
        logger.invoke("Supported tipping variants:      %s", capabilities.supportedTippingVariants)
        logger.invoke("Supported schemes:               %s", capabilities.supportedSchemes)
        // A null default scheme is printed as "none" rather than null.
        logger.invoke("Default scheme:                  %s", capabilities.defaultScheme ?: "none")

        // The whole terminal section is skipped when capabilities has no terminal; the value
        // returned by also is not used.
        capabilities.terminal?.also { terminal ->
            logger.invoke("Terminal config id:              %s", terminal.configId)
            logger.invoke("Partner terminal id:             %s", terminal.partnerId)
            logger.invoke("Terminal created:                %s", terminal.created)
            logger.invoke("Terminal changed:                %s", terminal.changed)
            logger.invoke("Terminal ready:                  %s", terminal.ready)
            logger.invoke("Linked store:                    %s", terminal.store)
            logger.invoke("Supported currencies:            %s", terminal.supportedCurrencies)
            // Logs the entry count followed by the map's values, so each line reads like "3 =
            // [...]".
            logger.invoke("Supported application ids:       %d = %s", terminal.supportedApplicationIds.size, terminal.supportedApplicationIds.values)
            logger.invoke("Configured application ids:      %d = %s", terminal.configuredApplicationIds.size, terminal.configuredApplicationIds.values)
            // Keeps each configured entry whose aid.aid is not a key of the supported map.
            // Example: configured entries with aids A and B and supported keys {A} give one entry,
            // logged as "1 = [B entry]".
            val nonSupported = terminal.configuredApplicationIds.values.filterNot { terminal.supportedApplicationIds.containsKey(it.aid.aid) }
            logger.invoke("Non-supported application ids:   %d = %s", nonSupported.size, nonSupported)
            // The leading %s picks "Derived" or "Applied" from each policy's derived flag, so the
            // label tells which kind of policy is in force.
            logger.invoke("%s cancellation policy:     %s", if (terminal.cancellationPolicy.derived) "Derived" else "Applied", terminal.cancellationPolicy)
            logger.invoke("%s loyalty policy:          %s", if (terminal.loyaltyPolicy.derived) "Derived" else "Applied", terminal.loyaltyPolicy)
            logger.invoke("%s refund policy:           %s", if (terminal.refundPolicy.derived) "Derived" else "Applied", terminal.refundPolicy)
            logger.invoke("Compatibility:                   %s", terminal.compatibility)
            logger.invoke("Derived:                         %s", terminal.derived)
            // Iterates the terminal's acquirer entries; index is zero-based, so the log numbers
            // them from #1.
            terminal.forEachIndexed { index, acquirer ->
                logger.invoke("Acquirer terminal #%d", index + 1)
                logger.invoke("- Processor:                     %s", acquirer.processor)
                logger.invoke("- Terminal id:                   %s", acquirer.terminalId)
                logger.invoke("- Acquirer terminal id:          %s", acquirer.acquirerTerminalId)
                logger.invoke("- Acquirer store id:             %s", acquirer.acquirerStoreId)
                logger.invoke("- Supported application ids:     %d = %s", acquirer.supportedApplicationIds.size, acquirer.supportedApplicationIds.values)
                logger.invoke("- Configured application ids:    %d = %s", acquirer.configuredApplicationIds.size, acquirer.configuredApplicationIds.values)
                // Same non-supported check as for the terminal, but against this acquirer's own
                // supported and configured maps.
                val acquirerNonSupported = acquirer.configuredApplicationIds.values.filterNot { acquirer.supportedApplicationIds.containsKey(it.aid.aid) }
                logger.invoke("- Non-supported application ids: %d = %s", acquirerNonSupported.size, acquirerNonSupported)
                logger.invoke("- Cancellation policy:           %s", acquirer.cancellationPolicy)
                logger.invoke("- Loyalty policy:                %s", acquirer.loyaltyPolicy)
                logger.invoke("- Refund policy:                 %s", acquirer.refundPolicy)
                logger.invoke("- Compatibility:                 %s", acquirer.compatibility)
            }
        }

        // These summaries are computed by CapabilitiesUtil from the whole capabilities object and
        // are logged whether or not a terminal was present.
        logger.invoke("All card application ids:        %s", CapabilitiesUtil.cardApplicationIds(capabilities))
        logger.invoke("All card names:                  %s", CapabilitiesUtil.cardNames(capabilities))
        logger.invoke("All card schemes:                %s", CapabilitiesUtil.cardSchemes(capabilities))
        logger.invoke("Supported countries:             %s", CapabilitiesUtil.supportedCountries(capabilities))
        logger.invoke("Supported languages:             %s", CapabilitiesUtil.supportedLanguages(capabilities))
    }

    /**
     * A null list and an empty list both log "No stores"; isNullOrEmpty also lets the else branch
     * use stores.size without a null check.
     */
    fun logStores(logger: Logger, stores: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get stores")
        } else if (stores.isNullOrEmpty()) {
            logger.invoke("No stores")
        } else {
            logger.invoke("Got %d store(s): %s", stores.size, stores)
        }
    }

    /**
     * The list holds the runtime traits reported as invalid, so a null or empty list means every
     * trait passed.
     */
    fun logRuntime(logger: Logger, client: Client, traits: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get runtime")
        } else if (traits.isNullOrEmpty()) {
            logger.invoke("All runtime traits valid")
            // Reads the capabilities held by clientManager, not the result of this call, so
            // readiness reflects whatever was last stored there and may be null.
            val capabilities = client.clientManager.capabilities
            val readiness = capabilities?.readiness
            // Ready only when readiness exists and its ready flag is true; otherwise the
            // readiness, possibly null, is logged as not ready.
            if (readiness != null && readiness.ready) {
                // The safe call stays because the compiler cannot infer a non-null capabilities
                // from the readiness check.
                logger.invoke("Renbeza ready to process transactions in: %s -> %s", capabilities?.store, readiness)
            } else {
                logger.invoke("Renbeza not ready to process transactions: %s", readiness)
            }
        } else {
            // Logs the count of invalid traits followed by the traits themselves.
            logger.invoke("Got %d invalid runtime trait(s): %s", traits.size, traits)
        }
    }

    /**
     * Only a failure is treated as an error; a null key without failure still reaches the success
     * message, with null in each field.
     */
    fun logRenbezaKey(logger: Logger, key: RenbezaKey?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get Renbeza key")
        } else {
            // In java.util.Formatter syntax %tT prints expires as hours:minutes:seconds and %<tL
            // reuses that same argument for milliseconds, e.g. 14:03:07.250.
            logger.invoke("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", key?.type, key?.name, key?.expires, key)
        }
    }

    /**
     * A non-null store is logged as configured; null without failure logs "No configured store".
     */
    fun logConfiguredStore(logger: Logger, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get configured store")
        } else if (store != null) {
            logger.invoke("Got configured store: %s", store)
        } else {
            logger.invoke("No configured store")
        }
    }

    /**
     * Mirrors logStoreByPartnerStoreId, differing only in the failure message, and uses one
     * if/else chain instead of early returns.
     */
    fun logStoreByAcquirerStoreId(logger: Logger, id: String?, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get store by acquirer store id: '%s'", id)
        } else if (store == null) {
            logger.invoke("No such store: '%s'", id)
        } else {
            logger.invoke("Got store: '%s' = %s", id, store)
        }
    }

    /**
     * The query is put into every message, so empty results can be matched to the query that
     * produced them.
     */
    fun logStoresByQuery(logger: Logger, query: String?, stores: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get stores matching '%s' query", query)
        } else if (stores.isNullOrEmpty()) {
            logger.invoke("No stores matching '%s' query", query)
        } else {
            logger.invoke("Got %d store(s) matching '%s' query: %s", stores.size, query, stores)
        }
    }

    /**
     * Same three outcomes as logStores, worded for linked stores.
     */
    fun logLinkedStores(logger: Logger, stores: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not get linked stores")
        } else if (stores.isNullOrEmpty()) {
            logger.invoke("No linked stores")
        } else {
            logger.invoke("Got %d linked store(s): %s", stores.size, stores)
        }
    }

    /**
     * JvmStatic lets Java callers invoke this as a static method on GetConfigCallSamples.
     */
    @JvmStatic
    fun getCapabilitiesSample(client: Client, requestCode: Long? = null): Boolean {
        // The log is read once here and captured by the callback, so the callback and the call
        // share the same logger.
        val log = client.log
        // Returns the call's Boolean unchanged; the capabilities reach logCapabilities only
        // through the callback.
        return GetCapabilities.call(client.configManager, requestCode) { capabilities, failure ->
            logCapabilities(log, client, capabilities, failure)
        }
    }

    @JvmStatic
    fun getRuntimeSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        return GetRuntime.call(client.configManager, requestCode) { runtime, failure ->
            logRuntime(log, client, runtime, failure)
        }
    }

    @JvmStatic
    fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null) = run {
        val log = client.log
        GetRenbezaKey.call(client.configManager, type, requestCode) { key, failure ->
            logRenbezaKey(log, key, failure)
        }
    }

    @JvmStatic
    fun getStoreSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        // No store reference is passed, and the result is logged as the configured store.
        return GetStore.call(client.configManager, requestCode = requestCode) { store, failure ->
            logConfiguredStore(log, store, failure)
        }
    }

    @JvmStatic
    fun getStoresSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        // No query or linked filter is passed, so the result goes to the plain logStores message.
        return GetStores.call(client.configManager, requestCode = requestCode) { stores, failure ->
            logStores(log, stores, failure)
        }
    }

    /**
     * Without JvmStatic, Java callers reach this through GetConfigCallSamples.INSTANCE. The three
     * id-based lookups default requestCode to 43, 44 and 45, while the other samples default to
     * null.
     */
    fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, nullable: Boolean = true, requestCode: Long? = 43): Boolean {
        val log = client.log
        // ConfigUtil wraps the acquirer store id and the nullable flag into the reference that
        // GetStore looks up.
        return GetStore.call(client.configManager, ConfigUtil.acquirerStoreIdReferenceOf(acquirerStoreId, nullable), requestCode) { store, failure ->
            logStoreByAcquirerStoreId(log, acquirerStoreId, store, failure)
        }
    }

    fun getStoreByIdSample(client: Client, storeId: Long, nullable: Boolean = true, requestCode: Long? = 45): Boolean {
        val log = client.log
        // The store id reference is built with the same nullable flag, and the original id is kept
        // for the log message.
        return GetStore.call(client.configManager, ConfigUtil.storeIdReferenceOf(storeId, nullable), requestCode) { store, failure ->
            logStoreById(log, storeId, store, failure)
        }
    }

    fun getStoreByPartnerStoreIdSample(client: Client, partnerStoreId: String, nullable: Boolean = true, requestCode: Long? = 44): Boolean {
        val log = client.log
        // Same pattern as the other id lookups, using a partner store id reference.
        return GetStore.call(client.configManager, ConfigUtil.partnerStoreIdReferenceOf(partnerStoreId, nullable), requestCode) { store, failure ->
            logStoreByPartnerStoreId(log, partnerStoreId, store, failure)
        }
    }

    fun getStoresByQuerySample(client: Client, query: String, requestCode: Long? = null): Boolean {
        val log = client.log
        // The query is passed by position right after the configManager and is also kept for the
        // log message.
        return GetStores.call(client.configManager, query, requestCode = requestCode) { stores, failure ->
            logStoresByQuery(log, query, stores, failure)
        }
    }

    fun getStoresLinkedSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        // linked = true is passed by name; the result is logged as linked stores.
        return GetStores.call(client.configManager, linked = true, requestCode = requestCode) { stores, failure ->
            logLinkedStores(log, stores, failure)
        }
    }

}
