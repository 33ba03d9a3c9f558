/*
 * Sample suspend functions that query configuration: capabilities, runtime traits, a Renbeza key,
 * a store by reference, the configured store, and store lists. Each query appears in two styles.
 * The Outcome style calls callCatching with the client and destructures the result into a value
 * and an error. The throwing style calls call with client.configManager and catches
 * FailureException. Every sample logs through client.log and keeps no state of its own. Only
 * getStoreByIdSample returns anything. The runtime samples read client.clientManager.capabilities
 * after their own call completes.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.Descriptor
import io.renbeza.client.FailureException
import io.renbeza.client.Logger
import io.renbeza.client.Outcome
import io.renbeza.client.Readiness
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.cardNames
import io.renbeza.client.cardSchemes
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.supportedCountries
import io.renbeza.client.supportedLanguages
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.call
import io.renbeza.client.config.callCatching
import io.renbeza.client.config.partnerStoreIdReferenceOf
import io.renbeza.client.config.storeIdReferenceOf
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

/** Suspending op samples. */
object GetConfigCallSuspendSamples {

	/**
	 * Outcome-style capabilities dump. On failure the error is logged, but execution still
	 * continues. Every later line then logs null or a fallback, because capabilities stays null
	 * and each access goes through a safe call.
	 */
	suspend fun getCapabilitiesOutcomeSample(client: Client) {

		val log: Logger = client.log

		val outcome: Outcome<Capabilities> = GetCapabilities.callCatching(client)

		// The imported component1 and component2 extensions make Outcome destructurable. The value
		// is nullable here even when the call succeeds, as far as the types show.
		val (capabilities, error) = outcome

		// The error's own error is passed first so the logger can attach it. The request id goes
		// into the message.
		if (error != null) log(error.error, "Could not get capabilities: %s", error.requestId)

		// The descriptor from the fetched capabilities is logged next to the client's local
		// descriptor. That lets the Renbeza app and SDK versions be compared with the POS ones in
		// one block.
		val descriptor: Descriptor? = capabilities?.descriptor
        val localDescriptor: Descriptor = client.clientManager.descriptor
		val readiness: Readiness? = capabilities?.readiness

		log("Renbeza app id:                  %s", descriptor?.appId)
		log("Renbeza app version:             %s", descriptor?.app)
		log("Renbeza sdk version:             %s", descriptor?.sdk)
		log("POS app version:                 %s", localDescriptor.app)
		log("POS sdk version:                 %s", localDescriptor.sdk)
		log("Renbeza descriptor:              %s", descriptor)
		log("Renbeza compatibility:           %s", capabilities?.compatibility)
		log("Renbeza ready:                   %s", readiness?.ready)
		log("Renbeza authenticated:           %s", readiness?.authenticated)
		log("Renbeza configured:              %s", readiness?.configured)
		log("Renbeza quarantined:             %s", readiness?.quarantined)
		log("Renbeza locked:                  %s", readiness?.locked)
		log("Privileges:                      %s", capabilities?.privileges)
		// Each supportedActions entry becomes "SimpleName=value" and the list is sorted. The log
		// order therefore does not depend on map iteration. For example, keys PaymentTransaction
		// and LoginRenbeza log LoginRenbeza first.
		log("Supported actions:               %s", capabilities?.let { capabilities -> capabilities.supportedActions.map { action -> "${action.key.simpleName}=${action.value}" }.sorted() })
		// Comparing with true collapses the nullable Boolean. A missing capabilities object logs
		// false rather than null.
		log("Supports local login:            %s", capabilities?.contains(LoginRenbeza::class.java) == true)
		log("Supports local config:           %s", capabilities?.contains(ConfigureRenbeza::class.java) == true)
		log("Supports payment:                %s", capabilities?.contains(PaymentTransaction::class.java) == true)
		// The map lookup yields null when the action class is not a key, so an unsupported action
		// logs "null" here.
		log("Compatibility local login:       %s", capabilities?.supportedActions?.get(LoginRenbeza::class.java))
		log("Compatibility local config:      %s", capabilities?.supportedActions?.get(ConfigureRenbeza::class.java))
		log("Compatibility payment:           %s", capabilities?.supportedActions?.get(PaymentTransaction::class.java))
		log("Supported locales:               %s", capabilities?.supportedLocales)
		log("Supported localised text ids:    %s", capabilities?.supportedLocalisedTextIds)
		log("Supported tipping variants:      %s", capabilities?.supportedTippingVariants)
		log("Supported schemes:               %s", capabilities?.supportedSchemes)
		// A null default scheme is shown as the literal "none" instead of null.
		log("Default scheme:                  %s", capabilities?.defaultScheme ?: "none")

		// The whole terminal section is skipped when either capabilities or its terminal is null.
		capabilities?.terminal?.let { terminal ->

			log("Terminal config id:              %s", terminal.configId)
			log("Partner terminal id:             %s", terminal.partnerId)
			log("Terminal created:                %s", terminal.created)
			log("Terminal changed:                %s", terminal.changed)
			log("Terminal ready:                  %s", terminal.ready)
			log("Linked store:                    %s", terminal.store)
			log("Supported currencies:            %s", terminal.supportedCurrencies)
			// The count comes from the map's size, and only the values are printed, not the keys.
			log("Supported application ids:       %d = %s", terminal.supportedApplicationIds.size, terminal.supportedApplicationIds.values)
			log("Configured application ids:      %d = %s", terminal.configuredApplicationIds.size, terminal.configuredApplicationIds.values)
			// Non-supported ids are configured entries whose aid.aid.aid is not a key of
			// supportedApplicationIds. For example, configured A and B with only A supported logs
			// "1 = [B]". The same filter runs twice, once for the count and once for the list.
			log("Non-supported application ids:   %d = %s", terminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in terminal.supportedApplicationIds }.size, terminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in terminal.supportedApplicationIds })
			// The prefix reads "Derived" when the policy's derived flag is set and "Applied"
			// otherwise. The same rule holds for the loyalty and refund lines.
			log("%s cancellation policy:     %s", if (terminal.cancellationPolicy.derived) "Derived" else "Applied", terminal.cancellationPolicy)
			log("%s loyalty policy:          %s", if (terminal.loyaltyPolicy.derived) "Derived" else "Applied", terminal.loyaltyPolicy)
			log("%s refund policy:           %s", if (terminal.refundPolicy.derived) "Derived" else "Applied", terminal.refundPolicy)
			log("Compatibility:                   %s", terminal.compatibility)
			log("Derived:                         %s", terminal.derived)

