/*
 * Sample functions that each build a payment or loyalty action and hand it to
 * client.transactionManager.requestFor. In the lambda passed there, a sample can change
 * request.options before calling request.process(). Each action reports results through its
 * onSuccess and onFailure callbacks. Request-wide observation goes through a RequestHandler, which
 * the ClientOptions supplies as its requestHandler property or by implementing the interface
 * itself, or which the action implements directly. Samples that need a handler build the options
 * first and pass them to Renbeza.clientWithOptionsOrNew; the rest take an existing Client, and
 * appLocaleCallSample uses Caller.call, which hands the request back to the calling thread.
 */
package io.renbeza.client.samples

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import androidx.annotation.WorkerThread

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.LogOptions
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Renbeza
import io.renbeza.client.Tier
import io.renbeza.client.defaultCurrency
import io.renbeza.client.requestHandlerOf
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.textOf
import io.renbeza.client.toJson
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.set

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Holds no state of its own: every sample builds its options, client reference and actions as
 * locals, so separate calls share nothing through this object.
 */
object RequestHandlingSamples {

    /**
     * Sample where the client options observe requests via a request handler, and the first payment is itself a
     * request handler that issues the second payment once it is final.
     */
    fun actionImplementsRequestHandlerSample(
        context: Context,
        integrator: Integrator = ClientSamples.createIntegratorSample()
    ) {
        // The client options with a request handler to observe incoming requests
        val requestHandlerOptions = object : ClientOptions(context, integrator) {

            // (Optional) Log options used by the client
            override val logOptions: LogOptions = LogOptions(3)

            // The request handler that is invoked when requests are processed
            override val requestHandler = object : RequestHandler {
                // requestCode is nullable, so "no code" is logged in its place when a request has
                // none.
                override fun onRequest(request: Request) {
                    request.log.invoke("Request obtained: %s = %s -> %s", request.requestCode ?: "no code", request, request.manager)
                }

                // Request and request code may both be null here, so the same fallback applies;
                // produced is not used.
                override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                    manager.log.invoke("Request final: %s = %s -> %s", requestCode ?: "no code", request, manager)
                }
            }
        }

        // The client optionally used to get capabilities before issuing requests
        var client = Renbeza.clientOrNull()

        // The currency used by the samples as defined through the capabilities
        val currency = client?.clientManager?.capabilities.defaultCurrency("DKK")

        // Replaces the client that may be null with one built from the handler options. The
        // currency was read before this, through a null-safe chain, so when clientOrNull returned
        // null, defaultCurrency still runs on a null capabilities receiver with "DKK" passed in.
        client = Renbeza.clientWithOptionsOrNew(requestHandlerOptions)
        // Captured by the callbacks of both actions below, so they log through this client's log
        // rather than through a manager's.
        val log = client.log

        // The second transaction, issued once the first transaction is final
        val transaction2 = object : PaymentTransaction {
            // The second payment is for 200 in the same currency and is requested later with
            // request code 20.
            override val amount = amountOf(200L, currency)

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed second payment: (%d, %s) -> %s", request.requestCode, request.id, result)
            }

