/*
 * Shows how to start asynchronous transaction-manager queries for batches, a single transaction, a
 * transaction with its receipt, a receipt alone and filtered transaction lists, and how to report
 * each outcome. Each public function reads the client's logger, starts the matching call on the
 * client's transaction manager and returns that call's Boolean result. Each call gets a callback
 * that passes the result and failure to a private helper. The helpers check the failure first,
 * then a missing or empty result, then success. A successful batch query chains into a transaction
 * query for the first batch.
 */
package io.renbeza.client.samples

import androidx.annotation.AnyThread
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Tier
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import java.util.Locale

object GetTransactionCallSamples {

    /**
     * Asynchronous call, determine the set of batches.
     */
    @JvmStatic
    @AnyThread
    fun getBatchesSample(client: Client, requestCode: Long? = null): Boolean {
        // The logger is read once here so the callback uses this instance when it runs later.
        val log = client.log
        // Passing the client through to the callback lets the batch helper start the follow-up
        // transaction query.
        return GetBatches.call(client.transactionManager, requestCode) { batches, failure ->
            logBatches(log, client, batches, failure)
        }
    }

    /**
     * Asynchronous call, determine the transaction identified by [requestId].
     */
    @JvmStatic
    @AnyThread
    fun getTransactionSample(client: Client, requestId: String, requestCode: Long? = null): Boolean {
        val log = client.log
        return GetTransaction.call(client.transactionManager, requestId, requestCode = requestCode) { transaction, failure ->
            logTransaction(log, requestId, transaction, failure)
        }
    }

    /**
     * Asynchronous call with nested receipt request, determine the transaction identified by [requestId],
     * with its receipt requested in the given locale.
     */
    @JvmStatic
    @AnyThread
    fun getTransactionWithReceiptSample(client: Client, requestId: String, locale: Locale, requestCode: Long? = null): Boolean {
        val log = client.log
        // Unlike the plain transaction sample, the locale is passed here so the call also requests
        // the receipt in that locale.
        return GetTransaction.call(client.transactionManager, requestId, locale, requestCode) { transaction, failure ->
            logTransactionWithReceipt(log, requestId, locale, transaction, failure)
        }
    }

    /**
     * Asynchronous calls to get the receipt with the [requestId] specified.
     */
    @JvmStatic
    @AnyThread
    fun getReceiptSample(client: Client, requestId: String, locale: Locale? = null, requestCode: Long? = null): Boolean {
        val log = client.log
        // A null locale is passed through unchanged, and the receipt helper then skips its locale
        // comparison.
        return GetReceipt.call(client.transactionManager, requestId, locale, requestCode) { receipt, failure ->
            logReceipt(log, requestId, locale, receipt, failure)
        }
    }

    /**
     * Asynchronous calls to get the transactions with the optional arguments specified.
     */
    @JvmStatic
    @AnyThread
    fun getTransactionsSample(
        client: Client,
        batchNumber: String? = null,
        origin: Tier? = null,
        entity: Entity? = null,
        requestCode: Long? = null
    ): Boolean {
        val log = client.log
        // Every filter may be null; the same values are handed to the helper so the log line names
        // what was asked for.
        return GetTransactions.call(client.transactionManager, batchNumber, origin, entity, requestCode) { transactions, failure ->
            logTransactions(log, batchNumber, entity, origin, transactions, failure)
        }
    }

    /**
     * Because the failure is checked first, it is reported even when a batch list also arrived.
     */
    private fun logBatches(logger: Logger, client: Client, batches: List<Batch>?, failure: Failure?) {
        when {
            failure != null -> logger(failure.asFailureException(), "Could not get batches")
            // An empty list is treated like a null one, so the first-batch lookup below never runs
            // on an empty list.
            batches.isNullOrEmpty() -> logger("No batches")
            else -> {
                // The follow-up query passes only the batch number, so origin, entity and request
                // code use their defaults. The original request code is not carried over.
                logger("Got %d batch(es): %s", batches.size, batches)
                // Follow up by fetching the transactions of the first batch
                getTransactionsSample(client, batches[0].batchNumber)
            }
        }
    }

    private fun logTransactions(logger: Logger, batchNumber: String?, entity: Entity?, origin: Tier?, transactions: List<Transaction>?, failure: Failure?) {
        when {
            // The log shows the entity if given, otherwise the origin: with entity null and origin
            // set, the origin is printed.
            failure != null -> logger(failure.asFailureException(), "Could not get transactions: (%s, %s)", batchNumber, entity ?: origin)
            transactions.isNullOrEmpty() -> logger("No transactions: (%s, %s)", batchNumber, entity ?: origin)
            else -> logger("Got %d transaction(s): (%s, %s) -> %s", transactions.size, batchNumber, entity ?: origin, transactions)
        }
    }

    private fun logTransaction(logger: Logger, requestId: String, transaction: Transaction?, failure: Failure?) {
        when {
            failure != null -> logger(failure.asFailureException(), "Could not get transaction: %s", requestId)
            transaction == null -> logger("No such transaction: %s", requestId)
            else -> logger("Got transaction: %s -> %s", requestId, transaction)
        }
    }

    private fun logTransactionWithReceipt(logger: Logger, requestId: String, requestLocale: Locale, transaction: Transaction?, failure: Failure?) {
        // Computed before the checks, so it is null either when the transaction is null or when
        // the transaction has no receipt.
        val receipt = transaction?.receipt
        when {
            failure != null -> logger(failure.asFailureException(), "Could not get transaction: %s", requestId)
            transaction == null -> logger("No such transaction: %s", requestId)
            // A transaction without a receipt also ends here: receipt?.locale is null, and the
            // locale that was asked for is non-null, so the two differ and null is logged as the
            // locale.
            requestLocale != receipt?.locale -> logger("Got transaction with localised receipt in different locale: %s -> %s -> %s: (%s): %s", requestId, transaction, receipt?.locale, requestLocale, receipt)
            else -> logger("Got transaction with localised receipt: %s -> %s -> %s: %s", requestId, transaction, receipt?.locale, receipt)
        }
    }

    private fun logReceipt(logger: Logger, requestId: String, requestLocale: Locale?, receipt: Receipt?, failure: Failure?) {
        when {
            failure != null -> logger(failure.asFailureException(), "Could not get receipt: %s", requestId)
            receipt == null -> logger("No such receipt: %s", requestId)
            // When no locale was asked for, any receipt locale is accepted and goes to the plain
            // success branch. Only an explicit locale that does not match is logged as different.
            requestLocale != null && requestLocale != receipt.locale -> logger("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, requestLocale, receipt)
            else -> logger("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)
        }
    }

}