			// The terminal is iterated as a sequence of acquirer terminals. The index is shifted
			// by one so numbering starts at #1.
			terminal.forEachIndexed { i, acquirerTerminal ->
				log("Acquirer terminal #%d", i + 1)
				log("- Processor:                     %s", acquirerTerminal.processor)
				log("- Terminal id:                   %s", acquirerTerminal.terminalId)
				log("- Acquirer terminal id:          %s", acquirerTerminal.acquirerTerminalId)
				log("- Acquirer store id:             %s", acquirerTerminal.acquirerStoreId)
				log("- Supported application ids:     %d = %s", acquirerTerminal.supportedApplicationIds.size, acquirerTerminal.supportedApplicationIds.values)
				log("- Configured application ids:    %d = %s", acquirerTerminal.configuredApplicationIds.size, acquirerTerminal.configuredApplicationIds.values)
				// Same non-supported calculation as the terminal level, scoped to this acquirer
				// terminal's own maps.
				log("- Non-supported application ids: %d = %s", acquirerTerminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in acquirerTerminal.supportedApplicationIds }.size, acquirerTerminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in acquirerTerminal.supportedApplicationIds })
				log("- Cancellation policy:           %s", acquirerTerminal.cancellationPolicy)
				log("- Loyalty policy:                %s", acquirerTerminal.loyaltyPolicy)
				log("- Refund policy:                 %s", acquirerTerminal.refundPolicy)
				log("- Compatibility:                 %s", acquirerTerminal.compatibility)
			}
		}

        // These helpers are called on the nullable capabilities without a safe call. Their
        // receivers must therefore accept null, and the lines run even after a failure.
        log("All card application ids:        %s", capabilities.cardApplicationIds())
        log("All card names:                  %s", capabilities.cardNames())
        log("All card schemes:                %s", capabilities.cardSchemes())
        log("Supported countries:             %s", capabilities.supportedCountries())
        log("Supported languages:             %s", capabilities.supportedLanguages())
	}

	/**
	 * Throwing-style capabilities dump. GetCapabilities.call returns a non-null Capabilities, so
	 * the body needs no safe calls. Any FailureException skips the rest of the logging entirely.
	 */
	suspend fun getCapabilitiesSample(client: Client) {

		val log: Logger = client.log

		try {

			// This takes client.configManager rather than the client that the Outcome variant
			// uses.
			val capabilities: Capabilities = GetCapabilities.call(client.configManager)

			val descriptor: Descriptor = capabilities.descriptor
            val localDescriptor: Descriptor = client.clientManager.descriptor
			val readiness: Readiness = capabilities.readiness

			log("Renbeza app id:                  %s", descriptor.appId)
			log("Renbeza app version:             %s", descriptor.app)
			log("Renbeza sdk version:             %s", descriptor.sdk)
			log("POS app version:                 %s", localDescriptor.app)
			log("POS sdk version:                 %s", localDescriptor.sdk)
			log("Renbeza descriptor:              %s", descriptor)
			log("Renbeza compatibility:           %s", capabilities.compatibility)
			log("Renbeza ready:                   %s", readiness.ready)
			log("Renbeza authenticated:           %s", readiness.authenticated)
			log("Renbeza configured:              %s", readiness.configured)
			log("Renbeza quarantined:             %s", readiness.quarantined)
			log("Renbeza locked:                  %s", readiness.locked)
			// The partner merchant id is logged only in this variant.
			log("Partner merchant id:             %s", capabilities.partnerId)
			log("Privileges:                      %s", capabilities.privileges)

			log("Supported actions:               %s", capabilities.supportedActions.map { action -> "${action.key.simpleName}=${action.value}" }.sorted())
			// contains returns a plain result here, so there is no == true guard as in the Outcome
			// variant.
			log("Supports local login:            %s", capabilities.contains(LoginRenbeza::class.java))
			log("Supports local config:           %s", capabilities.contains(ConfigureRenbeza::class.java))
			log("Supports payment:                %s", capabilities.contains(PaymentTransaction::class.java))
			log("Compatibility local login:       %s", capabilities.supportedActions[LoginRenbeza::class.java])
			log("Compatibility local config:      %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
			log("Compatibility payment:           %s", capabilities.supportedActions[PaymentTransaction::class.java])

			log("Supported locales:               %s", capabilities.supportedLocales)
			log("Supported localised text ids:    %s", capabilities.supportedLocalisedTextIds)
			log("Supported tipping variants:      %s", capabilities.supportedTippingVariants)
			log("Supported schemes:               %s", capabilities.supportedSchemes)
			log("Default scheme:                  %s", capabilities.defaultScheme ?: "none")

			// Only the terminal can be absent at this point, so its block is the one remaining
			// null check.
			capabilities.terminal?.let { terminal ->

				log("Terminal config id:              %s", terminal.configId)
				log("Partner terminal id:             %s", terminal.partnerId)
				log("Terminal created:                %s", terminal.created)
				log("Terminal changed:                %s", terminal.changed)
				log("Terminal ready:                  %s", terminal.ready)
				log("Linked store:                    %s", terminal.store)
				log("Supported currencies:            %s", terminal.supportedCurrencies)
				log("Supported application ids:       %d = %s", terminal.supportedApplicationIds.size, terminal.supportedApplicationIds.values)
				log("Configured application ids:      %d = %s", terminal.configuredApplicationIds.size, terminal.configuredApplicationIds.values)
				// Configured ids missing from the supported map's keys are counted and then
				// listed, using the same filter twice.
				log("Non-supported application ids: %d = %s", terminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in terminal.supportedApplicationIds }.size, terminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in terminal.supportedApplicationIds })
				log("%s cancellation policy:     %s", if (terminal.cancellationPolicy.derived) "Derived" else "Applied", terminal.cancellationPolicy)
				log("%s loyalty policy:          %s", if (terminal.loyaltyPolicy.derived) "Derived" else "Applied", terminal.loyaltyPolicy)
				log("%s refund policy:           %s", if (terminal.refundPolicy.derived) "Derived" else "Applied", terminal.refundPolicy)
				log("Compatibility:                   %s", terminal.compatibility)
				log("Derived:                         %s", terminal.derived)

				terminal.forEachIndexed { i, acquirerTerminal ->
					log("Acquirer terminal #%d", i + 1)
					log("- Processor:                     %s", acquirerTerminal.processor)
					log("- Terminal id:                   %s", acquirerTerminal.terminalId)
					log("- Acquirer terminal id:          %s", acquirerTerminal.acquirerTerminalId)
					log("- Acquirer store id:             %s", acquirerTerminal.acquirerStoreId)
					log("- Supported application ids:     %d = %s", acquirerTerminal.supportedApplicationIds.size, acquirerTerminal.supportedApplicationIds.values)
					log("- Configured application ids:    %d = %s", acquirerTerminal.configuredApplicationIds.size, acquirerTerminal.configuredApplicationIds.values)
					log("- Non-supported application ids: %d = %s", acquirerTerminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in acquirerTerminal.supportedApplicationIds }.size, acquirerTerminal.configuredApplicationIds.values.filterNot { aid -> aid.aid.aid in acquirerTerminal.supportedApplicationIds })
					log("- Cancellation policy:           %s", acquirerTerminal.cancellationPolicy)
					log("- Loyalty policy:                %s", acquirerTerminal.loyaltyPolicy)
					log("- Refund policy:                 %s", acquirerTerminal.refundPolicy)
					log("- Compatibility:                 %s", acquirerTerminal.compatibility)
				}
			}

            // These run only on the success path, unlike the Outcome variant where they also run
            // after a failure.
            log("All card application ids:        %s", capabilities.cardApplicationIds())
            log("All card names:                  %s", capabilities.cardNames())
            log("All card schemes:                %s", capabilities.cardSchemes())
            log("Supported countries:             %s", capabilities.supportedCountries())
            log("Supported languages:             %s", capabilities.supportedLanguages())

		} catch (e: FailureException) {
			// The request id comes from the exception's failure object rather than from a
			// destructured error.
			log(e, "Could not get capabilities: %s", e.failure.requestId)
		}
	}

	/**
	 * Outcome-style runtime check. The value is treated as the collection of invalid runtime
	 * traits, so an empty result means every trait passed.
	 */
	suspend fun getRuntimeOutcomeSample(client: Client) {

		val log: Logger = client.log

		val outcome = GetRuntime.callCatching(client)
        // Destructuring yields a nullable traits collection and a nullable error.
        val (invalidTraits, error) = outcome

		// A failure is reported and nothing else is checked. The readiness branch runs only after
		// a successful call.
		if (error != null) {

            log(error.error, "Could not get runtime: %s", error.requestId)

		} else {

			// isNullOrEmpty treats a null collection the same as an empty one, so both reach the
			// all-valid branch.
			if (!invalidTraits.isNullOrEmpty()) {
				log("Got %d invalid runtime trait(s): %s", invalidTraits.size, invalidTraits)
			} else {
				log("All runtime traits valid")
				// Capabilities are read from client.clientManager after the runtime call, not from
				// this call's result, and may be null.
				val capabilities: Capabilities? = client.clientManager.capabilities
				val readiness: Readiness? = capabilities?.readiness

				// Readiness counts as ready only when it is non-null and its ready flag is set.
				// Otherwise the else branch logs whatever readiness is, possibly null.
				if (readiness != null && readiness.ready) {
					// The store is read from the same client-held capabilities that supplied the
					// readiness.
					log("Renbeza ready to process transactions in: %s -> %s", capabilities?.store, readiness)
				} else {
					log("Renbeza not ready to process transactions: %s", readiness)
				}
			}
		}
	}

	/**
	 * Throwing-style runtime check. The returned traits collection is non-null, so a plain isEmpty
	 * test suffices.
	 */
	suspend fun getRuntimeSample(client: Client) {

		val log: Logger = client.log

		try {

			val invalidTraits = GetRuntime.call(client.configManager)

			// The branch order is inverted relative to the Outcome variant, but the outcomes are
			// the same: an empty collection leads to the readiness check.
			if (invalidTraits.isEmpty()) {
				log("All runtime traits valid")
				val capabilities: Capabilities? = client.clientManager.capabilities
				val readiness: Readiness? = capabilities?.readiness

				// The same readiness rule as the Outcome variant: non-null and ready, otherwise
				// the not-ready message.
				if (readiness != null && readiness.ready) {
					log("Renbeza ready to process transactions in: %s -> %s", capabilities?.store, readiness)
				} else {
					log("Renbeza not ready to process transactions: %s", readiness)
				}
			} else {
				log("Got %d invalid runtime trait(s): %s", invalidTraits.size, invalidTraits)
			}

		} catch (e: FailureException) {
			// A failure skips both the trait report and the readiness lookup.
			log(e, "Could not get runtime: %s", e.failure.requestId)
		}
	}

	/**
	 * Outcome-style key fetch. The key type defaults to RenbezaKeyTypes.PASSWORD when the caller
	 * gives none.
	 */
	suspend fun getRenbezaKeyOutcomeSample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD) {

		val log: Logger = client.log

		// The requested key type is passed straight through to the query.
		val outcome: Outcome<RenbezaKey> = GetRenbezaKey.callCatching(client, type)
		val (renbezaKey, error) = outcome

		// Success is decided by the error being null, not by the key being non-null.
		if (error != null) {

			log(error.error, "Could not get Renbeza key: %s", error.requestId)

		} else {

			// %tT formats expires as hours, minutes and seconds. %<tL reuses that same argument
			// for milliseconds, giving for example 14:05:09.123.
			log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", renbezaKey?.type, renbezaKey?.name, renbezaKey?.expires, renbezaKey)
		}
	}

	/**
	 * Throwing-style key fetch with the same PASSWORD default.
	 */
	suspend fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD) {

		val log: Logger = client.log

		try {

			val renbezaKey: RenbezaKey = GetRenbezaKey.call(client.configManager, type)

			// Same format as the outcome variant. Here renbezaKey is non-null, so no safe calls
			// are needed.
			log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", renbezaKey.type, renbezaKey.name, renbezaKey.expires, renbezaKey)

		} catch (e: FailureException) {
			// On failure, the exception and its request id are logged and no key is reported.
			log(e, "Could not get Renbeza key: %s", e.failure.requestId)
		}
	}

	/**
	 * Outcome-style lookup by acquirer store id. The nullable flag is baked into the reference
	 * that acquirerStoreIdReferenceOf builds.
	 */
	suspend fun getStoreByAcquirerStoreIdOutcomeSample(client: Client, acquirerStoreId: String, nullable: Boolean = true) {

		val log: Logger = client.log

		val reference: StoreReference<String> = acquirerStoreIdReferenceOf(acquirerStoreId, nullable)

		// The result type is Outcome of a nullable Store, so "not found" can be a successful empty
		// answer.
		val outcome: Outcome<Store?> = GetStore.callCatching(client, reference)
		val (store, error) = outcome

		// The branch tests the store, not the error. A failure and a plain miss both land in the
		// "No such store" message, which carries the error only in the failure case.
		if (store == null) {

			log(error?.error, "No such store: '%s'", acquirerStoreId)

		} else {

			log("Got store: '%s' = %s", acquirerStoreId, store)
		}
	}

	/**
	 * Throwing-style lookup by acquirer store id. A null store and a thrown failure are reported
	 * separately.
	 */
	suspend fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, nullable: Boolean = true) {

		val log: Logger = client.log

		try {

            // The reference is built inside the try, so anything it throws is caught only if it is
            // a FailureException.
            val reference: StoreReference<String> = acquirerStoreIdReferenceOf(acquirerStoreId, nullable)
			val store: Store? = GetStore.call(client.configManager, reference)

			if (store == null) {

				log("No such store: '%s'", acquirerStoreId)

			} else {

				log("Got store: '%s' = %s", acquirerStoreId, store)
			}

		} catch (e: FailureException) {
			// The log names the acquirer store id instead of a request id.
			log(e, "Could not get store by acquirer store id: '%s'", acquirerStoreId)
		}
	}

    /**
     * Outcome-style lookup by numeric store id. It follows the same store-first branching as the
     * acquirer variant.
     */
    suspend fun getStoreByIdOutcomeSample(client: Client, storeId: Long, nullable: Boolean = true) {

        val log: Logger = client.log

        val reference: StoreReference<Long> = storeIdReferenceOf(storeId, nullable)

        val outcome: Outcome<Store?> = GetStore.callCatching(client, reference)
        val (store, error) = outcome

        // As above, a null store covers both a failed call and a successful miss. error?.error is
        // null in the latter case.
        if (store == null) {

            log(error?.error, "No such store: %s", storeId)

        } else {

            log("Got store: %s = %s", storeId, store)
        }
    }

    /**
     * Throwing-style lookup by store id. It is the only sample that returns its result. It returns
     * null both when no store matches and when the call fails, so a caller cannot tell those cases
     * apart.
     */
    suspend fun getStoreByIdSample(client: Client, storeId: Long, nullable: Boolean = true): Store? {

        val log: Logger = client.log

        try {

            val reference: StoreReference<Long> = storeIdReferenceOf(storeId, nullable)
            val store: Store? = GetStore.call(client.configManager, reference)

            if (store == null) {

                log("No such store: %s", storeId)

            } else {

                log("Got store: %s = %s", storeId, store)
            }

            // The found store, or null for a miss, is handed back after logging.
            return store

        } catch (e: FailureException) {

            log(e, "Could not get store by store id: %s", storeId)

            // A caught failure is logged and turned into the same null a miss returns.
            return null
        }
    }

	/**
	 * Outcome-style lookup by partner store id. The flow matches the acquirer variant but builds
	 * the reference with partnerStoreIdReferenceOf.
	 */
	suspend fun getStoreByPartnerStoreIdOutcomeSample(client: Client, partnerStoreId: String, nullable: Boolean = true) {

		val log: Logger = client.log

		val reference: StoreReference<String> = partnerStoreIdReferenceOf(partnerStoreId, nullable)

		val outcome: Outcome<Store?> = GetStore.callCatching(client, reference)
		val (store, error) = outcome

		// A null store here may mean either failure or no match.
		if (store == null) {

			log(error?.error, "No such store: '%s'", partnerStoreId)

		} else {

			log("Got store: '%s' = %s", partnerStoreId, store)
		}
	}

	/**
	 * Throwing-style lookup by partner store id. A miss is logged without an exception, and a
	 * failure is logged with one.
	 */
	suspend fun getStoreByPartnerStoreIdSample(client: Client, partnerStoreId: String, nullable: Boolean = true) {

		val log: Logger = client.log

		try {

            val reference: StoreReference<String> = partnerStoreIdReferenceOf(partnerStoreId, nullable)
			val store: Store? = GetStore.call(client.configManager, reference)

			if (store == null) {

				log("No such store: '%s'", partnerStoreId)

			} else {

				log("Got store: '%s' = %s", partnerStoreId, store)
			}

		} catch (e: FailureException) {
			log(e, "Could not get store by partner store id: '%s'", partnerStoreId)
		}
	}

	/**
	 * Outcome-style fetch of the configured store, with no reference. It separates three cases:
	 * failure, no configured store, and a store.
	 */
	suspend fun getStoreOutcomeSample(client: Client) {

		val log: Logger = client.log

		val outcome: Outcome<Store?> = GetStore.callCatching(client)
		val (store, error) = outcome

		// The error is checked before the store, so a failure is never reported as "No configured
		// store".
		if (error != null) {

			log(error.error, "Could not get configured store: %s", error.requestId)

		} else if (store == null) {

			log("No configured store")

		} else {

			log("Got configured store: %s", store)
		}
	}

	/**
	 * Throwing-style fetch of the configured store. A null result means none is configured, and
	 * failures arrive as FailureException.
	 */
	suspend fun getStoreSample(client: Client) {

		val log: Logger = client.log

		try {

			val store: Store? = GetStore.call(client.configManager)

			if (store == null) {

				log("No configured store")

			} else {

				log("Got configured store: %s", store)
			}

		} catch (e: FailureException) {
			log(e, "Could not get configured store: %s", e.failure.requestId)
		}
	}

	/**
	 * Outcome-style store search by query text. A failure, a non-empty match list and no matches
	 * each get their own message.
	 */
	suspend fun getStoresByQueryOutcomeSample(client: Client, query: String) {

		val log: Logger = client.log

		val outcome: Outcome<List<Store>> = GetStores.callCatching(client, query)
        val (stores, error) = outcome

		if (error != null) {

			// This failure message names the query but omits the request id that the throwing
			// variant logs.
			log(error.error, "Could not get stores matching '%s' query", query)

		} else if (!stores.isNullOrEmpty()) {

			log("Got %d store(s) matching '%s' query: %s", stores.size, query, stores)

		} else {

			log("No stores matching '%s' query", query)

		}
	}

	/**
	 * Throwing-style store search. The returned list is non-null, so only emptiness is tested.
	 */
	suspend fun getStoresByQuerySample(client: Client, query: String) {

		val log: Logger = client.log

		try {

			val stores: List<Store> = GetStores.call(client.configManager, query)

			if (stores.isEmpty()) {

				log("No stores matching '%s' query", query)

			} else {

				log("Got %d store(s) matching '%s' query: %s", stores.size, query, stores)
			}

		} catch (e: FailureException) {

			// Both the query and the failure's request id are logged.
			log(e, "Could not get stores matching '%s' query: %s", query, e.failure.requestId)
		}
	}

	/**
	 * Outcome-style fetch of linked stores. It reuses GetStores with no query text and the extra
	 * flag set.
	 */
	suspend fun getStoresLinkedOutcomeSample(client: Client) {

		val log: Logger = client.log

        // Passing null as the query and true as the third argument is what selects linked stores
        // in place of a search.
        val outcome: Outcome<List<Store>> = GetStores.callCatching(client, null, true)
        val (stores, error) = outcome

        if (error != null) {

            log(error.error, "Could not get linked stores: %s", error.requestId)

        } else if (!stores.isNullOrEmpty()) {

            log("Got %d linked store(s): %s", stores.size, stores)

        } else {

            log("No linked stores")
        }
    }

	/**
	 * Throwing-style linked-store fetch. The same null query and true flag are passed to call.
	 */
	suspend fun getStoresLinkedSample(client: Client) {

		val log: Logger = client.log

		try {

			// The list is typed with nullable elements here, but only its size and contents are
			// logged.
			val stores: List<Store?> = GetStores.call(client.configManager, null, true)

			if (stores.isEmpty()) {

				log("No linked stores")

			} else {

				log("Got %d linked store(s): %s", stores.size, stores)
			}

		} catch (e: FailureException) {

			log(e, "Could not get linked stores: %s", e.failure.requestId)
		}
	}

	/**
	 * Outcome-style fetch of all stores with default arguments. It separates failure, a non-empty
	 * list and an empty one.
	 */
	suspend fun getStoresOutcomeSample(client: Client) {

		val log: Logger = client.log

		val outcome: Outcome<List<Store>> = GetStores.callCatching(client)
        val (stores, error) = outcome

		if (error != null) {

			log(error.error, "Could not get stores: %s", error.requestId)

		} else if (!stores.isNullOrEmpty()) {

			log("Got %d store(s): %s", stores.size, stores)

		} else {

			log("No stores")
		}
	}

	/**
	 * Throwing-style fetch of all stores. An empty list logs "No stores", and a failure logs the
	 * exception with its request id.
	 */
	suspend fun getStoresSample(client: Client) {

		val log: Logger = client.log

		try {

			val stores: List<Store> = GetStores.call(client.configManager)

			if (stores.isEmpty()) {

				log("No stores")

			} else {

				log("Got %d store(s): %s", stores.size, stores)
			}

		} catch (e: FailureException) {

			log(e, "Could not get stores: %s", e.failure.requestId)
		}
	}
}
