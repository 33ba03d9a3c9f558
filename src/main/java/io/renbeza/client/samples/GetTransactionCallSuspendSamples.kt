package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.chunk
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.isSuccessNull
import io.renbeza.client.toResult
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountOf
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("UNUSED_VARIABLE", "UNUSED_PARAMETER")
object GetTransactionCallSuspendSamples {

    /**
     * Sample how to get batches with coroutines, catching errors as `Failure`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     */
    suspend fun getBatchesOutcomeSample(client: Client) {

        val log = client.log

        // Get batches with a client.

        val (batches, error) = GetBatches.callCatching(client)

        // An error is checked first because a failed call carries no batches. A null or empty list
        // on success is treated as "No batches".
        when {
            // Got error?
            error != null -> {
                // Did fail for some reason.
                log(error.error, "Could not get batches: %s", error.requestId)
            }

            // Got batches?
            !batches.isNullOrEmpty() -> {
                // Got batches.
                log("Got %d batch(es): %s", batches.size, batches)
            }

            else -> {
                // Got no batches, event though the request was successful.
                log("No batches")
            }
        }
    }

    /**
     * Sample how to get batches with coroutines, catching errors as `Throw`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     */
    suspend fun getBatchesSample(client: Client) {

        val log = client.log

        try {

            // Get batches with a client.

            val batches: List<Batch> = GetBatches.call(client.transactionManager)

            // Got batches?
            val batchCount = batches.size
            if (batchCount == 0) {
                // Got no batches.
                log("No batches")
                return
            }

            // Got batches.
            log("Got %d batch(es): %s", batchCount, batches)

            // Only the first batch returned is used to list transactions.
            val batchNumber = batches[0].batchNumber

            getTransactionsSample(client, batchNumber)

        } catch (error: FailureException) {

            // Did fail for some reason.
            log(error, "Could not get batches")
        }
    }

