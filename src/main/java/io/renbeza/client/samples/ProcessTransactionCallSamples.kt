package io.renbeza.client.samples

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.callPromise
import io.renbeza.client.defaultCurrency
import io.renbeza.client.rootCause
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.textOf
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.TippingOff
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountAdded
import io.renbeza.client.domain.amountOf
import io.renbeza.client.domain.amountSubtotal
import io.renbeza.client.domain.amountSurcharge
import io.renbeza.client.domain.amountTip
import io.renbeza.client.domain.amountWithoutSurcharge
import io.renbeza.client.domain.amountWithoutTip
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.posAppTippingOptionsOf
import io.renbeza.client.domain.renbezaAppTippingOptionsOf
import io.renbeza.client.domain.tippingOff
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.LoyaltyTransactionOnAmount
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.StoreCard
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.set
import unnamed.toText
import java.util.Locale
import java.util.concurrent.CompletionStage
import java.util.concurrent.atomic.AtomicReference

// This class contains samples that show how to access the `TransactionManager` API through the
// `TransactionManager.Caller call` API.
object ProcessTransactionCallSamples {

    // Generic sample function for processing a transaction action.
    @JvmStatic
    @AnyThread
    fun <A> transactionManagerCallSample(client: Client, action: A): Boolean where A : TransactionAction<*>, A : RequestHandler =
            TransactionManager.Caller.call(client.transactionManager, action)