            // A null request separates a failure before any request id was obtained from a failure
            // while processing, and the message format is chosen to match.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for second payment: %s" else "Could not process second payment: $request -> %s", failure)
            }
        }

        // The first transaction, also acting as request handler to issue the second transaction when final
        val transaction1 = object : PaymentTransaction, RequestHandler {
            // The first payment is for 100 and is requested with request code 10 at the end of
            // this function.
            override val amount = amountOf(100L, currency)

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed first payment: (%d, %s) -> %s", request.requestCode, request.id, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for first payment: %s" else "Could not process first payment: $request -> %s", failure)
            }

            // The second request is made here and not in onSuccess, so it depends on the first
            // payment becoming final rather than on its success. transaction2 is declared above so
            // this callback can refer to it.
            override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                manager.log.invoke("First payment final: (%d, %s)", requestCode, request)
                // The captured client is a var, so the compiler will not smart-cast it inside this
                // callback; it holds the client from clientWithOptionsOrNew, assigned before any
                // request was made.
                client!!.transactionManager.requestFor(transaction2, 20L) { request ->
                    log.invoke("Got request id for second payment: (%d, %s) -> %s", request.requestCode, request.id, transaction2)
                    // Processing starts only from inside the requestFor callback, once the request
                    // object exists.
                    request.process()
                }
            }
        }

        // Execute the first transaction sample above
        client.transactionManager.requestFor(transaction1, 10L) { request ->
            log.invoke("Got request id for first payment: (%d, %s) -> %s", request.requestCode, request.id, transaction1)
            // Processing starts only after the request id has been logged, inside the callback
            // that supplies the request.
            request.process()
        }
    }

    /**
     * The ClientOptions object itself implements RequestHandler, so its onRequest, onFinal and
     * onRequestOptions are the handler, and onRequestOptions primes the options of each request
     * from appLocale.
     */
    fun clientOptionsImplementsRequestHandlerSample(
        context: Context,
        isLoyaltyTransaction: Boolean = true,
        appLocale: Locale? = null
    ) {
        // The integrator created only once somehow
        val integrator = ClientSamples.createIntegratorSample()

        // The log options used by the client
        val logOptions = LogOptions(3)

        // A custom options-based implementation of the request handler that also allows logging of the options used
        val requestHandlerOptions = object : ClientOptions(context, integrator, logOptions = logOptions), RequestHandler {

            override fun onRequest(request: Request) {
                request.log.invoke("Request obtained: %s = %s", request.requestCode ?: "no code", request)
            }

            override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                manager.log.invoke("Request final: %s = %s", requestCode ?: "no code", request)
            }

            // An unsupported locale is only logged and is still assigned; a null appLocale is
            // written through the same way.
            override fun onRequestOptions(request: Request, options: RequestOptions) {
                val supportedLocales = request.capabilities.supportedLocales
                if (appLocale !in supportedLocales) {
                    request.log.invoke("Locale is not supported: %s != %s", appLocale, supportedLocales)
                }
                options.appLocale = appLocale
                // The type check narrows the options so that the cardholder locale, receipt tier
                // and indexed texts can be set; any other options type receives only appLocale.
                if (options is TransactionRequestOptions) {
                    options.cardHolderLocale = appLocale
                    options.receipt = Tier.LOCAL
                    if (request.action is LoyaltyTransaction) {
                        // Uses the set operator imported from the transaction package, and only
                        // for loyalty actions. The @{amountFinal} and @{amount} placeholders are
                        // stored as literal text.
                        options[100] = textOf("Loyalty payment", "Loyalty payment of @{amountFinal} (@{amount})")
                    }
                }
            }
        }

        // Built only after the options object exists, so the handler is part of the options the
        // client is created with.
        val client = Renbeza.clientWithOptionsOrNew(requestHandlerOptions)
        val log = client.log

        // Both branches are typed as TransactionAction, so the single requestFor call below serves
        // either kind.
        val transaction: TransactionAction = if (isLoyaltyTransaction) object : LoyaltyTransaction {
            // The currency comes from the newly built client's capabilities, which are read here
            // without null checks.
            override val amount = amountOf(100L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed loyalty payment using primed options: %s -> %s: %s", request.options, request, result)
            }

            // With the amount of 100, subtracting 10 passes 90 back through the callback for the
            // same request. The short-lived token is not kept.
            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount?>) {
                callback.invoke(request, amount - 10L)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s", failure)
            }
        } else object : PaymentTransaction {
            override val amount = amountOf(100L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed payment using primed options: %s -> %s: %s", request.options, request, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
            }
        }

        // The request code depends on the flag: 100 for the loyalty payment and 200 for the plain
        // payment.
        client.transactionManager.requestFor(transaction, if (isLoyaltyTransaction) 100L else 200L) { request ->
            log.invoke("Got request id for %s: %s -> %s", if (isLoyaltyTransaction) "loyalty payment" else "payment", request.id, transaction)
            // Logs request.options as they stand just before process is called.
            log.invoke("Request Renbeza app to use request options: %s", request.options)
            request.process()
        }
    }

    /**
     * Primes the options the same way as the previous sample, but the handler is a lambda turned
     * into a RequestHandler by requestHandlerOf. The request is also made without a request code.
     */
    fun clientOptionsUsesRequestHandlerSample(
        context: Context,
        isLoyaltyTransaction: Boolean = true,
        appLocale: Locale? = null
    ) {
        // The integrator created only once somehow
        val integrator = ClientSamples.createIntegratorSample()

        // Client options using a request handler created from a lambda that adjusts the options used
        val requestHandlerOptions = object : ClientOptions(context, integrator) {
            override val logOptions: LogOptions = LogOptions(3)

            // The lambda receives the request and its options, and its body matches
            // onRequestOptions in the previous sample.
            override val requestHandler: RequestHandler = requestHandlerOf { request, options ->
                val supportedLocales = request.capabilities.supportedLocales
                if (appLocale !in supportedLocales) {
                    request.log.invoke("Locale is not supported: %s != %s", appLocale, supportedLocales)
                }
                options.appLocale = appLocale
                if (options is TransactionRequestOptions) {
                    options.cardHolderLocale = appLocale
                    options.receipt = Tier.LOCAL
                    if (request.action is LoyaltyTransaction) {
                        options[100] = textOf("Loyalty payment", "Loyalty payment of @{amountFinal} (@{amount})")
                    }
                }
            }
        }

        val client = Renbeza.clientWithOptionsOrNew(requestHandlerOptions)
        val log = client.log

        val transaction: TransactionAction = if (isLoyaltyTransaction) object : LoyaltyTransaction {
            override val amount = amountOf(100L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed loyalty payment using primed options: %s -> %s: %s", request.options, request, result)
            }

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount?>) {
                callback.invoke(request, amount - 10L)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s", failure)
            }
        } else object : PaymentTransaction {
            override val amount = amountOf(100L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed payment using primed options: %s -> %s: %s", request.options, request, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
            }
        }

        // No request code is passed here, unlike in the two samples above.
        client.transactionManager.requestFor(transaction) { request ->
            log.invoke("Got request id for %s: %s -> %s", if (isLoyaltyTransaction) "loyalty payment" else "payment", request.id, transaction)
            log.invoke("Request Renbeza app to use request options: %s", request.options)
            request.process()
        }
    }

    /**
     * Returns whatever requestFor returns, while every other sample discards that value; scheme
     * defaults to null.
     */
    fun paymentTransactionWithProcessingUpdatesSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null
    ): Boolean {
        // The client's log
        val log = client.log

        // The payment transaction implementation that becomes the action sent
        val transaction = object : PaymentTransaction, RequestHandler {
            // Amount and scheme are taken from the parameters rather than from the capabilities.
            override val amount = amount
            override val scheme = scheme

            // Logs the request state, the update text and sinceLastUpdate, which the format labels
            // as milliseconds.
            override fun onProcessing(request: Request, update: String) {
                log.invoke("Renbeza processing update: %s -> %s ~%d ms ago", request.state, update, request.sinceLastUpdate())
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed payment with scheme: %s -> %s: %s -> %s", request, result.scheme, result.store, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
            }
        }

        return client.transactionManager.requestFor(transaction) { request ->
            log.invoke("Got request id for payment: %s -> %s", request.id, transaction)
            // Turned on in the requestFor callback before process; onProcessing above is where
            // these updates are logged.
            request.options.processingUpdates = true
            request.process()
        }
    }

    /**
     * Attaches a PersistableBundle of POS data to the request and extends it from onAmount. The
     * bundle set before processing is the one onAmount reads back, if the options still hold it.
     */
    fun posDataSample(
        client: Client,
        posData: PersistableBundle? = null
    ) {
        // The client's log
        val log = client.log

        // The loyalty transaction that updates the pos data when the amount is requested
        val loyalty = object : LoyaltyTransaction {
            // The loyalty amount of 100 in the currency taken from the capabilities.
            override val amount = amountOf(100L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed payment with pos data: %s: %s", request, toJson(result))
            }

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount?>) {
                // With amount 100, discountedAmount is 90 in the same currency, so discount is 10
                // and "pos-discount-value" receives discount.value.
                val discountedAmount = amountOf(90L, amount.currency)
                val discount = amount - discountedAmount
                val options = request.options
                val currentPosData = options.posData
                // Both writes use safe calls, so when the options hold no bundle nothing is
                // written, but the discounted amount is still returned.
                currentPosData?.putString("pos-discount", "Gave $discount discount")
                currentPosData?.putLong("pos-discount-value", discount.value)
                log.invoke("Updated pos data: %s -> %s", currentPosData, toJson(options))
                // The callback receives the 90 and not the original 100.
                callback.invoke(request, discountedAmount)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
            }
        }

        client.transactionManager.requestFor(loyalty) { request ->
            log.invoke("Got request id for loyalty payment: %s -> %s", request.id, loyalty)

            // Read/write access to current request options using get/set accessors
            val options = request.options

            // Initial pos data, later updated by the loyalty transaction
            val initialPosData = posData ?: PersistableBundle()
            // A caller-supplied bundle is changed in place and gains "pos-defined-key" = 42;
            // without one, a new empty bundle is used.
            initialPosData.putInt("pos-defined-key", 42)
            // Assigned before process, so the bundle is on the options by the time onAmount reads
            // them.
            options.posData = initialPosData
            log.invoke("Initial pos data: %s -> %s", initialPosData, toJson(options))

            request.process()
        }
    }

    /**
     * Compares the request's current app locale with the device default, then sets appLocale, or a
     * random supported locale when none is given, before processing.
     */
    fun appLocaleSample(
        client: Client,
        appLocale: Locale? = null
    ) {
        // The client's log
        val log = client.log

        // The payment transaction that becomes the action sent
        val transaction = object : PaymentTransaction {
            override val amount = amountOf(100L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed payment using app locale: %s -> %s: %s", request.options.appLocale, request, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
            }
        }

        client.transactionManager.requestFor(transaction) { request ->
            log.invoke("Got request id for payment: %s -> %s", request.id, transaction)

            // Read/write access to current request options using get/set accessors
            val options = request.options

            // The locale currently set for the request compared to the locale of the POS app
            val defaultLocale = Locale.getDefault()
            val actualLocale = options.appLocale
            // Matching is checked from strict to loose. For example, en_GB against a default of
            // en_US is not equal but shares "en", so the same-language branch runs. A null locale
            // has a null language and falls through to the last branch, which logs "?".
            when (actualLocale) {
                defaultLocale -> log.invoke("Renbeza app uses same locale as POS app: %s", actualLocale)
                else -> when (actualLocale?.language) {
                    defaultLocale.language -> log.invoke("Renbeza app uses same language as POS app: %s", actualLocale)
                    else -> log.invoke("Renbeza app uses different locale than POS app: %s != %s", actualLocale ?: "?", defaultLocale)
                }
            }

            // The locale to actually use when processing request, a random supported one if none given
            val nextLocale = appLocale ?: request.capabilities.supportedLocales.random()

            // nextLocale is random only when appLocale is null, and Kotlin's random() throws
            // NoSuchElementException if supportedLocales is empty.
            options.appLocale = nextLocale
            log.invoke("Request Renbeza app to use app locale: %s", nextLocale)

            request.process()
        }
    }

    /**
     * Finishes the given activity when a request must run with the app in the background, and logs
     * the resumed state when each request is final. The activity is held weakly, so a collected
     * activity yields a null context and component.
     */
    fun activityToResumeSample(
        activity: WeakReference<Activity?>,
        resumedDeadline: Long? = null,
        requestCode: Long = 333L,
        integrator: Integrator = ClientSamples.createIntegratorSample()
    ) {
        // The client options that also allows automatically resuming the given activity
        val requestHandlerOptions = object : ClientOptions(activity.get()?.applicationContext, integrator) {

            // (Optional) Log options used by the client
            override val logOptions: LogOptions = LogOptions(3)

            // (Optional) The activity to resume
            override val activityToResume: ComponentName? = activity.get()?.componentName

            // (Optional) The resumed deadline, 0 if none given
            override val resumedDeadline: Long = resumedDeadline ?: 0L

            // The request handler that forcefully finishes the given activity before the app must remain in background
            override val requestHandler = object : RequestHandler {
                // Logs every incoming request, then checks whether this one requires the app to
                // stay in the background.
                override fun onRequest(request: Request) {
                    request.log.invoke("Request obtained: %s = %s -> %s", request.requestCode ?: "no code", request, request.manager)
                    if (request.mustRemainInBackground) {
                        val currentActivity = activity.get()
                        // The reference is cleared before finish, so later requests get null from
                        // it and the activity is finished at most once.
                        activity.clear()
                        if (currentActivity != null) {
                            request.log.invoke("App-switch imminent, forcefully finishing activity: %s", currentActivity)
                            currentActivity.finish()
                        }
                    }
                }

                override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                    // The padded string fills "App is%sresumed", producing "App is resumed" or
                    // "App is not resumed".
                    val isPaused = if (manager.client.clientManager.resumed) " " else " not "
                    val resumedActivity = manager.client.clientManager.resumedActivity
                    // Stays null when the request or its id is null; otherwise it holds the
                    // manager's processed lookup for that id.
                    val processed = request?.id?.let { manager.client.transactionManager.processed(it) }
                    manager.log.invoke("App is%sresumed on final request (deadline: %s): %s = %s -> %s: %s -> %s", isPaused, resumedDeadline, requestCode ?: "no code", request, processed, resumedActivity, manager)
                }
            }
        }

        // Creating the client from these options is what applies activityToResume and
        // resumedDeadline.
        val client = Renbeza.clientWithOptionsOrNew(requestHandlerOptions)
        val log = client.log

        val transaction = object : PaymentTransaction {
            override val amount = amountOf(200L, client.clientManager.capabilities.defaultCurrency("DKK"))

            override fun onSuccess(request: Request, result: Transaction) {
                log.invoke("Processed payment: (%d, %s) -> %s", request.requestCode, request.id, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log.invoke(failure.asFailureException(request), if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s", failure)
            }
        }

        // The request code defaults to 333 and can be set by the caller.
        client.transactionManager.requestFor(transaction, requestCode) { request ->
            log.invoke("Got request id for payment: (%d, %s) -> %s", request.requestCode, request.id, transaction)
            request.process()
        }
    }

    /**
     * Marked as worker-thread code because the request is returned directly to the calling thread
     * instead of arriving in a callback.
     */
    @WorkerThread
    fun appLocaleCallSample(
        client: Client,
        appLocale: Locale? = null
    ) {
        // The client's log
        val log = client.log

        // 111 in the currency taken from the capabilities.
        val amount = amountOf(111L, client.clientManager.capabilities.defaultCurrency("DKK"))

        // The call api returning the request, with the result delivered to the callback
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, earlyResult = false) { transaction, failure ->
            if (failure != null) {
                // The callback may report a failure without a transaction, so "no transaction" is
                // logged in its place.
                log.invoke(failure.asFailureException(), "Could not process payment: %s", transaction ?: "no transaction")
            } else {
                log.invoke("Processed payment: %s", transaction)
            }
        }

        // The request if returned (on calling-thread)
        if (request == null) log.invoke("Could not get request id for payment") else {
            // Here the action is read back from the request, since no action object was built
            // locally.
            log.invoke("Got request id for payment: %s -> %s", request.id, request.action)

            // Read/write access to current request options using get/set accessors
            val options = request.options

            // The locale currently set for the request compared to the locale of the POS app
            val defaultLocale = Locale.getDefault()
            // Same locale comparison as in appLocaleSample; a null locale falls through to the
            // last branch and logs "?".
            val actualLocale = options.appLocale
            when (actualLocale) {
                defaultLocale -> log.invoke("Renbeza app uses same locale as POS app: %s", actualLocale)
                else -> when (actualLocale?.language) {
                    defaultLocale.language -> log.invoke("Renbeza app uses same language as POS app: %s", actualLocale)
                    else -> log.invoke("Renbeza app uses different locale than POS app: %s != %s", actualLocale ?: "?", defaultLocale)
                }
            }
            // As in appLocaleSample, a null appLocale picks a random supported locale, and an
            // empty list makes random() throw before process is reached.
            val nextLocale = appLocale ?: request.capabilities.supportedLocales.random()
            options.appLocale = nextLocale
            log.invoke("Request Renbeza app to use app locale: %s", nextLocale)

            // Process the request
            request.process()
        }
    }
}
