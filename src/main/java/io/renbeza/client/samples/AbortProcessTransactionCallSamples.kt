package io.renbeza.client.samples

import androidx.annotation.WorkerThread
import io.renbeza.client.CallerCallback
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.LoyaltyTransactionOnAmount
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic

object AbortProcessTransactionCallSamples
{
    /**
     * Starts a refund transaction call and then attempt to abort the call.
     *
     * This sample shows how to call [RefundTransaction]:
     *
     * - Attempt to abort refund from POS app by calling [Request.abort].
     *
     * It should only be called on a worker thread.
     *
     * @see RefundTransaction
     * @see Request
     * @see Request.abort
     * @see RequestHandlerOnAbort
     */
    @JvmStatic
    @WorkerThread
    fun abortRefundTransactionSample(
        client: Client,
        amount: Amount?,
        maxWaitBeforeAbort: Long = 2000,
    ): Request?
    {
        val logger = client.log
        // The callback is created before the request exists, so it reads the request through this
        // reference. It stays null if the call returns null, and the callback also sees null if it
        // runs before the set below.
        val requestReference = AtomicReference<Request?>()
        // The call to refund will be executed as a request by the client's transaction manager.
        // The result will be delivered to the callback.
        val request = RefundTransaction.Caller.call(client.transactionManager, amount, callback =
            { transaction, failure ->
                logRefundResult(requestReference, logger, transaction, failure)
            })
        // Keep request id
        requestReference.set(request)
        // A null request means the call was not started. There is then nothing to abort, and null
        // is returned to the caller.
        if (request != null)
        {
            logger.invoke("Got request id for refund: %s -> %s", request.id, request.action)
            // Receives the outcome of the abort attempt. Only the refund sample passes its own
            // abort handler; payment and cancellation pass none.
            fun onAbortResult(request: Request, result: Boolean, failure: Failure?)
            {
                //  Log result of abort attempt
                if (result)
                    logger.invoke("Abort granted for request for refund: %s -> %s", request, failure)
                else
                    logger.invoke("Abort not granted for request for refund: %s", request)
            }
            fun abortRequest()
            {
                // A true return only means the abort attempt was made. Whether it was granted
                // arrives later in onAbortResult. A false return means no attempt was made.
                if (request.abort(42, "POS app abort", ::onAbortResult))
                    logger.invoke("Refund abort attempted: %s", request)
                else
                    logger.invoke("Cannot abort refund: %s", request)
            }
            // We simulate that POS app also may attempt to abort refund operation after a little random delay.
            SamplesUtil.randomDelay(maxWaitBeforeAbort, ::abortRequest)
        }
        // Returned so the caller can track or abort the request itself. It is null when the refund
        // call could not be started.
        return request
    }

    // Logs the refund outcome, and the branch order matters. A success with abortAttempted set
    // means the abort was tried but the refund completed anyway. A failure with no request is
    // logged without a subject. Codes 800 and 1100 are matched before the generic abort-attempted
    // branch so that they get their own message.
    private fun logRefundResult(
        requestReference: AtomicReference<Request?>,
        logger: Logger,
        transaction: Transaction?,
        failure: Failure?,
    )
    {
        // May be null if the callback ran before the request was stored.
        val request = requestReference.get()
        // A null transaction is still logged, with a placeholder text as the subject.
        val subject = transaction ?: "no transaction"
        if (failure == null)
            if (request?.abortAttempted != null)
                logger.invoke("Processed refund, abort attempt unsuccessful: %s", subject)
            else
                logger.invoke("Processed refund: %s", subject)
        else if (request == null)
            logger.invoke(failure.asFailureException(), "Could not get request id for refund")
        else if (failure.code == 800)
            logger.invoke(failure.asFailureException(), "Refund aborted by POS app: %s", subject)
        else if (failure.code == 1100)
            logger.invoke(failure.asFailureException(), "Refund cancelled in Renbeza app: %s", subject)
        else if (request.abortAttempted != null)
            logger.invoke(failure.asFailureException(), "Could not process refund, abort attempt unsuccessful: %s", subject)
        else
            logger.invoke(failure.asFailureException(), "Could not process refund: %s", subject)
    }

