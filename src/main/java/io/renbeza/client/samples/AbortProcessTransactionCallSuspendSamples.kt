/*
 * Starts a cancellation, loyalty, payment or refund transaction and then tries to abort it from
 * the POS side while it is still running. Each kind has two variants. The outcome variant gets the
 * transaction and the failure as a pair from callCatching. The throwing variant uses call and
 * catches FailureException. Every method runs the transaction in a GlobalScope.async coroutine,
 * hands an abort block to randomDelay, and then awaits the coroutine. The two sides share only an
 * AtomicBoolean that records whether the abort was granted, and the coroutine reads it to word its
 * log message.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Request
import io.renbeza.client.abort
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Sample usage of aborting a transaction in-progress.
 */
object AbortProcessTransactionCallSuspendSamples {

    /**
     * Runs a cancellation through callCatching, optionally for a given requestId, and returns
     * whatever transaction it yielded. A failure arrives as a value rather than as a thrown
     * FailureException. The returned transaction can therefore be non-null even when the
     * cancellation failed.
     */
    suspend fun abortCancelTransactionOutcomeSample(
        client: Client,
        requestId: String? = null,
        @Suppress("SameParameterValue") maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        // Captured once and used both inside the coroutine and in the abort block, so both sides
        // write through the same logger.
        val log = client.log

        // Written by the abort block and read by the coroutine, which may run on another thread,
        // hence atomic. It stays false if abort was refused, or if the coroutine builds its
        // message before the abort block sets it. In either case the "abort attempt unsuccessful"
        // wording does not appear.
        val abortAttempted = AtomicBoolean(false)

        // GlobalScope gives the transaction no parent job, so cancelling the caller of this
        // suspend function does not cancel the transaction. The abort below is what tries to stop
        // it early.
        val operation = GlobalScope.async {

            // The imported component1/component2 let the callCatching result split into the
            // transaction and the failure.
            val (transaction, failure) = CancelTransaction.Caller.callCatching(
                client = client,
                forRequestId = requestId
            )

            if (failure != null) {

                // 800 is reported as an abort and 1100 as a cancellation done in the Renbeza app.
                // Any other code is a plain failure, qualified by whether an abort had already
                // been granted.
                val reason = when (failure.code) {
                    800 -> "Cancellation aborted"
                    1100 -> "Cancellation cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process cancellation, abort attempt unsuccessful"
                    } else {
                        "Could not process cancellation"
                    }
                }

                // failure.error goes ahead of the format string. The six placeholders are filled
                // in order: reason, request id, code, detailed code, message, and the transaction
                // or the text "no transaction".
                log(
                    failure.error,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, failure.requestId, failure.code, failure.detailedCode, failure.message, transaction ?: "no transaction"
                )

            } else {

                // Success also consults the flag: an abort that was granted but still ended in a
                // processed cancellation is reported as unsuccessful.
                val reason = if (abortAttempted.get()) {
                    "Processed cancellation, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed cancellation: %s -> %s"
                }

                // The transaction from callCatching is nullable, hence the safe call on state.
                log(reason, transaction?.state, transaction)

            }

            // Returned on both branches, so this variant can hand the caller a transaction even
            // after a failure was logged.
            return@async transaction

        }

        // The abort block is given to randomDelay together with maxWaitBeforeAbort. The coroutine
        // was already launched, so the abort targets work in flight.
        randomDelay(maxWaitBeforeAbort) {
            // abort is called on the Deferred itself. Its Boolean only says whether the abort was
            // granted, not how the transaction ended. That is why the coroutine still picks its
            // final message from the failure code.
            val granted = operation.abort(42, "POS app abort")
            abortAttempted.set(granted)
            if (granted) {
                log("Cancellation abort attempted: %s", operation)
            } else {
                log("Cannot abort cancellation: %s", operation)
            }
        }

