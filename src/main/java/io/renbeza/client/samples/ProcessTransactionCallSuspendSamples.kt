/*
 * Shows how to run cancel, loyalty, payment, pending and refund transactions through the client,
 * each in two error-handling styles. The outcome style calls callCatching with the Client and
 * splits the result into a transaction and a failure, logging the failure instead of throwing. The
 * exceptional style calls call with client.transactionManager and catches FailureException,
 * returning null on failure. Loyalty samples supply the amount from a handler that receives the
 * request and loyalty token, either through a callback or as the handler's return value. Option
 * lambdas can change TransactionRequestOptions, such as receipt tier, locale or application ids,
 * before the request is processed.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching

import java.util.Locale

import kotlin.coroutines.coroutineContext

import unnamed.formatReceipt

/** Transaction sample code with out-of or in-band result handling. */
@Suppress("UNUSED_VARIABLE")
object ProcessTransactionCallSuspendSamples {

    /** Cancels a transaction. Never fails as it return an optional [Outcome]. */
    suspend fun cancelTransactionOutcomeSample(client: Client, requestId: String? = null, locale: Locale? = null): Transaction? {
        val log = client.log
        // The component1/component2 imports let the outcome be destructured into a transaction and
        // a failure; a non-null failure marks the call as unsuccessful.
        val (transaction, failure) = CancelTransaction.callCatching(client, requestId, locale)

        if (failure != null) {
            log(failure.error, "Could not process payment: %s -> %s", failure.requestId, requestId)
            // Returning early skips the success log; the caller still gets whatever nullable
            // transaction the outcome carried.
            return transaction
        }

        // Safe calls are needed because the destructured transaction is nullable even when no
        // failure was reported.
        log("Processed cancellation: %s -> %s: %s", transaction?.state, transaction?.store, transaction)

        return transaction
    }

    /** cancel a transaction. Fail exceptionally. */
    suspend fun cancelTransactionSample(client: Client, requestId: String? = null, locale: Locale? = null): Transaction? {
        val log = client.log
        // Unlike callCatching, call takes the transaction manager and returns a non-null
        // Transaction, so any failure must arrive as a thrown FailureException.
        return try {
            // Cancel.
            val transaction = CancelTransaction.call(client.transactionManager, requestId, locale)
            log("Processed cancellation: %s -> %s: %s", transaction.state, transaction.store, transaction)
            transaction

        } catch (error: FailureException) {
            // Logs both the request id carried by the failure and the one passed in, which may be
            // null because of its default.
            log(error, "Could not process payment: %s -> %s", error.failure.requestId, requestId)
            // Null tells the caller the cancellation failed; exceptions other than
            // FailureException are not caught and propagate.
            null
        }
    }

    /** Processes a loyalty transaction. Never fails as it return an optional [Outcome]. */
    suspend fun loyaltyTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // In the three-argument handler the amount is answered through the callback rather than
        // returned; the cast with as throws ClassCastException if the request's action is not a
        // LoyaltyTransaction.
        val (transaction, failure) = LoyaltyTransaction.callCatching(client, amount, scheme) { request: Request, token: LoyaltyToken, callback: Action.Callback ->
            val transaction = request.action() as LoyaltyTransaction
            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
            // Answers with the transaction amount divided by two through Amount's division
            // operator, so only half is paid by loyalty.
            callback(request, transaction.amount / 2)
        }

        // Log the failure, if any.
        if (failure != null) {
            // There is no early return here, so the transaction from the outcome is returned
            // whether or not a failure was logged.
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        }

