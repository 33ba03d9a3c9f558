/*
 * Sample functions that drive the Renbeza transaction API: cancellations, loyalty payments,
 * payments, refunds and processing of a pending transaction. Every function builds an anonymous
 * handler that implements one transaction interface. Its overridden properties describe the
 * transaction, and its callbacks report outcomes through client.log. The function passes that
 * handler to client.transactionManager.requestFor, in most cases with a request code, together
 * with a lambda. The lambda receives the Request, adjusts its options and ends by calling
 * request.process(). The Boolean returned is whatever requestFor returns, except that the first
 * two cancellation functions can return false before calling requestFor.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.Tier
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.supportedAction
import io.renbeza.client.textOf
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.TippingOff
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.batchTypeOf
import io.renbeza.client.domain.posAppTippingOptionsOf
import io.renbeza.client.domain.renbezaAppTippingOptionsOf
import io.renbeza.client.domain.tippingOff
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.StoreCard
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.set

import java.util.Locale
import java.util.concurrent.TimeUnit

import unnamed.cancellableRequestId

object ProcessTransactionSamples {

    /**
     * Cancels a given transaction only when the transaction manager can name a cancellable request
     * id for it. The latest and strict flags go straight to cancellableRequestId, so their effect
     * is decided there. The cancellation policy of the acquirer terminal for the transaction's
     * processor is looked up and used only in log lines, including the minutes it still allows.
     * The function returns false without calling requestFor when no id is found; otherwise it
     * returns what requestFor returns.
     */
    @JvmStatic
    fun cancelTransactionIfCancellableSample(client: Client, transaction: Transaction, latest: Boolean = false, strict: Boolean = true): Boolean {
        val log = client.log
        val transactionManager = client.transactionManager
        val processor = transaction.processor
        // Each ?. step yields null when capabilities, the terminal or the matching acquirer
        // terminal are missing. In that case the log lines print "no cancellation policy" instead
        // of a policy.
        val cancellationPolicy = client.clientManager.capabilities?.terminal?.acquirerTerminal(transaction.processor)?.cancellationPolicy
        // This id alone decides whether cancellation goes ahead; the policy fetched above does not
        // gate it.
        val requestId = transactionManager.cancellableRequestId(transaction, latest, strict = strict)

        // No cancellation request is made when no request id is found, and false is returned
        // without contacting Renbeza.
        if (requestId == null) {
            // The policy, or its placeholder text, is logged next to the processor so the reason
            // for the refusal can be traced in the log.
            log("Transaction not cancellable: %s = %s -> %s", processor, cancellationPolicy ?: "no cancellation policy", transaction)
            return false
        }

        // Asks the policy for the time left from transaction.date, in minutes. With no policy this
        // is null and is printed as "?".
        val remaining = cancellationPolicy?.remainingTime(transaction.date, TimeUnit.MINUTES)
        log("Transaction is still cancellable for %sm: %s = %s -> %s", remaining ?: "?", processor, cancellationPolicy ?: "no cancellation policy", transaction)

        // The handler carries the id found above, so the cancellation is aimed at that exact
        // request. Its callbacks only log.
        val cancellation = object : CancellationTransaction {
            override val requestId = requestId

            override fun onSuccess(request: Request, result: Transaction) {
                log("Cancelled transaction: %s -> %s: %s", request, result, transaction)
            }

            // asFailureException(request) supplies the throwable that is logged together with the
            // formatted message.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // A null request selects the message about getting a request id, which has only
                // the failure placeholder. Otherwise the request text is interpolated into the
                // template before formatting, and the failure fills the remaining %s.
                val message = if (request == null) "Could not get request id for cancellation transaction: %s" else "Could not cancel transaction: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        // requestFor hands this lambda the Request it obtained for the handler. The id is logged
        // before process() is called, which is the lambda's last step.
        return client.transactionManager.requestFor(cancellation) { request ->
            log("Got request id for cancellation transaction: %s -> %s: %s", request.id, transaction, cancellation)
            request.process()
        }
    }

    /**
     * Cancels a Processed record held by the transaction manager. With requestId it uses the
     * record for that id; without one it uses the first entry of processed(). It returns false,
     * without calling requestFor, when no record is found or the record's cancellable flag is
     * false.
     */
    @JvmStatic
    fun cancelTransactionProcessedSample(client: Client, requestId: String? = null): Boolean {
        val log = client.log
        val transactionManager = client.transactionManager
        // An empty processed() list makes firstOrNull return null. That case is then handled below
        // in the same way as an unknown id.
        val processed: Processed? = if (requestId != null) transactionManager.processed(requestId) else transactionManager.processed().firstOrNull()

        if (processed == null) {
            // When requestId was null this logs "null", which here means the processed list had no
            // entries.
            log("Cannot find processed object: %s", requestId)
            return false
        }
        // The cancellable flag is checked only after the null check, because the smart cast to
        // non-null Processed is needed to read it.
        if (!processed.cancellable) {
            log("Processed object not cancellable: %s", processed)
            return false
        }

        log("Processed transaction to cancel: %s", processed)

        val cancellation = object : CancellationTransaction {
            // Uses the record's own requestId, so the first-record path works even when no id was
            // passed in.
            override val requestId = processed.requestId

            override fun onSuccess(request: Request, result: Transaction) {
                log("Cancelled processed transaction: %s -> %s: %s", request, result, processed)
            }

            // Same failure handling as in the other samples: the template depends on whether a
            // request exists, and the failure becomes both the throwable and the %s argument.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for cancellation transaction: %s" else "Could not cancel transaction: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(cancellation) { request ->
            log("Got request id for cancellation transaction: %s -> %s: %s", request.id, processed, cancellation)
            request.process()
        }
    }

    /**
     * Requests a cancellation for requestId, which may be null. Unlike the two functions above, it
     * checks nothing before calling requestFor. requestCode is passed on to requestFor, and the
     * log shows "no code" when it is null.
     */
    @JvmStatic
    fun cancelTransactionSample(client: Client, requestId: String? = null, locale: Locale? = null, requestCode: Long? = null): Boolean {
        val log = client.log

        val cancellation = object : CancellationTransaction {
            override val requestId = requestId

            override fun onSuccess(request: Request, result: Transaction) {
                log("Cancelled transaction: %s -> %s", request, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for cancellation transaction: %s" else "Could not cancel transaction: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(cancellation, requestCode) { request ->
            log("Got request id for cancellation transaction: (%s, %s) -> %s", request.id, requestCode ?: "no code", cancellation)
            // The card holder locale is changed only when a locale is given, so a null argument
            // leaves the option as requestFor prepared it.
            if (locale != null) {
                (request.options() as TransactionRequestOptions).cardHolderLocale = locale
            }
            request.process()
        }
    }

    /**
     * Runs a loyalty payment for amount, optionally limited to scheme. When the loyalty token
     * arrives, onAmount answers through the callback with the amount to charge. Before processing,
     * the lambda sets locales, a text under 100, upfront card selection and the given
     * compatibility.
     */
    @JvmStatic
    fun loyaltyTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null, compatibility: ClientCompatibility? = null, requestCode: Long? = null): Boolean {
        val log = client.log

        val loyaltyPayment = object : LoyaltyTransaction {
            override val amount = amount
            override val scheme = scheme

            // The token is marked @ShortLived and is only read inside this call, for its scheme;
            // it is never stored.
            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, loyaltyToken.scheme)
                // Replies with the unchanged amount the handler was built with. The
                // processing-updates sample below shows that a different amount can be returned
                // here.
                callback.invoke(request, amount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment, requestCode) { request ->
            log("Got request id for loyalty payment: (%s, %s) -> %s", request.id, requestCode ?: "no code", loyaltyPayment)
            // options() is cast to TransactionRequestOptions to reach the transaction settings.
            // The cast throws ClassCastException if the request returns some other options type.
            val options = request.options() as TransactionRequestOptions
            options.cardHolderLocale = Locale.US
            // The card holder sees US English while the app side uses Danish for Denmark, so the
            // two locales are set independently.
            options.appLocale = Locale("da", "DK")
            // The set extension stores a two-part text under 100. Both parts keep @{...}
            // placeholders such as @{amountFinal} and @{amountDiscount} exactly as written.
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            options.cardSelection = true
            // compatibility may be null; it is assigned as given, with no fallback.
            options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * A loyalty payment that narrows the application ids offered and sets the card selection mode.
     * cardSelection has three states: true and false are passed as given, and null is logged as
     * the default mode. Before process() it also reads request.supportedAction(true) and logs the
     * result together with the selected and default id counts.
     */
    @JvmStatic
    fun loyaltyTransactionWithApplicationIdsAndCardSelectionSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null,
        cardSelection: Boolean? = true,
        applicationIds: Collection<Aid>? = null,
        compatibility: ClientCompatibility? = null,
        requestCode: Long? = 1004L
    ): Boolean {
        val log = client.log

        val loyaltyPayment = object : LoyaltyTransaction {
            override val amount = amount
            override val scheme = scheme

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                // Logs the token's aid and acquirerAid instead of its scheme, to show which
                // application was read.
                log("Incoming loyalty token: %s -> (%s, %s)", request, loyaltyToken.aid, loyaltyToken.acquirerAid)
                callback.invoke(request, amount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment, requestCode) { request ->
            log("Got request id for loyalty payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", loyaltyPayment)

            val options = request.options() as TransactionRequestOptions

            // The defaults are kept before being overwritten, so the log can compare the selection
            // with the full default set.
            val defaultApplicationIds = options.applicationIds
            // Without explicit application ids, a random third (at least one) of the defaults is used
            options.applicationIds = if (applicationIds.isNullOrEmpty()) defaultApplicationIds.shuffled().subList(0, (defaultApplicationIds.size / 3).coerceAtLeast(1)) else applicationIds
            options.cardSelection = cardSelection
            // Queried after cardSelection is set and before compatibility is set. Its result is
            // only used in the log line below.
            val supported = request.supportedAction(true)
            options.compatibility = compatibility
            val selectedApplicationIds = options.applicationIds
            // A null cardSelection is reported as "default", matching the options being given
            // null.
            val cardSelectionMode = when (cardSelection) {
                true -> "upfront"
                false -> "off"
                else -> "default"
            }
            // A sample line reads "Using 2 (of 7) application id(s) for card selection mode
            // upfront ...", followed by the compatibility or "default compatibility".
            log("Using %d (of %d) application id(s) for card selection mode %s with %s compatibility (%s): %s -> %s",
                    selectedApplicationIds.size,
                    defaultApplicationIds.size,
                    cardSelectionMode,
                    options.compatibility ?: "default compatibility",
                    supported,
                    selectedApplicationIds,
                    defaultApplicationIds)

            request.process()
        }
    }

    /**
     * A loyalty payment that passes posReferenceNumber through the handler property. Only
     * compatibility is set on the options, through the options property without a cast. On success
     * it also logs the result's loyalty token, or "not available" when there is none.
     */
    @JvmStatic
    fun loyaltyTransactionWithPosReferenceNumberSample(client: Client, amount: Amount, scheme: Scheme? = null, posReferenceNumber: String, compatibility: ClientCompatibility? = null, requestCode: Long? = 888L): Boolean {
        val log = client.log

        val loyaltyPayment = object : LoyaltyTransaction {
            override val amount = amount
            override val scheme = scheme
            override val posReferenceNumber = posReferenceNumber

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, loyaltyToken.scheme)
                callback.invoke(request, amount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment with pos reference number: %s -> (%s, %s, %s)", request, result.amount, result.scheme, result.store)
                // result.loyaltyToken is nullable, so the elvis provides the fallback text.
                log("Loyalty token: %s -> %s", request, result.loyaltyToken ?: "not available")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment, requestCode) { request ->
            log("Got request id for loyalty payment with pos reference number: (%s, %s, %s) -> %s: %s", request.id, requestCode ?: "no code", posReferenceNumber, loyaltyPayment, request.capabilities)
            // request.options is read as a property here, not through options(). It exposes
            // compatibility directly, so no cast to TransactionRequestOptions is needed.
            request.options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * The handler also implements RequestHandler and sets processingUpdates, so onProcessing
     * receives update strings while the request runs. It uses requestFor without a request code.
     * The card holder locale is US, and the app locale comes from Country.Denmark.
     */
    @JvmStatic
    fun loyaltyTransactionWithProcessingUpdatesSample(client: Client, amount: Amount, scheme: Scheme? = null): Boolean {
        val log = client.log

        val loyaltyPayment = object : LoyaltyTransaction, RequestHandler {
            override val amount = amount
            override val scheme = scheme
            // Enables the onProcessing callback below. processPendingTransactionSample sets the
            // same flag on the options instead of on the handler.
            override val processingUpdates = true

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                // Logs every token field read here: token, scheme, partialPan, aid and
                // acquirerAid.
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, loyaltyToken.token, loyaltyToken.scheme, loyaltyToken.partialPan, loyaltyToken.aid, loyaltyToken.acquirerAid)
                // Replies with this.amount.div(2) instead of the original amount, so the amount
                // returned differs from the one the handler was created with.
                callback.invoke(request, this.amount.div(2))
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, result.scheme, result.store, result)
                log("Loyalty token: %s -> %s", request, result.loyaltyToken ?: "not available")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }

            override fun onProcessing(request: Request, update: String) {
                // Each update is logged with the elapsed time that sinceLastUpdate reports for the
                // request.
                log("Request %s ~%d ms ago in Renbeza: %s", request, request.sinceLastUpdate(), update)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment) { request ->
            log("Got request id for loyalty payment: %s -> %s", request.id, loyaltyPayment)
            val options = request.options() as TransactionRequestOptions
            options.cardHolderLocale = Locale.US
            // Country.Denmark.locale() is used in place of the explicit Locale("da", "DK") of the
            // first loyalty sample.
            options.appLocale = Country.Denmark.locale()
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            request.process()
        }
    }

    /**
     * A loyalty payment that asks to store the card, with StoreCard.YES as the default. The
     * handler carries storeCard, and the lambda adds texts under 100 and 200, both of which
     * include @{cardName}.
     */
    @JvmStatic
    fun loyaltyTransactionWithStoreCardSample(client: Client, amount: Amount, storeCard: StoreCard? = StoreCard.YES, compatibility: ClientCompatibility? = null, requestCode: Long? = 881L): Boolean {
        val log = client.log
        // YES maps to "with lenient" and YES_OR_CANCEL to "with strict". The else branch covers
        // null, and it also covers any other StoreCard value the enum may have. The text is used
        // in every log line and failure message.
        val storeCardText = when (storeCard) {
            StoreCard.NO -> "without"
            StoreCard.YES -> "with lenient"
            StoreCard.YES_OR_CANCEL -> "with strict"
            else -> "ignoring"
        }

        val loyaltyPayment = object : LoyaltyTransaction {
            override val amount = amount
            override val storeCard = storeCard

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, loyaltyToken.scheme)
                callback.invoke(request, amount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment %s store card: %s -> (%s, %s, %s)", storeCardText, request, result.amount, result.scheme, result.store)
                log("Loyalty token: %s -> %s", request, result.loyaltyToken ?: "not available")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // Here the storeCardText is interpolated into the template along with the request,
                // before the failure fills %s.
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment $storeCardText store card: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment, requestCode) { request ->
            log("Got request id for loyalty payment %s store card: (%s, %s, %s) -> %s: %s", storeCardText, request.id, requestCode ?: "no code", storeCard, loyaltyPayment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            options.cardHolderLocale = Locale.US
            // The body of text 100 starts with @{cardName}, unlike the first loyalty sample.
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{cardName}: @{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            // Text 200 is the store-card prompt pair; the payment store-card sample sets the same
            // pair.
            options.set(200, textOf("Store @{cardName}?", "Please confirm storing your @{cardName}"))
            request.process()
        }
    }

    /**
     * A loyalty payment that sets the surcharge flag, with true as the default. The handler
     * carries surcharge. The lambda sets the card holder locale from Country.UnitedKingdom, the
     * loyalty text under 100 and a surcharge text under 110.
     */
    @JvmStatic
    fun loyaltyTransactionWithSurchargeSample(client: Client, amount: Amount, surcharge: Boolean? = true, compatibility: ClientCompatibility? = null, requestCode: Long? = 835L): Boolean {
        val log = client.log
        // A when over Boolean? is exhaustive with null, true and false, so no else branch is
        // needed.
        val surchargeText = when (surcharge) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }

        val loyaltyPayment = object : LoyaltyTransaction {
            override val amount = amount
            override val surcharge = surcharge

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, loyaltyToken.scheme)
                callback.invoke(request, amount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment %s surcharge: %s -> (%s, %s, %s)", surchargeText, request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment $surchargeText surcharge: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment, requestCode) { request ->
            log("Got request id for loyalty payment %s surcharge: (%s, %s) -> %s: %s", surchargeText, request.id, requestCode ?: "no code", loyaltyPayment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            // This overload takes a Country rather than a Locale, unlike the Locale.US assignments
            // elsewhere.
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{cardName}: @{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            // Text 110 holds placeholders such as @{amountSurcharge} and @{amountFinal} as
            // written.
            options.set(110, textOf("Surcharge of @{amountSurcharge} applied", "@{amount} + @{amountSurcharge} = @{amountFinal}"))
            request.process()
        }
    }

    /**
     * A loyalty payment with tipping. tippingOn null leaves tipping unset (null), false uses
     * tippingOff(), and true builds tipping options. percentages and highTip reach only the
     * POS-app path, which needs a variant. The lambda adds a tip prompt under 120.
     */
    @JvmStatic
    fun loyaltyTransactionWithTippingSample(
        client: Client,
        amount: Amount,
        tippingOn: Boolean? = true,
        variant: TippingVariant? = null,
        percentages: List<Double>? = null,
        highTip: Double = 100.0,
        employeeReference: String? = null,
        compatibility: ClientCompatibility? = null,
        requestCode: Long? = 991L
    ): Boolean {
        val log = client.log
        // For example, tippingOn = true with variant = null ignores percentages and highTip, and
        // calls renbezaAppTippingOptionsOf(employeeReference).
        val tipping: Tipping? = when (tippingOn) {
            null -> null
            false -> tippingOff()
            // A variant selects tipping options handled in the POS app with the given percentages
            // and high tip; without one, the Renbeza app handles tipping. Both carry the optional
            // employee reference.
            true -> variant?.let { posAppTippingOptionsOf(it, highTip, percentages, employeeReference) } ?: renbezaAppTippingOptionsOf(employeeReference)
        }
        // Branches on the built Tipping rather than on tippingOn. Only a TippingOff instance gives
        // "without", and any other non-null Tipping gives "with".
        val tippingText = when (tipping) {
            null -> "ignoring"
            is TippingOff -> "without"
            else -> "with"
        }

        val loyaltyPayment = object : LoyaltyTransaction {
            override val amount = amount
            override val tipping = tipping

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, loyaltyToken.scheme)
                callback.invoke(request, amount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment %s tipping: %s -> (%s, %s, %s)", tippingText, request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment $tippingText tipping: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(loyaltyPayment, requestCode) { request ->
            log("Got request id for loyalty payment %s tipping: (%s, %s) -> %s: %s", tippingText, request.id, requestCode ?: "no code", loyaltyPayment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{cardName}: @{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            // The body of text 120 includes @{amount}; this pair is identical to the one in
            // paymentTransactionWithTippingSample.
            options.set(120, textOf("Add tip?", "Your total is @{amount}. Adding a tip is a great way to show appreciation for excellent service."))
            request.process()
        }
    }

    /**
     * A payment whose handler declares no amount, optionally limited to scheme. It calls
     * requestFor without a request code and makes no option changes before process().
     */
    @JvmStatic
    fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            // The amount is declared as Amount? and set to null, so no amount is supplied by the
            // handler.
            override val amount: Amount? = null
            override val scheme = scheme

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment) { request ->
            log("Got request id for payment: %s -> %s", request.id, payment)
            request.process()
        }
    }

    /**
     * The plainest payment: an amount and an optional scheme, with default request code 242. The
     * lambda logs the request's capabilities and processes the request without changing any
     * options.
     */
    @JvmStatic
    fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null, requestCode: Long? = 242L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val scheme = scheme

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", payment, request.capabilities)
            request.process()
        }
    }

    /**
     * A payment limited to a single application id: aid when given, otherwise one chosen at random
     * from the defaults. The options come from transactionManager.options(request) rather than
     * from request.options().
     */
    @JvmStatic
    fun paymentTransactionWithApplicationIdSample(client: Client, amount: Amount, aid: Aid? = null, requestCode: Long? = 1002L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", payment)
            val options = client.transactionManager.options(request)
            // The defaults are captured before being replaced, so the log can show both the chosen
            // id and the full set.
            val applicationIds = options.applicationIds
            // Without an explicit application id, a random one of the defaults is used
            options.applicationIds = setOf(aid ?: applicationIds.random())
            log("Using single application id only: %s -> %s: %s", options.applicationIds, applicationIds, request)
            request.process()
        }
    }

    /**
     * A payment with an explicit batch type and optional scheme and compatibility, with default
     * request code 777.
     */
    @JvmStatic
    fun paymentTransactionWithBatchTypeSample(client: Client, amount: Amount, batchType: BatchType? = null, scheme: Scheme? = null, compatibility: ClientCompatibility? = null, requestCode: Long? = 777L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val scheme = scheme

            override fun onSuccess(request: Request, result: Transaction) {
                // This logs the batchType argument. When that argument was null it prints null,
                // even though the options received batchTypeOf('9').
                log("Processed payment with batch type %s: %s -> %s: %s -> %s", batchType, request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment with batch type: (%s, %s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", batchType, payment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            // A null batchType falls back to batchTypeOf('9'), so this sample always sets a batch
            // type.
            options.batchType = batchType ?: batchTypeOf('9')
            options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * A payment that sets the card selection option, defaulting to true, through
     * transactionManager.options(request).
     */
    @JvmStatic
    fun paymentTransactionWithCardSelectionSample(client: Client, amount: Amount, cardSelection: Boolean? = true, requestCode: Long? = 1003L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", payment)
            client.transactionManager.options(request).cardSelection = cardSelection
            // cardSelection == true is false for both false and null, so the log cannot tell those
            // two apart.
            log("Using card selection upfront: %s -> %s", cardSelection == true, request)
            request.process()
        }
    }

    /**
     * A payment that carries posReferenceNumber on the handler. Only compatibility is set on the
     * options, through the options property.
     */
    @JvmStatic
    fun paymentTransactionWithPosReferenceNumberSample(client: Client, amount: Amount, posReferenceNumber: String, compatibility: ClientCompatibility? = null, requestCode: Long? = 888L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val posReferenceNumber = posReferenceNumber

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment with pos reference number: %s -> (%s, %s, %s)", request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment with pos reference number: (%s, %s, %s) -> %s: %s", request.id, requestCode ?: "no code", posReferenceNumber, payment, request.capabilities)
            request.options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * A payment that sets the receipt option to Tier.LOCAL and the card holder locale to US
     * English before processing.
     */
    @JvmStatic
    fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null, requestCode: Long? = 1001L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val scheme = scheme

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", payment)
            val options = request.options() as TransactionRequestOptions
            options.receipt = Tier.LOCAL
            options.cardHolderLocale = Locale.US
            request.process()
        }
    }

    /**
     * A payment that asks to store the card, with the same StoreCard-to-text mapping as the
     * loyalty store-card sample. The lambda sets compatibility, a UK card holder locale and the
     * store-card prompt under 200.
     */
    @JvmStatic
    fun paymentTransactionWithStoreCardSample(client: Client, amount: Amount, storeCard: StoreCard? = StoreCard.YES, compatibility: ClientCompatibility? = null, requestCode: Long? = 880L): Boolean {
        val log = client.log
        val storeCardText = when (storeCard) {
            StoreCard.NO -> "without"
            StoreCard.YES -> "with lenient"
            StoreCard.YES_OR_CANCEL -> "with strict"
            else -> "ignoring"
        }

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val storeCard = storeCard

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment %s store card: %s -> (%s, %s, %s)", storeCardText, request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment $storeCardText store card: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment %s store card: (%s, %s) -> %s: %s", storeCardText, request.id, requestCode ?: "no code", payment, request.capabilities)
            // This casts the options property, whereas most samples cast the result of options();
            // both give the same TransactionRequestOptions view for setting fields.
            val options = request.options as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(200, textOf("Store @{cardName}?", "Please confirm storing your @{cardName}"))
            request.process()
        }
    }

    /**
     * A payment with the surcharge flag, defaulting to true. It has the same three-way surcharge
     * text as the loyalty variant and only the surcharge text under 110, with no loyalty text
     * under 100.
     */
    @JvmStatic
    fun paymentTransactionWithSurchargeSample(client: Client, amount: Amount, surcharge: Boolean? = true, compatibility: ClientCompatibility? = null, requestCode: Long? = 833L): Boolean {
        val log = client.log
        val surchargeText = when (surcharge) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val surcharge = surcharge

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment %s surcharge: %s -> (%s, %s, %s)", surchargeText, request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment $surchargeText surcharge: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment %s surcharge: (%s, %s) -> %s: %s", surchargeText, request.id, requestCode ?: "no code", payment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(110, textOf("Surcharge of @{amountSurcharge} applied", "@{amount} + @{amountSurcharge} = @{amountFinal}"))
            request.process()
        }
    }

    /**
     * A payment that asks for an early result and may pass a switch-back timeout in milliseconds.
     * It also sets a local receipt. The timeout is logged only when given.
     */
    @JvmStatic
    fun paymentTransactionWithSwitchBackTimeoutAndEarlyResultSample(client: Client, amount: Amount, switchBackTimeout: Long? = null, requestCode: Long? = 650L): Boolean {
        val log = client.log

        val payment = object : PaymentTransaction {
            override val amount = amount
            // With earlyResult set, onResult is overridden; it logs whichever of result and
            // failure is present, since both are nullable.
            override val earlyResult = true

            override fun onResult(request: Request, result: Transaction?, failure: Failure?) {
                log("Payment processing early result: (%s, %s)", result ?: "no result", failure ?: "no failure")
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", payment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            // The timeout is assigned even when it is null, which replaces any earlier value with
            // null.
            options.switchBackTimeout = switchBackTimeout
            options.receipt = Tier.LOCAL
            if (switchBackTimeout != null) {
                // %d is used only inside the null check, where switchBackTimeout is a non-null
                // Long.
                log("Initiating switch back after at most ~%dms when request is complete in Renbeza: %s -> %s", switchBackTimeout, requestCode, request)
            }
            request.process()
        }
    }

    /**
     * A payment that measures how long after completion the POS app regains control. The handler
     * enables processing updates and an early result. onProcessing stamps the moment it sees a
     * complete state, and onFinal logs the time elapsed since that stamp together with the
     * switch-back timeout used.
     */
    @JvmStatic
    fun paymentTransactionWithSwitchBackTimeoutSample(client: Client, amount: Amount, switchBackTimeout: Long? = null, requestCode: Long? = 517L): Boolean {
        val log = client.log
        // Time at which Renbeza reported the request as complete
        var completedAt: Long? = null

        // completedAt is shared between onProcessing, which writes it, and onFinal, which reads
        // it. onFinal can report a delay only if a complete update was seen first.
        val payment = object : PaymentTransaction, RequestHandler {
            override val amount = amount
            override val processingUpdates = true
            override val earlyResult = true

            override fun onResult(request: Request, result: Transaction?, failure: Failure?) {
                log("Payment processing early result: (%s, %s)", result ?: "no result", failure ?: "no failure")
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }

            override fun onFinal(manager: Manager<*>, code: Long?, request: Request?, produced: Any?) {
                // For example, with completedAt = 1_000_000 and a current time of 1_000_750,
                // sinceComplete is 750. When no complete update arrived, it stays null and is
                // printed as null.
                val sinceComplete = completedAt?.let { System.currentTimeMillis() - it }
                // sinceLastUpdate is called on the nullable request directly, so it accepts a null
                // receiver; its null result prints "?". A null timeout prints "not specified".
                log("Back in POS app ~%sms (%s) after request is complete, switch back timeout was %s: %s -> %s",
                        request.sinceLastUpdate() ?: "?", sinceComplete, switchBackTimeout?.let { "${it}ms" } ?: "not specified", code, request)
            }

            override fun onProcessing(request: Request, update: String) {
                log("Payment processing in Renbeza: %s -> %s", update, request)
                // Every complete update overwrites completedAt, so the delay is measured from the
                // last complete update seen.
                if (request.state.complete) {
                    completedAt = System.currentTimeMillis()
                    log("Payment processing completed in Renbeza: %s", request)
                }
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", payment, request.capabilities)
            // Here the timeout goes on the options property without a cast. Unlike the
            // early-result sample, no receipt is set.
            request.options.switchBackTimeout = switchBackTimeout
            if (switchBackTimeout != null) {
                log("Initiating switch back after at most ~%dms when request is complete in Renbeza: %s -> %s", switchBackTimeout, requestCode, request)
            }
            request.process()
        }
    }

    /**
     * A payment with tipping, following the same rules as the loyalty tipping sample. Here the
     * remaining case is else instead of true, which for a Boolean? can only be true. The lambda
     * adds only the tip prompt under 120.
     */
    @JvmStatic
    fun paymentTransactionWithTippingSample(
        client: Client,
        amount: Amount,
        tippingOn: Boolean? = true,
        variant: TippingVariant? = null,
        percentages: List<Double>? = null,
        highTip: Double = 100.0,
        employeeReference: String? = null,
        compatibility: ClientCompatibility? = null,
        requestCode: Long? = 990L
    ): Boolean {
        val log = client.log
        // For example, tippingOn = true with a variant calls posAppTippingOptionsOf(variant,
        // highTip, percentages, employeeReference), with highTip defaulting to 100.0.
        val tipping: Tipping? = when (tippingOn) {
            null -> null
            false -> tippingOff()
            else -> variant?.let { posAppTippingOptionsOf(it, highTip, percentages, employeeReference) } ?: renbezaAppTippingOptionsOf(employeeReference)
        }
        val tippingText = when (tipping) {
            null -> "ignoring"
            is TippingOff -> "without"
            else -> "with"
        }

        val payment = object : PaymentTransaction {
            override val amount = amount
            override val tipping = tipping

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment %s tipping: %s -> (%s, %s, %s)", tippingText, request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for payment: %s" else "Could not process payment $tippingText tipping: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment %s tipping: (%s, %s) -> %s: %s", tippingText, request.id, requestCode ?: "no code", payment, request.capabilities)
            val options = request.options as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(120, textOf("Add tip?", "Your total is @{amount}. Adding a tip is a great way to show appreciation for excellent service."))
            request.process()
        }
    }

    /**
     * Processes a pending transaction, either the one with requestId or, when that is null, the
     * case the log calls "first". Card data read in the app is reported through onCardData.
     * Processing updates are enabled on the options, and the receipt tier is passed as given,
     * which may be null.
     */
    @JvmStatic
    fun processPendingTransactionSample(client: Client, requestId: String? = null, receipt: Tier? = null, requestCode: Long? = null): Boolean {
        val log = client.log

        val pendingTransaction = object : ProcessPendingTransaction, RequestHandler {
            override val requestId = requestId

            // The result is nullable here, unlike in the other handlers, because there may be no
            // pending transaction to process.
            override fun onSuccess(request: Request, result: Transaction?) {
                // A null result and a result without a type both reach the "No pending transaction
                // available" log. Otherwise the type name is logged in lower case, for example
                // "payment" for a type named PAYMENT.
                result?.type?.let { type ->
                    log("Pending %s transaction processed: %s: %s -> %s", type.name.lowercase(), result.requestId, result, request)
                } ?: log("No pending transaction available: %s -> %s", requestId ?: "first", request)
            }

            override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
                // Only the card's aid and acquirerAid are logged, with the transaction type name
                // in lower case.
                log("Card data read in Renbeza app for %s: %s -> %s", type.name.lowercase(), cardData.aid, cardData.acquirerAid)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for process pending transaction: %s" else "Could not process pending transaction: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }

            override fun onProcessing(request: Request, update: String) {
                log("Request %s ~%d ms ago in Renbeza: %s", request, request.sinceLastUpdate(), update)
            }
        }

        return client.transactionManager.requestFor(pendingTransaction, requestCode) { request ->
            log("Got request id to process pending transaction: (%s, %s) -> %s", request.id, requestCode ?: "no code", pendingTransaction)
            val options = request.options() as TransactionRequestOptions
            // A null receipt is assigned as is, with no fallback tier.
            options.receipt = receipt
            // Enables updates on the options rather than through a handler property, so
            // onProcessing above is fed this way.
            options.processingUpdates = true
            // Switch back to the POS app is requested at most about 1000 ms after the request
            // completes in Renbeza.
            options.switchBackTimeout = 1000L
            request.process()
        }
    }

    /**
     * A refund whose handler declares no amount, optionally limited to scheme. It calls requestFor
     * with no request code and makes no option changes before process().
     */
    @JvmStatic
    fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Boolean {
        val log = client.log

        val refund = object : RefundTransaction {
            override val amount: Amount? = null
            override val scheme = scheme

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed refund: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for refund: %s" else "Could not process refund: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(refund) { request ->
            log("Got request id for refund: %s -> %s", request.id, refund)
            request.process()
        }
    }

    /**
     * A refund of amount with an optional scheme. requestCode defaults to null here, unlike most
     * payment samples, and "no code" is logged in that case.
     */
    @JvmStatic
    fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null, requestCode: Long? = null): Boolean {
        val log = client.log

        val refund = object : RefundTransaction {
            override val amount = amount
            override val scheme = scheme

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed refund: %s -> %s: %s -> %s", request, result.store, result.amount, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for refund: %s" else "Could not process refund: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(refund, requestCode) { request ->
            log("Got request id for refund: (%s, %s) -> %s", request.id, requestCode ?: "no code", refund)
            request.process()
        }
    }

    /**
     * A refund that carries posReferenceNumber on the handler. Only compatibility is set on the
     * options property before process(), as in the matching payment and loyalty samples.
     */
    @JvmStatic
    fun refundTransactionWithPosReferenceNumberSample(client: Client, amount: Amount, posReferenceNumber: String, compatibility: ClientCompatibility? = null, requestCode: Long? = 888L): Boolean {
        val log = client.log

        val refund = object : RefundTransaction {
            override val amount = amount
            override val posReferenceNumber = posReferenceNumber

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed refund with pos reference number: %s -> (%s, %s, %s)", request, result.amount, result.scheme, result.store)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message = if (request == null) "Could not get request id for refund: %s" else "Could not process refund: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }

        return client.transactionManager.requestFor(refund, requestCode) { request ->
            log("Got request id for refund with pos reference number: (%s, %s, %s) -> %s: %s", request.id, requestCode ?: "no code", posReferenceNumber, refund, request.capabilities)
            // compatibility may be null and is assigned without a fallback.
            request.options.compatibility = compatibility
            request.process()
        }
    }
}