    /**
     * Sample how to get Get end-of-day report(s) from all available batches with coroutines, catching errors as `Throw`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestCode The request code.
     * @param origin Optional origin, if entity is not present. If both are null, then all transactions are considered.
     * @param entity Optional entity, overriding origin. If both origin and entity are null, then all transactions are considered.
     */
    suspend fun getEndOfDaySample(
        client: Client,
        requestCode: Long? = 42L, // Request code
        endOfDayDate: String? = null, // "The date you want to filter batches by, format = 'dd-MM-yyyy', or null for all"
        origin: Tier? = null, // "The origin you want to filter transactions by, or null for all"
        entity: Entity? = null, // The entity you want to filter transactions by, or null for all
        locale: Locale = Locale.getDefault(), // The locale you want to use in the end-of-day report currency formatting details
    ) {
        val log = client.log

        try {

            val dateFormat = SimpleDateFormat("dd-MM-yyyy", locale)

            // Get all batches with a client and print the End-of-Day report for the specific date (if non-null)

            val batches: List<Batch> = GetBatches.call(client.transactionManager, requestCode)
            // The chunk tells whether the returned batch list was cut short. It is null when the
            // list has no chunk information, and then the list size is reported as is.
            val batchesChunk = batches.chunk()

            // Batches are kept only when their formatted date exactly matches endOfDayDate. A null
            // date keeps every batch. The date string must use the same dd-MM-yyyy pattern, or
            // nothing will match.
            val filteredBatches = batches.filter { b ->
                endOfDayDate == null || dateFormat.format(Date(b.date)) == endOfDayDate
            }
            // Groups the kept batches by formatted date, and each date becomes one report section.
            // Insertion order is kept, so sections follow the order of the returned batches.
            val batchListByDate = mutableMapOf<String, MutableList<Batch>>()

            filteredBatches.forEach { batch ->
                val d = dateFormat.format(batch.date)
                batchListByDate.getOrPut(d) { mutableListOf() }.add(batch)
            }

            log("Date:             %s", endOfDayDate ?: "any")
            // A non-null entity overrides origin in the request, so only the value actually used
            // as the filter is logged.
            if (entity != null) {
                log("Entity:           %s", entity)
            } else {
                log("Origin:           %s", origin ?: "any")
            }
            log("Locale:           %s", locale)
            if (batchesChunk != null && batchesChunk.capped) {
                log("All batches:      %d (capped!)", batches.size)
            } else {
                log("All batches:      %d", batches.size)
            }
            // This reports the number of filtered batches, not the number of distinct dates,
            // because it counts the filtered list rather than the keys of the grouping map.
            log("Filtered batches: %d", filteredBatches.size)

            for ((date, batchList) in batchListByDate) {

                log("End-of-day report date: %s", date)
                log("----------------------------------")

                batchList.forEach { batch ->

                    // Get all transactions from the batch (the list may be capped if there are too many transactions in the batch)

                    val transactions: List<Transaction> = GetTransactions.call(
                        client.transactionManager,
                        batch.batchNumber,
                        origin,
                        entity,
                        requestCode
                    )
                    // When the transaction list is capped, chunk.end is logged as the count
                    // instead of the list size.
                    val transactionChunk = transactions.chunk()

                    // Only completed transactions go into the scheme totals and STAN range; every
                    // other state is left out.
                    val completedTransactions = transactions.filter {
                        it.state == TransactionStates.COMPLETED
                    }
                    val completedTransactionsCount = completedTransactions.size

                    // All running totals start from zero in the batch currency, so the first
                    // addition combines amounts of the same currency.
                    val zeroAmount = amountOf(0, batch.currency) // Zero amount in the batch currency
                    log("* Currency:               %s", batch.currency)
                    log("- Batch number:           %s", batch.batchNumber)
                    log("- Batch type:             %s", batch.batchType)
                    if (transactionChunk != null && transactionChunk.capped) {
                        log("- All transactions:       %d (capped!)", transactionChunk.end)
                    } else {
                        log("- All transactions:       %d", transactionChunk?.end ?: transactions.size)
                    }
                    log("- Completed transactions: %d", completedTransactionsCount)
                    // Processor / scheme report
                    val totals = hashMapOf<PaymentProcessor, Int>()
                    // Sales / tips / surcharges / refunds

                    var sales = Pair<Amount, Int>(zeroAmount, 0)
                    var tips = Pair<Amount, Int>(zeroAmount, 0)
                    var surcharges = Pair<Amount, Int>(zeroAmount, 0)
                    var refunds = Pair<Amount, Int>(zeroAmount, 0)
                    var unknowns = Pair<Amount, Int>(zeroAmount, 0)

                    // Calculate a summary per scheme
                    if (completedTransactionsCount > 0) {

                        // completedTransactions is read as newest first, so last() gives the
                        // lowest audit number and first() the highest; if the returned order
                        // changes, these two labels swap.
                        log("- Min STAN:               %s", completedTransactions.last().auditNumber)
                        log("- Max STAN:               %s", completedTransactions.first().auditNumber)

                        val salesScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val refundsScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val tipsScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val surchargesScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val unknownsScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val schemesDistinct = mutableSetOf<String>()
                        val processorsScheme = hashMapOf<String, MutableMap<PaymentProcessor, Int>>()

                        completedTransactions.forEach { transaction ->

                            val sale = transaction.amount
                            val tip = transaction.tip?.amount
                            // The surcharge is turned into an amount in the sale's currency, so it
                            // can be summed with other amounts of that currency.
                            val surcharge = transaction.surcharge?.let { amountOf(it, sale.currency) }
                            val scheme = transaction.aid.scheme

                            schemesDistinct.add(scheme)

                            val processor = transaction.processor
                            // Counts transactions per processor within each scheme. An existing
                            // inner map is updated in place and reassigned; a new scheme starts
                            // with this processor at 1.
                            processorsScheme[scheme] = processorsScheme[scheme]?.also {
                                it[processor] = (it[processor] ?: 0) + 1
                            } ?: mutableMapOf(processor to 1)

                            when (transaction.type) {

                                TransactionTypes.PURCHASE -> {
                                    // Each per-scheme entry pairs a running amount with a count.
                                    // The first transaction seeds the entry as (amount, 1); later
                                    // ones add to both parts.
                                    salesScheme[scheme] = (salesScheme[scheme]?.let { (s, n) -> s + sale to n + 1 } ?: (sale to 1))
                                    if (tip != null) {
                                        tipsScheme[scheme] = (tipsScheme[scheme]?.let { (s, n) -> s + tip to n + 1 } ?: (tip to 1))
                                    }
                                    if (surcharge != null) {
                                        surchargesScheme[scheme] = (surchargesScheme[scheme]?.let { (s, n) -> s + surcharge to n + 1 } ?: (surcharge to 1))
                                    }
                                }

                                TransactionTypes.REFUND -> {
                                    // Refunds are kept as negative amounts: the first refund is
                                    // stored as its negation and later ones are subtracted. For
                                    // example, refunds of 5.00 and 3.00 give -8.00 with count 2,
                                    // so adding them to sales yields the net total.
                                    refundsScheme[scheme] = (refundsScheme[scheme]?.let { (s, n) -> s - sale to n + 1 } ?: (sale.negated() to 1))
                                }

                                else -> {
                                    unknownsScheme[scheme] = (unknownsScheme[scheme]?.let { (s, n) -> s + sale to n + 1 } ?: (sale to 1))
                                }
                            }
                        }

                        // Totals are built scheme by scheme from the per-scheme maps. A scheme
                        // with no entry in a map counts as zero with count 0.
                        for (scheme in schemesDistinct) {

                            log("- Scheme:                 %s", scheme)

                            val pr = processorsScheme[scheme] ?: mutableMapOf()
                            val s = salesScheme[scheme] ?: (zeroAmount to 0)
                            val t = tipsScheme[scheme] ?: (zeroAmount to 0)
                            val surcharge = surchargesScheme[scheme] ?: (zeroAmount to 0)
                            val r = refundsScheme[scheme] ?: (zeroAmount to 0)
                            val x = unknownsScheme[scheme] ?: (zeroAmount to 0)
                            sales = (sales.first + s.first) to (sales.second + s.second)
                            tips = (tips.first + t.first) to (tips.second + t.second)
                            surcharges = (surcharges.first + surcharge.first) to (surcharges.second + surcharge.second)
                            refunds = (refunds.first + r.first) to (refunds.second + r.second)

                            // Per-scheme processor counts are also added into the batch-wide
                            // totals, so the processor totals cover every completed transaction in
                            // the batch.
                            for ((pro, count) in pr) {
                                totals[pro] = (totals[pro] ?: 0) + count
                                log("  Processor:              %s = %d", pro, count)
                            }
                            log("  Purchases:              %d = %s", s.second, s.first.forDisplay(locale))
                            log("  Tips:                   %d = %s", t.second, t.first.forDisplay(locale))
                            log("  Surcharges:             %d = %s", surcharge.second, surcharge.first.forDisplay(locale))
                            log("  Refunds:                %d = %s", r.second, r.first.forDisplay(locale))
                            // Unknown totals are printed and added to the batch sum only when
                            // their minor amount is positive, so a scheme whose unknown sales net
                            // to zero or below is left out of both.
                            if (x.first.minor > 0) {
                                log("  Unknowns:               %d = %s", x.second, x.first.forDisplay(locale))
                                unknowns = (unknowns.first + x.first) to (unknowns.second + x.second)
                            }
                        }
                    }

                    for ((pro, count) in totals) {
                        log("= Total processor:        %s = %d", pro, count)
                    }
                    log("= Total purchase:         %d = %s", sales.second, sales.first.forDisplay(locale))
                    log("= Total tips:             %d = %s", tips.second, tips.first.forDisplay(locale))
                    log("= Total surcharges:       %d = %s", surcharges.second, surcharges.first.forDisplay(locale))
                    log("= Total refund:           %d = %s", refunds.second, refunds.first.forDisplay(locale))
                    // Net total is sales plus the already negative refunds. Tips, surcharges and
                    // unknowns are not included, so this can differ from the batch total printed
                    // on the next line.
                    log("= Total:                  %s", (sales.first + refunds.first).forDisplay(locale))
                    log("= Batch total:            %s", batch.amount.forDisplay(locale))
                    log("= Batch tips:             %s", batch.tips?.let { it.forDisplay(locale) } ?: "none")
                    log("= Batch surcharges:       %s", batch.surcharges?.let { it.forDisplay(locale) } ?: "none")
                    if (unknowns.first.minor > 0) {
                        log("= Total unknown:          %d = %s", unknowns.second, unknowns.first.forDisplay(locale))
                    }
                }
            }

        } catch (error: FailureException) {

            // Did fail for some reason
            log(error, "Could not generate End-of-Day report(s)")
        }
    }