    /**
     * Starts a payment transaction call and then attempt to abort the call.
     *
     * This sample shows how to call [PaymentTransaction]:
     *
     * - Attempt to abort payment from POS app by calling [Request.abort].
     *
     * It should only be called on a worker thread.
     *
     * @see PaymentTransaction
     * @see Request
     * @see Request.abort
     * @see RequestHandlerOnAbort
     */
    @JvmStatic
    @WorkerThread
    fun abortPaymentTransactionSample(
        client: Client,
        amount: Amount?,
        maxWaitBeforeAbort: Long = 2000,
    ): Request?
    {
        val logger = client.log
        val requestReference = AtomicReference<Request?>()
        // The call to sell will be executed as a request by the client's transaction manager.
        // The result will be delivered to the callback.
        val request = PaymentTransaction.Caller.call(client.transactionManager, amount, callback =
            { transaction, failure ->
                logPaymentResult(requestReference, logger, transaction, failure)
            })
        // Keep request id
        requestReference.set(request)
        if (request != null)
        {
            logger.invoke("Got request id for payment: %s -> %s", request.id, request.action)
            fun abortRequest()
            {
                // No abort handler is passed. Only this return value and the transaction callback
                // show how the abort went.
                if (request.abort(42, "POS app abort"))
                    logger.invoke("Payment abort attempted: %s", request)
                else
                    logger.invoke("Cannot abort payment: %s", request)
            }
            // We simulate that POS app also may attempt to abort payment operation after a little random delay.
            SamplesUtil.randomDelay(maxWaitBeforeAbort, ::abortRequest)
        }
        // Returned to the caller, and null when the payment call could not be started.
        return request
    }

    // Same branch order as logRefundResult, applied to payments.
    private fun logPaymentResult(
        requestReference: AtomicReference<Request?>,
        logger: Logger,
        transaction: Transaction?,
        failure: Failure?,
    )
    {
        val request = requestReference.get()
        val subject = transaction ?: "no transaction"
        if (failure == null)
            if (request?.abortAttempted != null)
                logger.invoke("Processed payment, abort attempt unsuccessful: %s", subject)
            else
                logger.invoke("Processed payment: %s", subject)
        else if (request == null)
            logger.invoke(failure.asFailureException(), "Could not get request id for payment")
        else if (failure.code == 800)
            logger.invoke(failure.asFailureException(), "Payment aborted by POS app: %s", subject)
        else if (failure.code == 1100)
            logger.invoke(failure.asFailureException(), "Payment cancelled in Renbeza app: %s", subject)
        else if (request.abortAttempted != null)
            logger.invoke(failure.asFailureException(), "Could not process payment, abort attempt unsuccessful: %s", subject)
        else
            logger.invoke(failure.asFailureException(), "Could not process payment: %s", subject)
    }

    /**
     * Starts a cancellation transaction call and then attempt to abort the call.
     *
     * This sample shows how to call [CancelTransaction]:
     *
     * - Attempt to abort cancellation from POS app by calling [Request.abort].
     *
     * It should only be called on a worker thread.
     *
     * @see CancelTransaction
     * @see Request
     * @see Request.abort
     * @see RequestHandlerOnAbort
     */
    @JvmStatic
    @WorkerThread
    fun abortCancelTransactionSample(
        client: Client,
        requestId: String? = null,
        maxWaitBeforeAbort: Long = 2000,
    ): Request?
    {
        val logger = client.log
        val requestReference = AtomicReference<Request?>()
        // The call to cancel will be executed as a request by the client's transaction manager.
        // The result will be delivered to the callback.
        val request = CancelTransaction.Caller.call(
            client.transactionManager,
            requestId, callback =
            { transaction, failure ->
                logCancellationResult(requestReference, logger, transaction, failure)
            })
        // Keep request id
        requestReference.set(request)
        if (request != null)
        {
            logger.invoke("Got request id for cancellation: %s -> %s", request.id, request.action)
            fun abortRequest()
            {
                // No abort handler is passed here either, so the abort outcome shows only through
                // the callback's failure code or abortAttempted.
                if (request.abort(42, "POS app abort"))
                    logger.invoke("Cancellation abort attempted: %s", request)
                else
                    logger.invoke("Cannot abort cancellation: %s", request)
            }
            // We simulate that POS app also may attempt to abort cancellation operation after a little random delay.
            SamplesUtil.randomDelay(maxWaitBeforeAbort, ::abortRequest)
        }
        // Returned to the caller, and null when the cancellation call could not be started.
        return request
    }