        // Await comes after the abort attempt and returns the coroutine's result. An exception the
        // coroutine does not handle is rethrown here by await.
        return operation.await()

    }

    /**
     * Throwing variant. call takes client.transactionManager rather than client and returns a
     * non-null transaction, and a failure surfaces as FailureException. This method maps that
     * exception to null, so a null return means the cancellation was not processed.
     */
    suspend fun abortCancelTransactionSample(
        client: Client,
        requestId: String? = null,
        @Suppress("SameParameterValue") maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {

            try {

                val transaction = CancelTransaction.Caller.call(
                    transactionManager = client.transactionManager,
                    forRequestId = requestId
                )

                val reason = if (abortAttempted.get()) {
                    "Processed cancellation, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed cancellation: %s -> %s"
                }

                // Here transaction is non-null, so state is read directly.
                log(reason, transaction.state, transaction)

                return@async transaction

            } catch (exception: FailureException) {

                // Same code-to-message mapping as the outcome variant, but read from
                // exception.failure.
                val reason = when (exception.failure.code) {
                    800 -> "Cancellation aborted"
                    1100 -> "Cancellation cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process cancellation, abort attempt unsuccessful"
                    } else {
                        "Could not process cancellation"
                    }
                }

                // The exception itself is the first log argument. Any transaction attached to the
                // failure is looked up by class only for this log line.
                log(
                    exception,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, exception.failure.requestId, exception.failure.code, exception.failure.detailedCode, exception.failure.message, exception.failure.get(Transaction::class.java) ?: "no transaction"
                )

                // Any transaction carried by the failure is dropped, so the caller sees only null.
                return@async null

            }

        }

        // Same abort step as the outcome cancellation; unlike the other kinds, no onRequest
        // callback is passed here.
        randomDelay(maxWaitBeforeAbort) {
            val granted = operation.abort(42, "POS app abort")
            abortAttempted.set(granted)
            if (granted) {
                log("Cancellation abort attempted: %s", operation)
            } else {
                log("Cannot abort cancellation: %s", operation)
            }
        }

        return operation.await()

    }

    /**
     * Loyalty outcome variant. It forwards amount and the optional scheme (as providerScheme) to
     * callCatching. Its abort also passes an onRequest callback that logs the grant decision for
     * each request.
     */
    suspend fun abortLoyaltyTransactionOutcomeSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null,
        maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {

            // onAmount answers every amount prompt by calling back with the same request and
            // amount / 2, where amount is the one passed into this method. The token argument is
            // ignored.
            val (transaction, failure) = LoyaltyTransaction.Caller.callCatching(
                client = client,
                amount = amount,
                providerScheme = scheme,
                onAmount = { request, token, callback ->
                    callback(
                        request, amount / 2
                    )
                }
            )

            if (failure != null) {

                // 800 and 1100 get loyalty-specific messages; any other code falls back to the
                // generic text, qualified by the abort flag.
                val reason = when (failure.code) {
                    800 -> "Loyalty payment aborted"
                    1100 -> "Loyalty payment cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process loyalty payment, abort attempt unsuccessful"
                    } else {
                        "Could not process loyalty payment"
                    }
                }

                // Same six-placeholder layout as the other outcome samples, with the possibly null
                // transaction replaced by "no transaction".
                log(
                    failure.error,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, failure.requestId, failure.code, failure.detailedCode, failure.message, transaction ?: "no transaction"
                )

            } else {

                val reason = if (abortAttempted.get()) {
                    "Processed loyalty payment, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed loyalty payment: %s -> %s"
                }

                // Reached only when no failure was reported; the state is still read through a
                // safe call because callCatching types the transaction as nullable.
                log(reason, transaction?.state, transaction)

            }

            // As with the other outcome samples, the transaction is returned whether or not a
            // failure occurred.
            return@async transaction

        }

        randomDelay(maxWaitBeforeAbort) {
            // Local function, passed below as a function reference. On a granted request it also
            // logs the Failure reported with it, which may be null.
            fun onRequest(request: Request, success: Boolean, failure: Failure?) {
                if (success) {
                    log("Abort granted for request for loyalty payment: %s -> %s", request, failure)
                } else {
                    log("Abort not granted for request for loyalty payment: %s", request)
                }
            }
            // Besides the overall Boolean, abort reports individual requests through onRequest.
            // The log can therefore show per-request lines as well as the summary line below.
            val granted = operation.abort(
                42,
                "POS app abort",
                onRequest = ::onRequest
            )
            // Only the overall result feeds the flag; per-request outcomes are logged and not
            // recorded.
            abortAttempted.set(granted)
            if (granted) {
                log("Loyalty payment abort attempted: %s", operation)
            } else {
                log("Cannot abort loyalty payment: %s", operation)
            }
        }

        return operation.await()

    }

    /**
     * Throwing loyalty variant. Its amount callback halves the amount as in the outcome variant,
     * with the token parameter left unnamed.
     */
    suspend fun abortLoyaltyTransactionSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null,
        @Suppress("SameParameterValue") maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {
            try {

                // Any FailureException thrown here, including one for an abort, lands in the catch
                // below and yields null.
                val transaction = LoyaltyTransaction.Caller.call(
                    transactionManager = client.transactionManager,
                    amount = amount,
                    providerScheme = scheme,
                    onAmount = { request, _, callback ->
                        callback(
                            request, amount / 2
                        )
                    }
                )

                val reason = if (abortAttempted.get()) {
                    "Processed loyalty payment, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed loyalty payment: %s -> %s"
                }

                log(reason, transaction.state, transaction)

                return@async transaction

            } catch (exception: FailureException) {

                // The message is chosen from the failure code exactly as in the outcome loyalty
                // variant.
                val reason = when (exception.failure.code) {
                    800 -> "Loyalty payment aborted"
                    1100 -> "Loyalty payment cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process loyalty payment, abort attempt unsuccessful"
                    } else {
                        "Could not process loyalty payment"
                    }
                }

                log(
                    exception,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, exception.failure.requestId, exception.failure.code, exception.failure.detailedCode, exception.failure.message, exception.failure.get(Transaction::class.java) ?: "no transaction"
                )

                // A loyalty payment that failed yields null; any transaction attached to the
                // failure was only logged.
                return@async null
            }

        }

        randomDelay(maxWaitBeforeAbort) {
            // Inline lambda with the same behaviour as the local onRequest function of the outcome
            // variant.
            val granted = operation.abort(
                42,
                "POS app abort",
                onRequest = { request, actionGranted, failure ->

                    if (actionGranted) {
                        log("Abort granted for request for loyalty payment: %s -> %s", request, failure)
                    } else {
                        log("Abort not granted for request for loyalty payment: %s", request)
                    }

                }
            )

            abortAttempted.set(granted)
            if (granted) {
                log("Loyalty payment abort attempted: %s", operation)
            } else {
                log("Cannot abort loyalty payment: %s", operation)
            }
        }

        return operation.await()

    }

    /**
     * Payment outcome variant. amount is nullable and is forwarded unchanged to callCatching.
     */
    suspend fun abortPaymentTransactionOutcomeSample(
        client: Client,
        amount: Amount?,
        maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {

            // The result splits into transaction and failure, as in the cancellation outcome
            // sample.
            val (transaction, failure) = PaymentTransaction.Caller.callCatching(
                client = client,
                amount = amount
            )

            if (failure != null) {

                val reason = when (failure.code) {
                    800 -> "Payment aborted"
                    // 1100 marks a payment cancelled in the Renbeza app; 800 marks an abort.
                    1100 -> "Payment cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process payment, abort attempt unsuccessful"
                    } else {
                        "Could not process payment"
                    }
                }

                log(
                    failure.error,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, failure.requestId, failure.code, failure.detailedCode, failure.message, transaction ?: "no transaction"
                )

            } else {

                val reason = if (abortAttempted.get()) {
                    "Processed payment, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed payment: %s -> %s"
                }

                // The flag distinguishes a payment that completed despite a granted abort from one
                // where no abort was granted.
                log(reason, transaction?.state, transaction)

            }

            return@async transaction

        }

        randomDelay(maxWaitBeforeAbort) {
            fun onRequest(request: Request, success: Boolean, failure: Failure?) {
                if (success) {
                    log("Abort granted for request for payment: %s -> %s", request, failure)
                } else {
                    log("Abort not granted for request for payment: %s", request)
                }
            }
            // The per-request callback is passed as a reference to the local onRequest function
            // above.
            val granted = operation.abort(
                42,
                "POS app abort",
                onRequest = ::onRequest
            )
            // Set after abort returns. If the coroutine has already logged by then, its message
            // used false.
            abortAttempted.set(granted)
            if (granted) {
                log("Payment abort attempted: %s", operation)
            } else {
                log("Cannot abort payment: %s", operation)
            }
        }

        return operation.await()

    }

    /**
     * Throwing payment variant. It keeps the call/catch shape of the cancellation sample and adds
     * the per-request onRequest logging of the loyalty sample.
     */
    suspend fun abortPaymentTransactionSample(
        client: Client,
        amount: Amount?,
        @Suppress("SameParameterValue") maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {

            try {

                // amount may be null and is passed through as given.
                val transaction = PaymentTransaction.Caller.call(
                    transactionManager = client.transactionManager,
                    amount = amount
                )

                val reason = if (abortAttempted.get()) {
                    "Processed payment, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed payment: %s -> %s"
                }

                // Success path: transaction is non-null, and its state and the transaction itself
                // fill the two placeholders.
                log(reason, transaction.state, transaction)

                return@async transaction

            } catch (exception: FailureException) {

                val reason = when (exception.failure.code) {
                    800 -> "Payment aborted"
                    1100 -> "Payment cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process payment, abort attempt unsuccessful"
                    } else {
                        "Could not process payment"
                    }
                }

                // The failure's attached transaction, if any, is looked up only to fill the last
                // placeholder.
                log(
                    exception,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, exception.failure.requestId, exception.failure.code, exception.failure.detailedCode, exception.failure.message, exception.failure.get(Transaction::class.java) ?: "no transaction"
                )

                // Null return means the payment failed, whatever the reason code.
                return@async null
            }

        }

        randomDelay(maxWaitBeforeAbort) {
            // The inline onRequest logs per-request outcomes; the granted result below drives the
            // shared flag.
            val granted = operation.abort(
                42,
                "POS app abort",
                onRequest = { request, actionGranted, failure ->

                    if (actionGranted) {
                        log("Abort granted for request for payment: %s -> %s", request, failure)
                    } else {
                        log("Abort not granted for request for payment: %s", request)
                    }

                }
            )
            abortAttempted.set(granted)
            if (granted) {
                log("Payment abort attempted: %s", operation)
            } else {
                log("Cannot abort payment: %s", operation)
            }
        }

        return operation.await()

    }

    /**
     * Refund outcome variant; same structure as the payment outcome sample, with a nullable amount
     * forwarded to callCatching.
     */
    suspend fun abortRefundTransactionOutcomeSample(
        client: Client,
        amount: Amount?,
        maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {

            // Failures come back in failure rather than as a thrown FailureException.
            val (transaction, failure) = RefundTransaction.Caller.callCatching(
                client = client,
                amount = amount
            )

            if (failure != null) {

                val reason = when (failure.code) {
                    800 -> "Refund aborted"
                    // 1100 marks a refund cancelled in the Renbeza app.
                    1100 -> "Refund cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process refund, abort attempt unsuccessful"
                    } else {
                        "Could not process refund"
                    }
                }

                log(
                    failure.error,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, failure.requestId, failure.code, failure.detailedCode, failure.message, transaction ?: "no transaction"
                )

            } else {

                // A granted abort followed by a processed refund is logged as an unsuccessful
                // abort attempt.
                val reason = if (abortAttempted.get()) {
                    "Processed refund, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed refund: %s -> %s"
                }

                log(reason, transaction?.state, transaction)

            }

            // The transaction is returned even when a failure was logged.
            return@async transaction

        }

        randomDelay(maxWaitBeforeAbort) {
            fun onRequest(request: Request, success: Boolean, failure: Failure?) {
                if (success) {
                    log("Abort granted for request for refund: %s -> %s", request, failure)
                } else {
                    log("Abort not granted for request for refund: %s", request)
                }
            }
            // abort receives the local onRequest by reference, so each request's grant decision is
            // logged before the summary line.
            val granted = operation.abort(
                42,
                "POS app abort",
                onRequest = ::onRequest
            )
            // Shared flag update; the coroutine reads it on both its success and generic-failure
            // branches.
            abortAttempted.set(granted)
            if (granted) {
                log("Refund abort attempted: %s", operation)
            } else {
                log("Cannot abort refund: %s", operation)
            }
        }

        return operation.await()

    }

    /**
     * Throwing refund variant. It returns the processed transaction, or null after logging a
     * FailureException.
     */
    suspend fun abortRefundTransactionSample(
        client: Client,
        amount: Amount?,
        @Suppress("SameParameterValue") maxWaitBeforeAbort: Long = 2000
    ): Transaction? {

        val log = client.log

        val abortAttempted = AtomicBoolean(false)

        val operation = GlobalScope.async {

            try {

                // call uses client.transactionManager and throws FailureException instead of
                // returning a failure value.
                val transaction = RefundTransaction.Caller.call(
                    transactionManager = client.transactionManager,
                    amount = amount
                )

                val reason = if (abortAttempted.get()) {
                    "Processed refund, abort attempt unsuccessful: %s -> %s"
                } else {
                    "Processed refund: %s -> %s"
                }

                log(reason, transaction.state, transaction)

                return@async transaction

            } catch (exception: FailureException) {

                // Codes 800 and 1100 get refund-specific messages, as in the outcome refund
                // variant.
                val reason = when (exception.failure.code) {
                    800 -> "Refund aborted"
                    1100 -> "Refund cancelled in Renbeza app"
                    else -> if (abortAttempted.get()) {
                        "Could not process refund, abort attempt unsuccessful"
                    } else {
                        "Could not process refund"
                    }
                }

                log(
                    exception,
                    "%s: %s -> %d/%d - %s: %s",
                    reason, exception.failure.requestId, exception.failure.code, exception.failure.detailedCode, exception.failure.message, exception.failure.get(Transaction::class.java) ?: "no transaction"
                )

                // The refund failed, so the caller receives null and any attached transaction is
                // discarded.
                return@async null
            }

        }

        randomDelay(maxWaitBeforeAbort) {
            // Same abort attempt as the other samples, with an inline onRequest for per-request
            // logging.
            val granted = operation.abort(
                42,
                "POS app abort",
                onRequest = { request, actionGranted, failure ->

                    if (actionGranted) {
                        log("Abort granted for request for refund: %s -> %s", request, failure)
                    } else {
                        log("Abort not granted for request for refund: %s", request)
                    }

                }
            )
            abortAttempted.set(granted)
            if (granted) {
                log("Refund abort attempted: %s", operation)
            } else {
                log("Cannot abort refund: %s", operation)
            }
        }

        // Waits for the refund coroutine. Exceptions other than FailureException escape the
        // coroutine and are rethrown here.
        return operation.await()

    }

}
