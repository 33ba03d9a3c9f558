/*
 * Four samples show how a point-of-sale app can try to abort a payment, a loyalty payment, a
 * refund or a cancellation it has started. Each one builds an anonymous transaction whose
 * onSuccess and onFailure callbacks log the outcome, then passes it to
 * client.transactionManager.requestFor, whose lambda receives the Request. The payment, refund and
 * cancellation samples schedule request.abort through SamplesUtil.randomDelay before calling
 * request.process(). The loyalty sample instead aborts from inside onAmount through the callback
 * and learns the answer in onAbort. Each sample returns whatever requestFor returns.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction

import kotlin.jvm.JvmStatic

object AbortProcessTransactionSamples {

    @JvmStatic
    fun abortPaymentTransactionSample(
            client: Client,
            amount: Amount,
            maxWaitBeforeAbort: Long = 2000L): Boolean {

        // The logger is read once and captured by the anonymous object and the lambdas below.
        val log = client.log

        val transaction = object : PaymentTransaction {

            override val amount: Amount =
                    amount

            // abortAttempted is checked for null, so a non-null value here picks the text saying
            // the payment completed although an abort was asked for.
            override fun onSuccess(request: Request, result: Transaction) {
                log(
                        if (request.abortAttempted == null) "Processed payment: %s -> %s" else "Processed payment, abort attempt unsuccessful: %s -> %s",
                        result.state, result
                )
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The first matching test picks the label: no request, then code 800, then code
                // 1100, then a non-null abortAttempted, then the generic text. For example, a code
                // 1100 failure on a request with abortAttempted set is logged as cancelled in the
                // Renbeza app, not as an unsuccessful abort. The last argument falls back to "no
                // transaction" when failure.get returns null.
                log(
                        failure.asFailureException(request),
                        "%s: %s -> %d/%d - %s: %s",
                        if (request == null) "Could not get request id for payment" else if (failure.code == 800) "Payment aborted by POS app" else if (failure.code == 1100) "Payment cancelled in Renbeza app" else if (request.abortAttempted != null) "Could not process payment, abort attempt unsuccessful" else "Could not process payment",
                        failure.requestId, failure.code, failure.detailedCode, failure.message, failure.get(Transaction::class.java) ?: "no transaction"
                )
            }

        }

        // The abort is set up inside this lambda because this is where the Request becomes
        // available.
        return client.transactionManager.requestFor(transaction) { request ->
            log("Got request id for payment: %s -> %s", request.id, transaction)
            // Attempt the abort after a random delay, while the payment is being processed
            SamplesUtil.randomDelay(maxWaitBeforeAbort) {
                // The Boolean only chooses between the two log lines below; how the payment
                // finally ended is logged by onSuccess or onFailure.
                val attempted = request.abort(42, "POS app abort")
                log(if (attempted) "Payment abort attempted: %s" else "Cannot abort payment: %s", request)
            }
            // process() comes after the delayed abort is set up, so the abort can arrive while the
            // payment is still in progress.
            request.process()
        }

    }

    @JvmStatic
    fun abortLoyaltyTransactionSample(
            client: Client,
            amount: Amount,
            allowAbort: Boolean = true): Boolean {

        val log = client.log

        // Because this object also implements RequestHandlerOnAbort, it receives onAbort with the
        // answer to an abort started through callback.abort in onAmount.
        val transaction = object : LoyaltyTransaction, RequestHandlerOnAbort {

            override val amount: Amount =
                    amount

            override fun onSuccess(request: Request, result: Transaction) {
                log(
                        if (request.abortAttempted == null) "Processed loyalty payment: %s -> %s" else "Processed loyalty payment, abort attempt unsuccessful: %s -> %s",
                        result.state, result
                )
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        "%s: %s -> %d/%d - %s: %s",
                        if (request == null) "Could not get request id for loyalty payment" else if (failure.code == 800) "Loyalty payment aborted by POS app" else if (failure.code == 1100) "Loyalty payment cancelled in Renbeza app" else if (request.abortAttempted != null) "Could not process loyalty payment, abort attempt unsuccessful" else "Could not process loyalty payment",
                        failure.requestId, failure.code, failure.detailedCode, failure.message, failure.get(Transaction::class.java) ?: "no transaction"
                )
            }

            // The loyalty token is only logged and is not kept beyond this call.
            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, loyaltyToken)
                // When allowAbort is false, && skips callback.abort, so the request always goes on
                // with an amount.
                if (allowAbort && callback.abort(request, 42, "POS app abort")) {
                    // No amount is passed to the callback in this branch, so the outcome depends
                    // on the Renbeza reply.
                    log("Loyalty payment abort attempted, waiting for Renbeza reply: %s", request)
                } else {
                    if (allowAbort) log("Cannot abort loyalty payment: %s", request)
                    // this.amount is the property set from the sample's amount parameter, halved
                    // with Amount's division operator.
                    callback(request, this.amount / 2)
                }
            }

            // Called only after callback.abort in onAmount returned true. When aborted is true,
            // failure may carry the reason the Renbeza side reports.
            override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
                if (aborted) {
                    // failure is logged as it is given and may be null.
                    log("Abort granted for request for loyalty payment: %s -> %s", request, failure)
                } else {
                    log("Abort not granted for request for loyalty payment: %s", request)
                }
            }

        }

        // Nothing is scheduled here, unlike the other samples; any abort happens when onAmount is
        // called during processing.
        return client.transactionManager.requestFor(transaction) { request ->
            log("Got request id for loyalty payment: %s -> %s", request.id, transaction)
            request.process()
        }

    }

    @JvmStatic
    fun abortRefundTransactionSample(
            client: Client,
            amount: Amount,
            maxWaitBeforeAbort: Long = 2000L): Boolean {

        val log = client.log

        val transaction = object : RefundTransaction {

            override val amount: Amount =
                    amount

            override fun onSuccess(request: Request, result: Transaction) {
                log(
                        if (request.abortAttempted == null) "Processed refund: %s -> %s" else "Processed refund, abort attempt unsuccessful: %s -> %s",
                        result.state, result
                )
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        "%s: %s -> %d/%d - %s: %s",
                        if (request == null) "Could not get request id for refund" else if (failure.code == 800) "Refund aborted by POS app" else if (failure.code == 1100) "Refund cancelled in Renbeza app" else if (request.abortAttempted != null) "Could not process refund, abort attempt unsuccessful" else "Could not process refund",
                        failure.requestId, failure.code, failure.detailedCode, failure.message, failure.get(Transaction::class.java) ?: "no transaction"
                )
            }

        }

        return client.transactionManager.requestFor(transaction) { request ->
            log("Got request id for refund: %s -> %s", request.id, transaction)
            // Attempt the abort after a random delay, while the refund is being processed
            SamplesUtil.randomDelay(maxWaitBeforeAbort) {
                // This overload takes a handler whose request parameter shadows the outer one. The
                // grant or refusal is logged here rather than through a RequestHandlerOnAbort
                // implementation.
                val attempted = request.abort(42, "POS app abort") { request, aborted, failure ->
                    if (aborted) {
                        log("Abort granted for request for refund: %s -> %s", request, failure)
                    } else {
                        log("Abort not granted for request for refund: %s", request)
                    }
                }
                // attempted tells only whether the abort could be requested; the answer arrives in
                // the handler above.
                log(if (attempted) "Refund abort attempted: %s" else "Cannot abort refund: %s", request)
            }
            request.process()
        }
    }

    @JvmStatic
    fun abortCancelTransactionSample(
            client: Client,
            requestId: String? = null,
            maxWaitBeforeAbort: Long = 2000L): Boolean {

        val log = client.log

        // requestId identifies what is to be cancelled and is the only field this transaction
        // sets.
        val transaction = object : CancelTransaction {

            // A null requestId is passed through as given. What the Renbeza side cancels in that
            // case is decided there, not in this sample.
            override val requestId: String? =
                    requestId

            override fun onSuccess(request: Request, result: Transaction) {
                log(
                        if (request.abortAttempted == null) "Processed cancellation: %s -> %s" else "Processed cancellation, abort attempt unsuccessful: %s -> %s",
                        result.state, result
                )
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The tests run in the same order as for payments, so a code 1100 failure is
                // labelled as the cancellation itself being cancelled in the Renbeza app.
                log(
                        failure.asFailureException(request),
                        "%s: %s -> %d/%d - %s: %s",
                        if (request == null) "Could not get request id for cancellation" else if (failure.code == 800) "Cancellation aborted by POS app" else if (failure.code == 1100) "Cancellation cancelled in Renbeza app" else if (request.abortAttempted != null) "Could not process cancellation, abort attempt unsuccessful" else "Could not process cancellation",
                        failure.requestId, failure.code, failure.detailedCode, failure.message, failure.get(Transaction::class.java) ?: "no transaction"
                )
            }

        }

        return client.transactionManager.requestFor(transaction) { request ->
            log("Got request id for cancellation: %s -> %s", request.id, transaction)
            // Attempt the abort after a random delay, while the cancellation is being processed
            SamplesUtil.randomDelay(maxWaitBeforeAbort) {
                // No handler is passed here, as in the payment sample, so only the log line below
                // and the later onSuccess or onFailure show the result.
                val attempted = request.abort(42, "POS app abort")
                log(if (attempted) "Cancellation abort attempted: %s" else "Cannot abort cancellation: %s", request)
            }
            // process() comes after the delayed abort is set up, matching the payment and refund
            // samples.
            request.process()
        }
    }

}