    // Same branch order as logRefundResult.
    private fun logCancellationResult(
        requestReference: AtomicReference<Request?>,
        logger: Logger,
        transaction: Transaction?,
        failure: Failure?,
    )
    {
        val request = requestReference.get()
        val subject = transaction ?: "no transaction"
        if (failure == null)
            if (request?.abortAttempted != null)
                logger.invoke("Processed cancellation, abort attempt unsuccessful: %s", subject)
            else
                logger.invoke("Processed cancellation: %s", subject)
        else if (request == null)
            logger.invoke(failure.asFailureException(), "Could not get request id for cancellation")
        else if (failure.code == 800)
            logger.invoke(failure.asFailureException(), "Cancellation aborted by POS app: %s", subject)
        else if (failure.code == 1100)
            logger.invoke(failure.asFailureException(), "Cancellation cancelled in Renbeza app: %s", subject)
        else if (request.abortAttempted != null)
            logger.invoke(failure.asFailureException(), "Could not process cancellation, abort attempt unsuccessful: %s", subject)
        else
            logger.invoke(failure.asFailureException(), "Could not process cancellation: %s", subject)
    }

    /**
     * Starts a loyalty transaction call and then attempt to abort the call.
     *
     * This sample shows how to call [LoyaltyTransaction]:
     *
     * - Attempt to abort loyalty payment from POS app by calling [Request.abort].
     *
     * It should only be called on a worker thread.
     *
     * @see LoyaltyTransaction
     * @see Request
     * @see Request.abort
     * @see RequestHandlerOnAbort
     */
    @JvmStatic
    @WorkerThread
    fun abortLoyaltyTransactionSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null,
        maxWaitBeforeAbort: Long = 2000,
    ): Request?
    {
        val logger = client.log
        val requestReference = AtomicReference<Request?>()
        // The call to loyalty will be executed as a request by the client's transaction manager.
        // The result will be delivered to the callback. The amount to redeem is supplied when the
        // on-amount handler asks for it.
        val request = LoyaltyTransaction.Caller.call(client.transactionManager,
            amount, scheme, onAmount = LoyaltyTransactionOnAmount { request, _, callback ->
                // Simulate that POS app wants to supply exactly 50% of the original amount from loyalty payment
                callback.invoke(request, amount / 2)
            }, callback = object : CallerCallback<Transaction>, RequestHandlerOnAbort
            {
                // Called with the abort outcome because this callback also implements
                // RequestHandlerOnAbort. The abort call below passes no separate handler.
                override fun onAbort(request: Request, aborted: Boolean, failure: Failure?)
                {
                    //  Log result of abort attempt
                    if (aborted)
                        logger.invoke("Abort granted for request for loyalty payment: %s -> %s", request, failure)
                    else
                        logger.invoke("Abort not granted for request for loyalty payment: %s", request)
                }

                // Same branch order as logRefundResult, applied to loyalty payments. The request
                // is read from the shared reference because this object exists before the call
                // returns.
                override fun invoke(result: Transaction?, failure: Failure?)
                {
                    val request = requestReference.get()
                    val subject = result ?: "no transaction"
                    if (failure == null)
                        if (request?.abortAttempted != null)
                            logger.invoke("Processed loyalty payment, abort attempt unsuccessful: %s", subject)
                        else
                            logger.invoke("Processed loyalty payment: %s", subject)
                    else if (request == null)
                        logger.invoke(failure.asFailureException(), "Could not get request id for loyalty payment")
                    else if (failure.code == 800)
                        logger.invoke(failure.asFailureException(), "Loyalty payment aborted by POS app: %s", subject)
                    else if (failure.code == 1100)
                        logger.invoke(failure.asFailureException(), "Loyalty payment cancelled in Renbeza app: %s", subject)
                    else if (request.abortAttempted != null)
                        logger.invoke(failure.asFailureException(), "Could not process loyalty payment, abort attempt unsuccessful: %s", subject)
                    else
                        logger.invoke(failure.asFailureException(), "Could not process loyalty payment: %s", subject)
                }
            })
        // Keep request id
        requestReference.set(request)
        if (request != null)
        {
            logger.invoke("Got request id for loyalty payment: %s -> %s", request.id, request.action)
            fun abortRequest()
            {
                // A true return only means the attempt was made. The grant or refusal arrives in
                // onAbort above.
                if (request.abort(42, "POS app abort"))
                    logger.invoke("Loyalty payment abort attempted: %s", request)
                else
                    logger.invoke("Cannot abort loyalty payment: %s", request)
            }
            // We simulate that POS app also may attempt to abort loyalty operation after a little random delay.
            SamplesUtil.randomDelay(maxWaitBeforeAbort, ::abortRequest)
        }
        // Returned to the caller, and null when the loyalty call could not be started.
        return request
    }

}