        return transaction
    }

    /** Suspending loyalty transaction. */
    suspend fun loyaltyTransactionOutcomeSuspendSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // Logging the context here and again inside the handler shows which coroutine context the
        // amount handler runs in compared with the caller.
        log("Coroutine context before 'LoyaltyTransaction.callCatching': %s", coroutineContext)
        // In the two-argument form the handler is a suspending lambda whose result is the amount,
        // so no callback is involved.
        val (transaction, failure) = LoyaltyTransaction.callCatching(client, amount, scheme) { request: Request, token: LoyaltyToken ->
            log("Coroutine context in 'LoyaltyTransactionOnAmountSuspend': %s", coroutineContext)
            val transaction = request.action() as LoyaltyTransaction
            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
            // The last expression is the handler's result: half of the transaction amount.
            transaction.amount / 2
        }

        if (failure != null) {
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        }

        return transaction
    }

    /** Processes a loyalty transaction. Fail exceptionally. */
    suspend fun loyaltyTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        return try {
            // Initiate loyalty transaction, paying half of the amount.
            val transaction = LoyaltyTransaction.call(client.transactionManager, amount, scheme) { request: Request, token: LoyaltyToken, callback: Action.Callback ->
                val transaction = request.action() as LoyaltyTransaction
                logIncomingToken(log, request, token)
                // The callback must be given the request along with the amount so the answer is
                // tied to that request.
                callback(request, transaction.amount / 2)
            }
            // Reached only when call returned normally; a failure would already have jumped to the
            // catch block.
            log("Processed loyalty payment: %s -> %s: %s", transaction.state, transaction.store, transaction)
            transaction

        } catch (error: FailureException) {
            log(error, "Could not process loyalty payment: %s", error.failure.requestId)
            null
        }
    }

    /** Suspending loyalty transaction. */
    suspend fun loyaltyTransactionSuspendSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        log("Coroutine context before 'LoyaltyTransaction.callCatching': %s", coroutineContext)
        return try {
            // Same return-value handler as the outcome variant, but failures surface as
            // FailureException instead of a failure object.
            val transaction = LoyaltyTransaction.call(client.transactionManager, amount, scheme) { request: Request, token: LoyaltyToken ->
                log("Coroutine context in 'LoyaltyTransactionOnAmountSuspend': %s", coroutineContext)
                val transaction = request.action() as LoyaltyTransaction
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                // The returned half amount becomes the loyalty amount for this request.
                transaction.amount / 2
            }
            log("Processed loyalty payment: %s -> %s: %s", transaction.state, transaction.store, transaction)
            transaction

        } catch (error: FailureException) {
            log(error, "Could not process loyalty payment: %s", error.failure.requestId)
            null
        }
    }


    /** Processes a loyalty transaction. Never fails as it return an optional [Outcome]. */
    suspend fun loyaltyTransactionWithApplicationIdsAndCardSelectionSample(client: Client, amount: Amount, scheme: Scheme? = null, applicationIds: Collection<Aid>? = null): Transaction? {
        val log = client.log
        // The options lambda gets a nullable TransactionRequestOptions; nothing is changed unless
        // both the options and their list of available application ids are non-null.
        val (transaction, failure) = LoyaltyTransaction.callCatching(client, amount, scheme, options = { _, _, transactionOptions: TransactionRequestOptions? ->
            if (transactionOptions != null) {
                val available = transactionOptions.applicationIds
                // Uses the caller's ids when non-empty; otherwise shuffles the available ids and
                // keeps the first size/2, e.g. 5 available gives 2 random ids and 1 available
                // gives an empty list. shuffled returns a new list, so the log can compare the
                // choice with the available ids.
                if (available != null) {
                    // Use the given application ids, or else randomly select half of the available ones.
                    transactionOptions.applicationIds = if (applicationIds.isNullOrEmpty()) available.shuffled().subList(0, available.size / 2) else applicationIds
                    // Card selection is switched on together with the restricted id list.
                    transactionOptions.cardSelection = true
                    log("Using application ids for card selection mode upfront: %s -> %s", transactionOptions.applicationIds, available)
                }
            }
        }) { request: Request, token: LoyaltyToken ->
            val options = request.options() as TransactionRequestOptions
            // Reading the options back from the request shows the ids chosen in the options step
            // next to the aid of the token that actually arrived.
            log("Incoming loyalty token for specific application id: %s -> %s: %s", token.aid, options.applicationIds, request)
            // Unlike the other loyalty samples, the full requested amount is answered, not half.
            amount // The requested amount.
        }

        if (failure != null) {
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        }

        return transaction
    }

    /** Processes a payment transaction providing the amount later in the process. Fails exceptionally. */
    suspend fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // Passing null as the amount defers it; the logged transaction.amount shows the amount the
        // transaction ended up with.
        return try {
            // Initiate payment transaction without an amount.
            val transaction = PaymentTransaction.call(client.transactionManager, null, scheme)
            log("Processed payment: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.amount, transaction)
            transaction

        } catch (error: FailureException) {
            log(error, "Could not process payment: %s", error.failure.requestId)
            null
        }
    }

    /** Processes a payment transaction providing the amount up-front. Never fails as it return an optional [Outcome]. */
    suspend fun paymentTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // The amount is given up front, so no amount handler is passed.
        val (transaction, failure) = PaymentTransaction.callCatching(client, amount, scheme)

        if (failure != null) {
            log(failure.error, "Could not process payment: %s", failure.requestId)
        }

        return transaction
    }

    /** Processes a payment transaction providing the amount up-front. Fails exceptionally. */
    suspend fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        return try {
            // Initiate payment transaction.
            val transaction = PaymentTransaction.call(client.transactionManager, amount, scheme)

            // Distinguishes what was requested from what was used: no scheme requested but one
            // present is reported as a default, and none present as no default.
            if (scheme == null) {
                if (transaction.scheme != null) {
                    log("Processed payment with default scheme: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
                } else {
                    log("Processed payment with no scheme (no default): %s -> %s: %s", transaction.state, transaction.store, transaction)
                }
            } else if (scheme == Scheme.NO_SCHEME) {
                // Requesting NO_SCHEME and still getting a scheme is logged as the default
                // overriding that request.
                if (transaction.scheme != null) {
                    log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
                } else {
                    log("Processed payment with no scheme: %s -> %s: %s", transaction.state, transaction.store, transaction)
                }
            } else {
                // Any explicit scheme other than NO_SCHEME is logged with the transaction's
                // scheme.
                log("Processed payment with specified scheme: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
            }

            transaction

        } catch (error: FailureException) {
            log(error, "Could not process payment: %s", error.failure.requestId)
            null
        }
    }

    /** Processes a payment transaction providing the amount up-front and localised receipt. Never fails as it return an optional [Outcome]. */
    suspend fun paymentTransactionWithReceiptOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // Safe-call assignments mean a null options object leaves the request unchanged, so no
        // local tier or US locale is applied.
        val (transaction, failure) = PaymentTransaction.callCatching(client, amount, scheme) { _, _, transactionOptions: TransactionRequestOptions? ->

            // Force local receipt.
            transactionOptions?.receipt = Tier.LOCAL

            // Localize the receipt for US English.
            transactionOptions?.cardHolderLocale = Locale.US
        }

        if (failure != null) {
            log(failure.error, "Could not process payment: %s", failure.requestId)
            // Early return skips receipt handling, which only makes sense for a processed
            // transaction.
            return transaction
        }

        log("Processed payment with localised receipt: %s -> %s: %s", transaction?.state, transaction?.store, transaction)
        // The receipt is nullable, so both the locale log and the formatted text fall back to the
        // literal "no receipt".
        val receipt = transaction?.receipt
        log("Receipt locale: %s", receipt?.locale ?: "no receipt")

        // Format receipt as simple text.
        log(receipt?.formatReceipt() ?: "no receipt")

        return transaction
    }

    /** Processes a payment transaction providing the amount up-front and localised receipt. Fails exceptionally. */
    suspend fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        return try {

            // Initiate payment transaction.
            val transaction = PaymentTransaction.call(client.transactionManager, amount, scheme) { _, _, transactionOptions: TransactionRequestOptions? ->

                // Force local receipt.
                transactionOptions?.receipt = Tier.LOCAL

                // Localize the receipt for US English.
                transactionOptions?.cardHolderLocale = Locale.US
            }

            // Got a localised receipt.
            log("Processed payment with localised receipt: %s -> %s: %s", transaction.state, transaction.store, transaction)
            // Even with local receipts requested the receipt may be null, so the same fallbacks
            // are kept.
            val receipt = transaction.receipt
            log("Receipt locale: %s", receipt?.locale ?: "no receipt")

            // Format receipt as simple text.
            log(receipt?.formatReceipt() ?: "no receipt")

            transaction

        } catch (error: FailureException) {
            log(error, "Could not process payment: %s", error.failure.requestId)
            null
        }
    }

    /** Process the first, if it exists, pending transaction. Never fails as it return an optional [Outcome]. */
    suspend fun processPendingTransactionOutcomeSample(client: Client, requestId: String? = null, receipt: Tier? = null): Transaction? {
        val log = client.log
        // A null requestId targets the first pending transaction; the receipt tier is passed
        // straight through.
        val (transaction, failure) = ProcessPendingTransaction.callCatching(client, requestId, receipt)

        if (failure != null) {
            log(failure.error, "Could not process pending transaction: %s -> %s", failure.requestId, requestId)
            return transaction
        }

        // The when on a nullable type sends a null transaction, a null type and any type other
        // than purchase or refund to the else branch, all logged as no pending transaction.
        when (transaction?.type) {

            TransactionTypes.PURCHASE   -> log("Pending payment transaction processed: %s -> %s", transaction?.requestId, transaction)
            TransactionTypes.REFUND     -> log("Pending refund transaction processed: %s -> %s", transaction?.requestId, transaction)

            else                        -> log("No pending transaction available: %s", requestId ?: "first")
        }

        // The transaction is returned even when it was logged as unavailable.
        return transaction
    }

    /** Process the first, if it exists, pending transaction. Fail exceptionally. */
    suspend fun processPendingTransactionSample(client: Client, requestId: String? = null, receipt: Tier? = null): Transaction? {
        val log = client.log
        // Same handling as the outcome variant, except failures arrive as FailureException from
        // call.
        return try {

            // Process pending (first) transaction.
            val transaction = ProcessPendingTransaction.call(client.transactionManager, requestId, receipt)

            // Null, or a type other than purchase or refund, ends in the "no pending" branch, with
            // "first" logged when no request id was given.
            when (transaction?.type) {

                TransactionTypes.PURCHASE   -> log("Pending payment transaction processed: %s -> %s", transaction?.requestId, transaction)
                TransactionTypes.REFUND     -> log("Pending refund transaction processed: %s -> %s", transaction?.requestId, transaction)

                else                        -> log("No pending transaction available: %s", requestId ?: "first")
            }

            transaction

        } catch (error: FailureException) {
            log(error, "Could not process pending transaction: %s -> %s", error.failure.requestId, requestId)
            // Null is returned both on failure here and possibly for an absent pending
            // transaction, so callers cannot tell them apart by the result alone.
            null
        }
    }

    /** Process a refund transaction providing the amount later in the process. Fails exceptionally. */
    suspend fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // Refund started with a null amount, mirroring the late-amount payment sample; the log
        // shows the amount the refund ended with.
        return try {
            // Initiate refund transaction without an amount.
            val transaction = RefundTransaction.call(client.transactionManager, null, scheme)
            log("Processed refund: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.amount, transaction)
            transaction

        } catch (error: FailureException) {
            log(error, "Could not process refund: %s", error.failure.requestId)
            null
        }
    }

    /** Process a refund transaction providing the amount up-front. Never fails as it return an optional [Outcome]. */
    suspend fun refundTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // Refund outcome variant: the amount is fixed up front and failures are returned, not
        // thrown.
        val (transaction, failure) = RefundTransaction.callCatching(client, amount, scheme)

        if (failure != null) {
            log(failure.error, "Could not process payment: %s", failure.requestId)
        }

        // The transaction is returned whether or not a failure was logged.
        return transaction
    }

    /** Process a refund transaction providing the amount up-front. Fails exceptionally. */
    suspend fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        // Any FailureException from the refund call is logged and turned into a null result.
        return try {
            // Process refund transaction.
            val transaction = RefundTransaction.call(client.transactionManager, amount, scheme)
            log("Processed refund: %s -> %s: %s", transaction.state, transaction.store, transaction)
            transaction

        } catch (error: FailureException) {
            log(error, "Could not process refund: %s", error.failure.requestId)
            null
        }
    }

}