    // Sample processing a loyalty transaction that is implemented directly as a request handler.
    @JvmStatic
    @AnyThread
    fun transactionManagerCallLoyaltyTransactionSample(client: Client): Boolean {
        // Define a logger for logging various information about the state of the transaction
        // through its life.
        val logger = client.log

        // Create a new loyalty transaction.
        return TransactionManager.Caller.call(client.transactionManager, object : LoyaltyTransaction, RequestHandler {

            // Specify the amount of the loyalty payment.
            override val amount: Amount = amountOf(300, client.clientManager.capabilities.defaultCurrency("DKK"))

            // Called when the request has been processed successfully.
            override fun onSuccess(request: Request, result: Transaction) {
                // The result's scheme can differ from any scheme that was asked for, so it is
                // logged from the transaction itself.
                logger("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, result.scheme, result.store, result)
            }

            // Called when no request could be obtained or the request failed.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // A null request means no request id was obtained at all, so the message has no
                // request to name; otherwise the request is put into the text and the failure
                // fills the remaining %s.
                val msg = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                logger(failure.asFailureException(request), msg, failure)
            }

            // This runs for success and failure alike; requestCode is the code given to the call
            // below and may be null, as may the request.
            override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                // Called when the request has reached its final state.
                logger("Loyalty payment final: %s -> %s", requestCode, request?.state)
            }

            // Supplies the amount to process for the incoming loyalty token: half of the original amount.
            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                // The token is marked short-lived, so it is only logged here and not kept after
                // this callback returns.
                logger("Incoming loyalty token: %s -> %s", request, loyaltyToken)
                // Exactly one amount must be supplied per token; here it is half of the amount
                // declared on this handler, not of any amount carried by the token.
                callback(request, amount / 2)
            }

            // This runs before processing starts, so changes to the options here still take
            // effect; the cast relies on transaction actions always getting
            // TransactionRequestOptions.
            override fun onRequestOptions(request: Request, options: RequestOptions) {
                // Customize how a request will be handled by Renbeza.
                val optionsExt: TransactionRequestOptions = options as TransactionRequestOptions
                optionsExt.receipt = Tier.LOCAL
                optionsExt.cardHolderLocale = Locale.US
                // Enabling processing updates is what makes Renbeza call onProcessing below.
                optionsExt.processingUpdates = true
            }

            // The request only becomes known here, after the call below has returned true.
            override fun onRequest(request: Request) {
                // Request object was obtained from Renbeza.
                logger("Request obtained: %s", request)
            }

            // The request goes first in the format and the update text last; sinceLastUpdate()
            // gives the elapsed milliseconds shown by the %d.
            override fun onProcessing(request: Request, update: String) {
                // Processing update for the request from Renbeza.
                logger("Request %s ~%d ms ago in Renbeza: %s", request, request.sinceLastUpdate(), update)
            }
        }, 1001L)
    }

    // A blocking sample that creates a new payment transaction request.
    @JvmStatic
    @WorkerThread
    fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new callback that will be called later on for supplying the result from
        // processing the request.
        val callback = CallerCallback<Transaction> { result, failure -> logPaymentResult(logger, scheme, result, failure) }

        // Create a new payment transaction.
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, scheme, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // Only the id, action and capabilities are known at this point; the outcome arrives
            // later through the callback.
            logger("Got request id for payment: %s -> %s: %s", request.id, request.action, request.capabilities)
        } else {
            // The reason for the missing request is reported to the callback as a failure, so only
            // the fact is logged here.
            logger("Could not get request id for payment")
        }

        // Return the handle to the request.
        return request
    }

    // A non-blocking sample like paymentTransactionSample(), except the handle to the request is
    // not returned.
    @JvmStatic
    @SuppressLint("WrongThread")
    @AnyThread
    fun paymentTransactionNonBlockingSample(client: Client, amount: Amount, scheme: Scheme? = null) {
        // With process set to null the call does not block for a request, so nothing can be
        // returned to the caller and the callback is the only place the outcome shows up.
        val logger = client.log
        PaymentTransaction.Caller.call(client.transactionManager, amount, scheme, process = null,
                callback = CallerCallback<Transaction> { result, failure -> logPaymentResult(logger, scheme, result, failure) })
    }

    // A non-blocking sample where the request is obtained through the callback's onRequest().
    @JvmStatic
    @SuppressLint("WrongThread")
    @AnyThread
    fun paymentTransactionNonBlockingOnRequestSample(client: Client, amount: Amount, scheme: Scheme? = null) {
        // The logger is captured once so the callback does not need to reach back into the client.
        val logger = client.log

        // The request obtained through onRequest(), if any.
        var obtainedRequest: Request? = null

        // Implementing RequestHandlerOnRequest next to CallerCallback lets one object receive both
        // the request and the final result.
        val callback = object : CallerCallback<Transaction>, RequestHandlerOnRequest {
            // The result arrives after onRequest whenever a request was obtained, so
            // obtainedRequest is already set by the time a real request reaches this point.
            override fun invoke(result: Transaction?, failure: Failure?) {
                // If onRequest never ran, no request id was obtained, and any failure is about
                // getting the request rather than about processing it.
                if (obtainedRequest == null) {
                    logger(failure?.asFailureException(), "Could not get request id for payment")
                    return
                }
                // Once a request exists, the failure is about processing it; the partial
                // transaction, if any, is still logged.
                if (failure != null) {
                    logger(failure.asFailureException(), "Could not process payment: %s -> %d: %s -> %s", obtainedRequest,
                            failure.code, failure.message, result ?: "no transaction")
                    // Returning here keeps logPaymentResult from being reached with a failure that
                    // has already been logged.
                    return
                }
                // A null failure is passed on purpose, so logPaymentResult takes its success
                // branch and expects a non-null result.
                logPaymentResult(logger, scheme, result, null)
            }

            // This is called only when Renbeza hands out a request; the request is kept so
            // invoke() can tell the two kinds of failure apart.
            override fun onRequest(request: Request) {
                // The local var is captured by the object, so the write is visible when invoke()
                // reads it later.
                obtainedRequest = request
            }
        }

        // process = null makes the call non-blocking; the request reaches the code only through
        // onRequest above.
        PaymentTransaction.Caller.call(client.transactionManager, amount, scheme, process = null, callback = callback)
    }

    // A sample that requests a local receipt formatted for a specific card holder locale. The
    // receipt is available from the resulting transaction.
    @JvmStatic
    @WorkerThread
    fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new callback that supplies the result from processing the request.
        val callback = CallerCallback<Transaction> { result, failure -> logReceiptResult(logger, result, failure) }

        // Create a new payment transaction, to be processed once its options are customized.
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, scheme, process = false, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // Processing has not started yet because process = false was given, so the options
            // below can still be changed.
            logger("Got request id for payment: %s -> %s", request.id, request.action)
        } else {
            // With no request there are no options to customize, so the block below is skipped.
            logger("Could not get request id for payment")
        }

        // Customize the request's options and send the request to Renbeza for further processing.
        if (request != null) {

            // Get the options associated with the request.
            val options = request.options() as TransactionRequestOptions

            // Request a local receipt.
            options.receipt = Tier.LOCAL

            // Specify the preferred locale for formatting text values such as the receipt.
            options.cardHolderLocale = Locale.US

            // Continue processing the request in Renbeza.
            request.process()
        }

        // Return the handle to the request.
        return request
    }

    // Like paymentTransactionSample(), but the result is supplied through a promise.
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.N)
    fun paymentTransactionCallPromiseSample(client: Client, amount: Amount, scheme: Scheme? = null): CompletionStage<Transaction> {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Return a new promise that supplies the result from processing the request.
        return callPromise<Transaction> { callback -> callPaymentTransaction(client, amount, scheme, callback) }

            // For supplying the result of the request to the calling component; used for success
            // outcomes of the request.
            .thenApply { logPaymentResult(logger, scheme, it, null); it }

            // For supplying the failure outcome of how the request failed.
            .exceptionally { e -> logProcessingError(logger, e) }
    }

    // Creates a new payment transaction.
    private fun callPaymentTransaction(client: Client, amount: Amount, scheme: Scheme?, callback: CallerCallback<Transaction>) {
        // This is the same non-blocking call as in the other samples; the promise completes once
        // callPromise's callback is invoked.
        PaymentTransaction.Caller.call(client.transactionManager, amount, scheme, process = null, callback = callback)
    }

    // Log the processing error.
    private fun logProcessingError(logger: Logger, e: Throwable): Transaction? {
        // The transaction attached to the root cause is logged when there is one; both the root
        // cause and the lookup may give null.
        val transaction = e.rootCause()?.get(Transaction::class.java)
        // Returning null makes the promise complete normally with a null value, so callers of the
        // stage never see the exception.
        logger(e, "Could not process payment: %s", transaction ?: "no transaction")
        // The null result stands in for the transaction on the failure path of exceptionally().
        return null
    }

    // Log the result of a payment, depending on the requested scheme.
    private fun logPaymentResult(logger: Logger, scheme: Scheme?, result: Transaction?, failure: Failure?) {
        // Any partial result that comes with a failure is logged next to it.
        if (failure != null) {
            // Without a failure, the result is required to be present; a null result here throws.
            logger(failure.asFailureException(), "Could not process payment: %s", result ?: "no transaction")
        } else {
            // The success path depends on Renbeza always supplying a transaction, and the !!
            // throws a NullPointerException if none arrives.
            val transaction = result!!
            // The branch depends on the scheme that was requested, not on the scheme actually
            // used.
            when (scheme) {
                // No scheme was requested, so any scheme on the result was chosen by default.
                null -> if (transaction.scheme != null) {
                    logger("Processed payment with default scheme: %s -> %s: %s", transaction.store, transaction.scheme, transaction)
                } else {
                    logger("Processed payment with no scheme (no default): %s -> %s", transaction.store, transaction)
                }
                // NO_SCHEME was requested explicitly, yet a scheme on the result shows the request
                // was overridden by a default.
                Scheme.NO_SCHEME -> if (transaction.scheme != null) {
                    logger("Processed payment with default scheme (ignored no scheme): %s -> %s: %s", transaction.store, transaction.scheme, transaction)
                } else {
                    logger("Processed payment with no scheme: %s -> %s", transaction.store, transaction)
                }
                else -> logger("Processed payment with specified scheme: %s -> %s: %s", transaction.store, transaction.scheme, transaction)
            }
        }
    }

    // Log the result of a payment with a localised receipt.
    private fun logReceiptResult(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failure may still come with a partial transaction, which is logged instead of the
        // receipt.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process payment: %s", result ?: "no transaction")
        } else {
            // Unlike the payment logger, this one uses safe calls, so a null result logs "no
            // receipt" instead of throwing.
            logger("Processed payment with localised receipt: %s -> %s", result?.store, result)
            val receipt = result?.receipt
            logger("Receipt locale: %s", receipt?.locale ?: "no receipt")
            // toText() renders the whole receipt as one log entry; it is only called when a
            // receipt exists.
            logger(receipt?.toText() ?: "no receipt")
        }
    }

    // A blocking sample that creates a payment without an upfront amount.
    @JvmStatic
    @WorkerThread
    fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new callback that will be called when the result becomes available.
        val handler = CallerCallback<Transaction> { result, failure -> logPaymentAmountResult(logger, result, failure) }

        // Create a new payment transaction. No amount is specified here.
        val request = PaymentTransaction.Caller.call(client.transactionManager, null, scheme, callback = handler)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // The amount is not known yet, so it is left out of this log line.
            logger("Got request id for payment: %s -> %s", request.id, request.action)
        } else {
            logger("Could not get request id for payment")
        }

        // Return the handle to the request.
        return request
    }

    // A blocking sample that processes a refund operation.
    @JvmStatic
    @WorkerThread
    fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logRefundResult(logger, result, failure) }

        // Create a new refund transaction.
        val request = RefundTransaction.Caller.call(client.transactionManager, amount, scheme, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // A null request means the refund never reached processing, and the callback gets the
            // failure.
            logger("Got request id for refund: %s -> %s", request.id, request.action)
        } else {
            logger("Could not get request id for refund")
        }

        // Return the handle to the request.
        return request
    }

    // Like refundTransactionSample() except no amount is specified upfront.
    @JvmStatic
    @WorkerThread
    fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logRefundAmountResult(logger, result, failure) }

        // Create a new refund transaction. No amount is specified here.
        val request = RefundTransaction.Caller.call(client.transactionManager, null, scheme, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // The amount for this refund is set later in Renbeza, so only the id and action are
            // known here.
            logger("Got request id for refund: %s -> %s", request.id, request.action)
        } else {
            logger("Could not get request id for refund")
        }

        // Return the handle to the request.
        return request
    }

    // A sample that creates a loyalty payment, where the amount to process is supplied once the
    // loyalty token is known.
    @JvmStatic
    @WorkerThread
    fun loyaltyTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new handler that will be called with the loyalty token to supply the amount.
        val handler = LoyaltyTransactionOnAmount { request, token, callback -> onLoyaltyToken(logger, request, token, callback) }

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logLoyaltyPaymentDetails(logger, result, failure) }

        // Create a new loyalty transaction using both the handler and the callback (above).
        val request = LoyaltyTransaction.Caller.call(client.transactionManager, amount, scheme, callback = callback, onAmount = handler)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // The handler given as onAmount will be called with the loyalty token before the
            // amount is final.
            logger("Got request id for loyalty payment: %s -> %s", request.id, request.action)
        } else {
            logger("Could not get request id for loyalty payment")
        }

        // Return the handle to the request.
        return request
    }

    // Supplies half of the loyalty transaction's amount for the incoming loyalty token.
    private fun onLoyaltyToken(logger: Logger, request: Request, token: LoyaltyToken, callback: Action.Callback<Amount>) {
        // The cast holds because this handler is only installed on loyalty transactions; its
        // amount is the one passed to the call.
        val transaction = request.action() as LoyaltyTransaction
        // The token fields are logged individually, and the token must not be kept after this
        // callback.
        logger("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
        // Half of the transaction's declared amount is processed for the token.
        callback(request, transaction.amount / 2)
    }

    // A sample that creates a new loyalty transaction with the specified amount and scheme, but
    // with card selection enabled. Application identifiers can also be given upfront to the
    // request.
    @JvmStatic
    @WorkerThread
    fun loyaltyTransactionWithApplicationIdsAndCardSelectionSample(
            client: Client,
            amount: Amount,
            scheme: Scheme? = null,
            applicationIds: MutableCollection<out Aid>? = null
    ): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new handler that will be called with the loyalty token to supply the amount.
        val handler = LoyaltyTransactionOnAmount { request, token, callback -> onLoyaltyTokenForApplicationId(logger, amount, request, token, callback) }

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logLoyaltyPaymentResult(logger, result, failure) }

        // Create a new loyalty transaction, to be processed once its options are customized.
        val request = LoyaltyTransaction.Caller.call(
                client.transactionManager,
                amount,
                scheme,
                callback = callback,
                onAmount = handler,
                process = false
        )

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // The request is still unprocessed here because process = false was given.
            logger("Got request id for loyalty payment: %s -> %s", request.id, request.action)
        } else {
            logger("Could not get request id for loyalty payment")
        }

        // Customize the request's options.
        if (request != null) {

            // Get the options associated with the request.
            val options = request.options() as TransactionRequestOptions

            // Use the given application ids, or else randomize the available ones and take half.
            val applicationIdsPrefetched = options.applicationIds
            // Non-empty given ids are used as they are; otherwise the prefetched ids are shuffled
            // and the first half kept, e.g. 5 ids give 2 and a single id gives an empty list.
            val applicationIdsCustomized = if (!applicationIds.isNullOrEmpty()) applicationIds
            else applicationIdsPrefetched.shuffled().subList(0, applicationIdsPrefetched.size / 2)

            // Assign a smaller subset of application ids upfront.
            options.applicationIds = applicationIdsCustomized

            // Specify that card selection is enabled.
            options.cardSelection = true

            // Write a trace log to the logger for displaying the application identifiers.
            logger("Using application ids for card selection mode upfront: %s -> %s", options.applicationIds, applicationIdsPrefetched)

            // Continue processing the request in Renbeza.
            request.process()
        }

        // Return the handle to the request.
        return request
    }

    // Supplies the full amount for the incoming loyalty token.
    private fun onLoyaltyTokenForApplicationId(logger: Logger, amount: Amount, request: Request, token: LoyaltyToken, callback: Action.Callback<Amount>) {

        // Get the options associated with the request.
        val options = request.options() as TransactionRequestOptions

        // Write a trace message to the logger.
        logger("Incoming loyalty token for specific application id: %s -> %s: %s", token.aid, options.applicationIds, request)

        // Supply the amount to process.
        callback(request, amount)
    }

    // A payment transaction with the specified "storeCard" and "compatibility" modes.
    @JvmStatic
    @WorkerThread
    fun paymentTransactionWithStoreCardSample(client: Client, amount: Amount, storeCard: StoreCard? = StoreCard.YES, compatibility: ClientCompatibility? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Write a text that indicate the value of the "storeCard" bit.
        val msg = when (storeCard) {
            // Each StoreCard value maps to a word used only in log text; a null mode falls to
            // "ignoring".
            StoreCard.NO -> "without"
            StoreCard.YES_OR_CANCEL -> "with strict"
            StoreCard.YES -> "with lenient"
            else -> "ignoring"
        }

        // Create a persistable reference that will point to the transaction request upon its
        // successful creation. This reference will be written in association with the text/message
        // on the logger later on.
        val requestRef = AtomicReference<Any>()

        // Create a new callback function that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logStoreCardResult(requestRef, logger, msg, result, failure) }

        // Create a new payment transaction, to be processed once its options are customized.
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, storeCard = storeCard, process = false, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // storeCard is logged next to the request so the chosen mode can be matched with the
            // outcome.
            logger("Got request id for payment %s store card: (%s, %s) -> %s: %s", msg, request.id, storeCard, request, request.capabilities)
        } else {
            // Without a request, requestRef stays empty, and the result logger falls back to the
            // "default" compatibility.
            logger("Could not get request id for payment")
        }

        // Customize the request's options.
        if (request != null) {

            // Store the request reference for persisting the text with the correct request (i.e. the
            // current one).
            requestRef.set(request)

            // Get the options associated with the request.
            val options = request.options as TransactionRequestOptions

            // Set the compatibility mode.
            options.compatibility = compatibility

            // Customize the text shown when asking to store the card.
            options.set(200, textOf(
                    "Store @{cardName}?",
                    "Please confirm storing your @{cardName}"
            ))

            // Continue processing the request in Renbeza.
            request.process()
        }

        // Return the handle to the request.
        return request
    }

    // A payment transaction with the specified surcharge bit and compatibility modes.
    @JvmStatic
    @WorkerThread
    fun paymentTransactionWithSurchargeSample(client: Client, amount: Amount, surcharge: Boolean? = true, compatibility: ClientCompatibility? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Map the surcharge value to a string (also including the ignore option of supplying null).
        val msg: String = when (surcharge) {
            // The Boolean? is matched exhaustively, and null means the surcharge setting is left
            // unspecified.
            true -> "with"
            false -> "without"
            null -> "ignoring"
        }

        // Create a persistable reference that will point to the transaction request upon its
        // successful creation. This reference will be written in association with the text/message
        // on the logger later on.
        val requestRef = AtomicReference<Any>()

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logSurchargeResult(requestRef, logger, msg, result, failure) }

        // Create a new payment transaction, to be processed once its options are customized.
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, surcharge = surcharge, process = false, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // The capabilities are logged to show whether surcharging was available for this
            // request.
            logger("Got request id for payment %s surcharge: %s -> %s: %s", msg, request.id, request, request.capabilities)
        } else {
            // requestRef is left unset in this case, so the result logger sees a null request.
            logger("Could not get request id for payment")
        }

        // Customize the request's options.
        if (request != null) {

            // Store the request reference for persisting the text with the correct request (i.e. the
            // current one).
            requestRef.set(request)

            // Get the options associated with the request.
            val options = request.options as TransactionRequestOptions

            // Set the compatibility mode.
            options.compatibility = compatibility

            // Set surcharge details text on the pay screen.
            options.set(110, textOf(
                    "Surcharge of @{amountSurcharge} applied",
                    "@{amount} + @{amountSurcharge} = @{amountFinal}"
            ))

            // Continue processing the request in Renbeza.
            request.process()
        }

        // Return the handle to the request.
        return request
    }

    // A payment transaction with the specified tipping bit and compatibility modes.
    @JvmStatic
    @WorkerThread
    fun paymentTransactionWithTippingSample(
            client: Client,
            amount: Amount,
            tippingOn: Boolean? = true,
            variant: TippingVariant? = null,
            percentages: List<Double>? = null,
            highTip: Double = 100.0,
            employeeReference: String? = null,
            compatibility: ClientCompatibility? = null
    ): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Initialize a tipping configuration, which may be null if "ignoring" has been chosen.
        val tipping: Tipping? = when {
            // A null tippingOn sends no tipping configuration, which leaves the choice to Renbeza.
            tippingOn == null -> null
            // An explicit false sends a configuration that turns tipping off, which differs from
            // sending none.
            !tippingOn -> tippingOff()
            else -> when (variant) {
                // Without a variant, the tip options are left to the Renbeza app.
                null -> renbezaAppTippingOptionsOf(employeeReference)
                else -> posAppTippingOptionsOf(variant, highTip, percentages, employeeReference)
                        ?: renbezaAppTippingOptionsOf(employeeReference)
            }
        }

        // Map the "tipping" object to a string (including the ignore option).
        val msg = when {
            // The message is derived from the final configuration, so a fallback to Renbeza app
            // options still logs "with".
            tipping == null -> "ignoring"
            // TippingOff is checked by type because tippingOff() returns that type.
            tipping is TippingOff -> "without"
            else -> "with"
        }

        // Create a persistable reference that will point to the transaction request upon its
        // successful creation. This reference will be written in association with the text/message
        // on the logger later on.
        val requestRef = AtomicReference<Any>()

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logTippingResult(requestRef, logger, msg, result, failure) }

        // Create a new payment transaction, to be processed once its options are customized.
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, tipping = tipping, process = false, callback = callback)

        // Get the status on the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // Capabilities show whether tipping can be offered for this request.
            logger("Got request id for payment %s tipping: %s -> %s: %s", msg, request.id, request, request.capabilities)
        } else {
            // The callback still receives the failure that explains the missing request.
            logger("Could not get request id for payment")
        }

        // Customize the request's options.
        if (request != null) {

            // Store the request reference for persisting the text with the correct request (i.e. the
            // current one).
            requestRef.set(request)

            // Get the options associated with the request.
            val options = request.options as TransactionRequestOptions

            // Set the compatibility mode.
            options.compatibility = compatibility

            // Set tipping text on the pay screen.
            options.set(120, textOf(
                    "Add tip?",
                    "Your total is @{amount}. Adding a tip is a great way to show appreciation for excellent service."
            ))

            // Continue processing the request in Renbeza.
            request.process()
        }

        // Return the handle to the request.
        return request
    }

    // Log the result of a payment without an upfront amount.
    private fun logPaymentAmountResult(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failure may come with a partial transaction, which is logged instead.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process payment: %s", result ?: "no transaction")
        } else {
            // The amount is logged because it was first set during processing; the !! requires a
            // result on success.
            logger("Processed payment: %s -> %s: %s", result!!.store, result.amount, result)
        }
    }

    // Log the result coming from a refund operation.
    private fun logRefundResult(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failed refund may still carry a partial transaction.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process refund: %s", result ?: "no transaction")
        } else {
            // Safe calls keep a null result from throwing here.
            logger("Processed refund: %s -> %s", result?.store, result)
        }
    }

    // Log the result coming from a refund operation without an upfront amount.
    private fun logRefundAmountResult(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failed refund may still carry a partial transaction.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process refund: %s", result ?: "no transaction")
        } else {
            // The amount is logged because it was only decided during processing; the !! throws if
            // a success comes without a result.
            logger("Processed refund: %s -> %s: %s", result!!.store, result.amount, result)
        }
    }

    // Log the result coming from a loyalty payment.
    private fun logLoyaltyPaymentDetails(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failed loyalty payment may still carry a partial transaction.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process loyalty payment: %s", result ?: "no transaction")
        } else {
            // The logged amount is the one supplied from the token handler, not the one declared
            // up front.
            logger("Processed loyalty payment: %s -> %s: %s", result!!.store, result.amount, result)
        }
    }

    // Log the result coming from a loyalty payment with application ids.
    private fun logLoyaltyPaymentResult(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failed loyalty payment may still carry a partial transaction.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process loyalty payment: %s", result ?: "no transaction")
        } else {
            // The aid shows which of the restricted application ids was used.
            logger("Processed loyalty payment with application id: %s -> %s", result?.aid, result)
        }
    }

    // Log the result coming from the payment transaction that attempted to store the card.
    private fun logStoreCardResult(requestRef: AtomicReference<Any>, logger: Logger, msg: String, result: Transaction?, failure: Failure?) {
        // The reference is set only after a request is obtained, so it can be empty; the
        // compatibility then falls back to "default".
        val request = requestRef.get() as Request?
        val compatibility = request?.options?.compatibility ?: "default"
        // Known failure codes are given readable names, and any other code falls back to the
        // failure's own message.
        if (failure != null) {
            val name = when (failure.code) {
                1510 -> "store card manually cancelled by end-user"
                1500 -> "card not supported by payment service provider"
                1550 -> "payment service provider failed to store the card"
                300 -> "missing privilege(s)"
                else -> failure.message
            }
            // The failure is tied to the request so the exception names it.
            val details = failure.asFailureException(request)
            // The compatibility, code, name and request are put into the template directly; only
            // msg and the failure fill the %s slots.
            logger(details, "Could not process payment %s store card with $compatibility compatibility, failure: ${failure.code} -> $name; ${request} -> %s", msg, failure)
        } else {
            // cardStored and cardToken are logged separately because, in the lenient mode, the
            // payment can succeed even when no card was stored.
            val cardToken = result?.cardToken
            logger("Processed payment %s store card with %s compatibility: %s -> (%s, %s) = %s", msg, compatibility, requestRef, cardToken, result?.cardStored, result)

            // Write key/value string pairs to the supplied logger.
            if (cardToken != null) {
                // The token is split into the token value and its provider through the domain's
                // componentN functions.
                val (token, provider) = cardToken
                logger("Card token: %s", token)
                logger("Provider:   %s", provider)
            }
        }
    }

    // Log the result coming from the payment transaction that attempted to apply a surcharge.
    private fun logSurchargeResult(requestRef: AtomicReference<Any>, logger: Logger, msg: String, result: Transaction?, failure: Failure?) {
        // The request is null if none was obtained before the result arrived, and the
        // compatibility then logs as "default".
        val request = requestRef.get() as Request?
        val compatibility = request?.options?.compatibility ?: "default"
        // Code 1600 is given a readable name, and every other code uses the failure message.
        if (failure != null) {
            val name = when (failure.code) {
                1600 -> "surcharge not confirmed"
                else -> failure.message
            }
            // The exception is tied to the request so the log entry names it.
            val details = failure.asFailureException(request)
            logger(details, "Could not process payment %s surcharge and %s compatibility, failure: %s -> %s; %s -> %s", msg, compatibility, failure.code, name, request, failure)
        } else {
            // Safe calls keep a null result from throwing; every value then logs as null.
            val withoutSurcharge = result?.amountWithoutSurcharge
            val surchargeAmount = result?.amountSurcharge
            logger("Processed payment %s surcharge and %s compatibility: %s -> (%s, %s) = %s", msg, compatibility, requestRef, surchargeAmount, withoutSurcharge, result)

            // Write key/value string pairs to the supplied logger.
            logger("- Amount without surcharge:    %s", withoutSurcharge)
            // This line logs the surcharge as an Amount, while the next line logs it in the minor
            // unit.
            logger("- Surcharge amount:            %s", surchargeAmount)
            logger("- Surcharge in the minor unit: %s", result?.surcharge)
            logger("- Amount subtotal:             %s", result?.amountSubtotal)
            logger("- Amount added:                %s", result?.amountAdded)
            logger("- Final amount:                %s", result?.amount)
        }
    }

    // Log the result coming from the payment transaction that attempted to apply a tip.
    private fun logTippingResult(requestRef: AtomicReference<Any>, logger: Logger, msg: String, result: Transaction?, failure: Failure?) {
        // An empty reference means no request was obtained, and the compatibility logs as
        // "default".
        val request = requestRef.get() as Request?
        val compatibility = request?.options?.compatibility ?: "default"
        // Tipping failures are logged with the failure's own message and given no readable name.
        if (failure != null) {
            // The exception is tied to the request so the log entry names it.
            logger(failure.asFailureException(request), "Could not process payment %s tipping and %s compatibility, failure: %s -> %s; %s -> %s", msg, compatibility, failure.code, failure.message, request, failure)
        } else {
            // The tip and the amount without it are logged together so the split can be checked
            // against the final amount.
            logger("Processed payment %s tipping and %s compatibility: %s -> (%s, %s) = %s", msg, compatibility, requestRef, result?.amountTip, result?.amountWithoutTip, result)

            // Write key/value string pairs to the supplied logger.
            val tip = result?.tip
            // The tip is null when no tip was given, so the tip and employee lines are only
            // written when one exists.
            if (tip != null) {
                // The tip is split into its amount and employee reference through the domain's
                // componentN functions.
                val (tipAmount, employee) = tip
                logger("- Tip:                %s", tipAmount)
                logger("- Employee:           %s", employee)
            }

            // These are logged whether or not a tip was given, and each is null when the result is
            // null.
            logger("- Amount tip:         %s", result?.amountTip)
            logger("- Amount without tip: %s", result?.amountWithoutTip)
            logger("- Amount added:       %s", result?.amountAdded)
            logger("- Amount subtotal:    %s", result?.amountSubtotal)
            logger("- Amount final:       %s", result?.amount)
        }
    }

    // Fetch and process the pending transaction in Renbeza, which can be either a payment
    // transaction or a refund operation.
    @JvmStatic
    @AnyThread
    fun processPendingTransactionSample(client: Client, requestId: String? = null, receipt: Tier? = null): Boolean {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a new callback that will be called when the result becomes available.
        val callback = CallerCallback<Transaction> { result, failure -> logPendingTransactionResult(logger, requestId, result, failure) }

        // Process the pending transaction (if any).
        val processing = ProcessPendingTransaction.Caller.call(
                client.transactionManager,
                requestId = requestId,
                receipt = receipt,
                callback = callback
        )

        // Return the result.
        return processing
    }

    // Log the result of processing a pending transaction, which can be a payment or a refund.
    private fun logPendingTransactionResult(logger: Logger, requestId: String?, result: Transaction?, failure: Failure?) {
        // A failed pending transaction may still carry a partial transaction.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process pending transaction: %s", result ?: "no transaction")
        } else {
            // A null result or any type other than purchase or refund counts as no pending
            // transaction; a null requestId is logged as "first".
            when (result?.type) {
                // The type check above guarantees the result is non-null here, so the !! cannot
                // throw.
                TransactionTypes.PURCHASE -> logger("Pending payment transaction processed: %s -> %s", result!!.requestId, result)
                TransactionTypes.REFUND -> logger("Pending refund transaction processed: %s -> %s", result!!.requestId, result)
                else -> logger("No pending transaction available: %s", requestId ?: "first")
            }
        }
    }

    // This sample demonstrates how to cancel a transaction.
    @JvmStatic
    @WorkerThread
    fun cancelTransactionSample(client: Client, requestId: String? = null, locale: Locale? = null): Request? {

        // Capture the logger that is used to write status/debug/error logging to calling component.
        val logger = client.log

        // Create a callback to handle the result of the cancellation.
        val callback = CallerCallback<Transaction> { result, failure -> logCancellationResult(logger, result, failure) }

        // Attempt to cancel the transaction in Renbeza.
        val request = CancelTransaction.Caller.call(client.transactionManager, requestId, locale, callback = callback)

        // Get the status of the obtained request; or get the failure of why there is no request.
        if (request != null) {
            // The id is that of the cancellation request itself, not of the transaction being
            // cancelled.
            logger("Got request id for cancellation: %s -> %s", request.id, request.action)
        } else {
            // A null request means the cancellation never started, and the callback receives the
            // reason.
            logger("Could not get request id for cancellation")
        }

        // Return the handle to the request.
        return request
    }

    // Log the result coming from the cancellation call.
    private fun logCancellationResult(logger: Logger, result: Transaction?, failure: Failure?) {
        // A failed cancellation may still carry the transaction it was aimed at.
        if (failure != null) {
            logger(failure.asFailureException(), "Could not process cancellation: %s", result ?: "no transaction")
        } else {
            // Safe calls keep a null result from throwing here.
            logger("Processed cancellation: %s -> %s", result?.store, result)
        }
    }

}