    /**
     * Sample how to get localised receipt with reason for failed or aborted transaction using coroutines, catching errors as `Failure`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestId The request ID.
     * @param locale Optional locale.
     */
    suspend fun getReceiptOutcomeSample(client: Client, requestId: String, locale: Locale? = null) {

        val log = client.log

        // Get localised receipt with a client.
        //
        // Returns an `Outcome` with either a `Receipt` result or a `Failure`.

        val (receipt, error) = GetReceipt.callCatching(client, requestId, locale)

        when {

            // Got error?
            error != null -> {
                // Did fail for some reason.
                log(error.error, "Could not get receipt: %s", requestId)
            }

            // Got no receipt?
            receipt == null -> {
                log("No such receipt: %s", requestId)
            }

            // Got receipt in different locale then requested (if any)?
            locale != null && locale != receipt.locale -> {
                log("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, locale, receipt)
            }

            else -> {
                log("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)
            }
        }
    }

    /**
     * Sample how to get localised receipt with reason for failed or aborted transaction using coroutines, catching errors as `Throw`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestId The request ID.
     * @param locale Optional locale.
     */
    suspend fun getReceiptSample(client: Client, requestId: String, locale: Locale? = null) {

        val log = client.log

        // Get localised receipt with a client and print the receipt text content to the console log
        try {

            // If failed, `call` throws a `FailureException`.

            val receipt: Receipt? = GetReceipt.call(client.transactionManager, requestId, locale)

            if (receipt == null) {

                // Got no receipt
                log("No such receipt: %s", requestId)

            } else if (locale != null && locale != receipt.locale) {

                // Got receipt in different locale then requested (if any)
                log("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, locale, receipt)

            } else {

                log("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)
            }

        } catch (error: FailureException) {

            // Did fail for some reason
            log(error, "Could not get receipt: %s", requestId)
        }
    }

    /**
     * Sample how to get transaction with state using coroutines, catching errors as `Failure`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestId The request ID.
     */
    suspend fun getTransactionOutcomeSample(client: Client, requestId: String): Transaction? {

        val log = client.log

        // Get transaction with a client.
        //
        // Returns an `Outcome` with either a `Transaction` result or a `Failure`.

        val (transaction, error) = GetTransaction.callCatching(client, requestId)

        // A null transaction covers both an unknown request ID and a failure; error is null in the
        // first case, so the log call receives no error then.
        if (transaction == null) {

            // The getter method does not return `null` unless the transaction is unknown.
            log(error?.error, "No such transaction: %s", requestId)

        } else {

            // Got transaction.
            log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)
        }

        return transaction
    }

    /**
     * Sample how to get transaction with state using coroutines, catching errors as `Failure`.
     *
     * _The Result way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestId The request ID.
     */
    suspend fun getTransactionResultSample(client: Client, requestId: String): Transaction? {

        val log = client.log

        // Get transaction with a client.
        //
        // Returns an `Outcome` with either a `Transaction` result or a `Failure`.

        val result = GetTransaction
            .callCatching(client, requestId)
            .toResult()

        val transaction = result.getOrNull()

        if (transaction == null) {

            val exception = result.exceptionOrNull()

            // The getter method does not return `null` unless the transaction is unknown.
            log(
                if (result.isSuccessNull) null else exception,
                "No such transaction: %s",
                requestId
            )

        } else {

            // Got transaction.
            log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)
        }

        return transaction
    }

    /**
     * Sample how to get transaction with state using coroutines, catching errors as `Throw`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestId The request ID.
     */
    suspend fun getTransactionSample(client: Client, requestId: String): Transaction? {

        val log = client.log

        try {

            // Get transaction with a client

            val transaction = GetTransaction.call(client.transactionManager, requestId)

            if (transaction == null) {

                // The getter method does not return `null` unless the transaction is unknown.
                log("No such transaction: %s", requestId)
                // Here transaction is always null, so this returns null just like the failure
                // path.
                return transaction
            }

            // Got transaction.
            log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)
            return transaction

        } catch (error: FailureException) {

            // Did fail for some reason.
            log(error, "Could not get transaction: %s", requestId)

            return null
        }
    }

    /**
     * Sample how to get transaction with localised receipt and reason for failed or aborted transaction using coroutines, catching errors as `Throw`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param requestId The request ID.
     * @param locale Locale.
     */
    suspend fun getTransactionWithReceiptSample(client: Client, requestId: String, locale: Locale) {

        val log = client.log

        try {

            // Get transaction with a client

            val transaction = GetTransaction.call(client.transactionManager, requestId, locale)

            if (transaction == null) {

                // The getter method does not return `null` unless the transaction is unknown.
                log("No such transaction: %s", requestId)
                return
            }

            // Got transaction.
            log("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)

        } catch (error: FailureException) {

            // Did fail for some reason.
            log(error, "Could not get transaction: %s", requestId)
        }
    }

    /**
     * Sample how to get all transactions in batch from all sources with coroutines, catching errors as `Failure`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param batchNumber The batch number.
     * @param origin Optional origin, if entity is not present. If both are null, then all transactions are considered.
     * @param entity Optional entity, overriding origin. If both origin and entity are null, then all transactions are considered.
     */
    suspend fun getTransactionsOutcomeSample(
        client: Client,
        batchNumber: String? = null, // Optional batch number
        origin: Tier? = null, // Optional origin, or null for any
        entity: Entity? = null, // Optional entity, or null for any
    ) {

        val log = client.log

        // Get transactions from a batch with a client.
        //
        // Returns an `Outcome` with either a `Transaction` list result or a `Failure`.

        val (transactions, error) = GetTransactions.callCatching(client, batchNumber, origin, entity)

        when {
            error != null -> {
                // Did fail for some reason.
                log(error.error, "Could not get transactions: %s", error.requestId)
            }

            // Both null and empty lists count as "no transactions" once the call has succeeded.
            transactions.isNullOrEmpty() -> {
                // Got zero transactions, event though the request was successful.
                log("No transactions")
            }

            else -> {
                // Got transactions.
                log("Got %d transaction(s): %s -> %s", transactions.size, entity ?: origin, transactions)
            }
        }
    }

    /**
     * Sample how to get all transactions in batch from all sources with coroutines, catching errors as `Throw`.
     *
     * _The Kotlin way_
     *
     * ### Arguments
     *
     * @param client The `Client`.
     * @param batchNumber The batch number.
     * @param origin Optional origin, if entity is not present. If both are null, then all transactions are considered.
     * @param entity Optional entity, overriding origin. If both origin and entity are null, then all transactions are considered.
     */
    suspend fun getTransactionsSample(
        client: Client,
        batchNumber: String? = null, // Optional batch number
        origin: Tier? = null, // Optional origin, or null for any
        entity: Entity? = null, // Optional entity, or null for any
    ) {

        val log = client.log

        try {

            // Get transactions from a batch with a client and print the transaction log to the console log

            val transactions: List<Transaction> = GetTransactions.call(client.transactionManager, batchNumber, origin, entity)

            val transactionCount = transactions.size
            if (transactionCount == 0) {

                // Got no transactions
                log("No transactions: %s", entity ?: origin)

            } else {

                // Got transactions
                log("Got %d transaction(s): %s -> %s", transactionCount, entity ?: origin, transactions)
            }

        } catch (error: FailureException) {

            // Did fail for some reason
            log(error, "Could not get transactions: %s", entity ?: origin)
        }
    }

}
