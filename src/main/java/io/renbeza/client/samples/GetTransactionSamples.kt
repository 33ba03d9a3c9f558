/*
 * Shows how to read payment records through a client's transaction manager: single transactions,
 * receipts, batch lists, transaction lists, an end-of-day report and new transactions since a
 * known one. Each sample builds a callback object that implements a request interface
 * (GetTransaction, GetReceipt, GetBatches or GetTransactions) and passes it to the transaction
 * manager. A setup lambda then adjusts the request's options and calls process(). Results and
 * failures come back to that callback's onSuccess or onFailure, which only log through client.log.
 * The list samples gather chunked results through ChunkedUtil.processChunks with a per-item
 * function that returns a Boolean. The end-of-day sample chains one transactions request per
 * batch, each started from the previous batch's onSuccess.
 */
package io.renbeza.client.samples

import android.content.Context
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.ChunkedUtil
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlin.math.abs

object GetTransactionSamples {
    
    /**
     * Looks up one transaction by requestId and asks for its receipt from Tier.REMOTE. The Boolean
     * result is returned unchanged from requestFor.
     */
    @JvmStatic
    fun getTransactionSample(
        client: Client,
        requestId: String
    ): Boolean {
        // Captured by the callback below, so the success path, the failure path and the setup
        // lambda all log through this client's logger.
        val log = client.log
        
        // Handled event object
        val onEvent = object : GetTransaction {
            
            // A null result still arrives as a success and means nothing matched the id. Errors
            // arrive in onFailure instead.
            override fun onSuccess(request: Request, result: Transaction?) {
                if (result != null) {
                    // Both the acquirer and its processor may be null, and either case logs
                    // "unknown".
                    val processor = result.acquirer?.processor ?: "unknown"
                    log("Got transaction processed by %s processor: %s -> %s", processor, request, result)
                } else {
                    log("No such transaction: %s", request)
                }
            }
            
            // A null request means no request id could be obtained, so the failure happened before
            // any lookup ran.
            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // The request is put into the template by Kotlin string interpolation, so each
                // template keeps a single %s for the failure argument. The second template avoids
                // printing a null request.
                val format = if (request != null) "Could not get transaction: $request -> %s" else "Could not get request id for get transaction: %s"
                // The first argument is built from the failure and the request, which may be null.
                // The format and failure follow as the message parts.
                log(failure.asFailureException(request), format, failure)
            }
            
            // The id of the transaction to fetch, taken from the method parameter.
            override val requestId = requestId
            
        }
        
        // Call get transaction
        return client.transactionManager.requestFor(onEvent) { request ->
            log("Got request id for get transaction: %s -> %s", request.id, onEvent)
            (request.options() as TransactionRequestOptions).receipt = Tier.REMOTE
            // Options must be set before process(), or the request runs with its previous receipt
            // tier. The cast assumes transaction requests carry TransactionRequestOptions; any
            // other options type throws a ClassCastException.
            request.process()
        }
        
    }
    
    /**
     * Same lookup as getTransactionSample, but builds the receipt locally in an optional
     * cardholder locale. It logs the receipt in the default layout and in a custom one.
     */
    @JvmStatic
    fun getTransactionWithReceiptSample(
        client: Client,
        requestId: String,
        locale: Locale? = null
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val onEvent = object : GetTransaction {
            
            override fun onSuccess(request: Request, result: Transaction?) {
                if (result != null) {
                    // Read without a null check, so the receipt is always present on a returned
                    // transaction.
                    val receipt = result.receipt
                    
                    // The first branch runs only when a locale was requested and the receipt came
                    // back in another one. For example, requesting Locale.FRANCE and receiving
                    // Locale.UK takes it. With locale null the second branch always runs.
                    if (locale != null && locale != receipt.locale) {
                        log("Got transaction with localised receipt in different locale: %s -> %s -> %s (%s): %s", request, result, receipt.locale, locale, receipt)
                    } else {
                        log("Got transaction with localised receipt: %s -> %s -> %s: %s", request, result, receipt.locale, receipt)
                    }
                    
                    // Standard formatting of the receipt
                    val processor = result.acquirer?.processor ?: "unknown"
                    // format() with no arguments gives the standard layout, logged next to the
                    // template id it came from.
                    log("Standard receipt format for %s processor: %s -> %s", processor, receipt.templateId, receipt.format())
                    
                    // Formatting with a width of 32 and '*' as padding
                    log("Other receipt format: %s", receipt.format(32, false, '*'))
                    
                } else {
                    // Reached when the lookup succeeded but no transaction has this id.
                    log("No such transaction: %s", request)
                }
            }
            
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val format = if (request != null) "Could not get transaction: $request -> %s" else "Could not get request id for get transaction: %s"
                log(failure.asFailureException(request), format, failure)
            }
            
            override val requestId = requestId
            
        }
        
        // Call get transaction
        return client.transactionManager.requestFor(onEvent) { request ->
            log("Got request id for get transaction with receipt: %s -> %s", request.id, onEvent)
            // The receipt tier and the locale are both set on the same options object before
            // process().
            val options = request.options() as TransactionRequestOptions
            
            // Tier.LOCAL here against Tier.REMOTE in getTransactionSample. Together with the
            // locale, this is the only difference between the two requests.
            options.receipt = Tier.LOCAL
            // Assigned even when null, which clears any cardholder locale the options already
            // held.
            options.cardHolderLocale = locale
            
            request.process()
            
        }
        
    }
    
    /**
     * Fetches only the receipt for requestId, in an optional cardholder locale, without the
     * surrounding transaction.
     */
    @JvmStatic
    fun getReceiptSample(
        client: Client,
        requestId: String,
        locale: Locale? = null
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val onEvent = object : GetReceipt {
            
            override fun onSuccess(request: Request, result: Receipt?) {
                if (result != null) {
                    
                    // Same locale check as for the transaction receipt. It flags a mismatch only
                    // when a locale was requested.
                    if (locale != null && locale != result.locale) {
                        log("Got localised receipt in different locale: %s -> %s (%s): %s", request, result.locale, locale, result)
                    } else {
                        log("Got localised receipt: %s -> %s: %s", request, result.locale, result)
                    }
                    
                } else {
                    // A null receipt with no failure means there is no receipt for this id.
                    log("No such receipt: %s", request)
                }
            }
            
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val format = if (request != null) "Could not get receipt: $request -> %s" else "Could not get request id for get receipt: %s"
                log(failure.asFailureException(request), format, failure)
            }
            
            override val requestId = requestId
            
        }
        
        // Call get receipt
        return client.transactionManager.requestFor(onEvent) { request ->
            log("Got request id for get receipt: %s -> %s", request.id, onEvent)
            val options = request.options() as TransactionRequestOptions
            
            // Read before the overwrite below. It is used only for the log line when locale is
            // null.
            val previousLocale = options.cardHolderLocale
            // Set unconditionally, so a null locale clears the option as well.
            options.cardHolderLocale = locale
            log("Requesting receipt locale: %s", locale ?: previousLocale)
            request.process()
            
        }
        
    }
    
    /**
     * Lists batches, optionally tagged with requestCode. On a non-empty result it starts a
     * separate getTransactionsSample for the first batch in the list.
     */
    @JvmStatic
    fun getBatchesSample(
        client: Client,
        requestCode: Long? = null
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val onEvent = object : GetBatches {
            
            // An empty list is a normal success, so "no batches" is logged here and never reported
            // as a failure.
            override fun onSuccess(request: Request, result: List<Batch>) {
                val size = result.size
                if (size == 0) {
                    log("No batches: %s", request)
                    
                } else {
                    // Only result[0] is followed up, which is safe because size > 0 was just
                    // checked. Its transactions come through a new, independent request.
                    log("Got %d batch(es): %s -> %s", size, result, request)
                    
                    // Get the transactions of the first batch
                    getTransactionsSample(client, result[0].batchNumber)
                }
            }
            
            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // Same two templates as the other samples. The interpolated request leaves one %s
                // for the failure.
                val format = if (request != null) "Could not get batches: $request -> %s" else "Could not get request id for get batches: %s"
                log(failure.asFailureException(request), format, failure)
            }
            
        }
        
        // Call get batches
        return client.transactionManager.requestFor(onEvent, requestCode) { request ->
            log("Got request id for get batches: (%s, %s) -> %s", request.id, requestCode ?: "no code", onEvent)
            // The setup lambda only logs and processes. A null requestCode shows as "no code" in
            // the log line above.
            request.process()
        }
        
    }
    
    /**
     * Builds an end-of-day report. EndOfDay fetches batches, keeps those whose dd-MM-yyyy date
     * equals date (all of them when date is null) and sorts them newest first. A chain of
     * TransactionBatch requests then reports one batch at a time. Unlike the other samples it
     * returns nothing, so callers do not learn whether the first request was accepted.
     */
    @JvmStatic
    fun getEndOfDaySample(
        client: Client,
        requestCode: Long? = 42L,
        date: String? = null,
        origin: Tier? = null,
        entity: Entity? = null,
        locale: Locale = Locale.getDefault()
    ) {
        // The logger and the date format declared below are shared by every EndOfDay and
        // TransactionBatch instance this call creates.
        val log = client.log
        
        // Date format used for filtering and reporting batches by date.
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", locale)
        
        // Reports on the completed transactions of one batch, then continues with the next pending batch.
        class TransactionBatch(
            private val reportDate: String?,
            private val batch: Batch,
            private val pendingBatches: LinkedList<Batch>
        ) : GetTransactions, RequestHandler {
            
            // Kept on the instance rather than inside onSuccess, so transactions added through
            // processChunks stay between calls for the same batch.
            private val transactions = ArrayList<Transaction>()
            
            // Limits the GetTransactions request to this batch's transactions.
            override val batchNumber: String = batch.batchNumber
            
            // Origin and entity come from the method parameters, so every batch in the chain is
            // requested with the same filters.
            override val origin: Tier? = origin
            
            // Null means no entity filter. EndOfDay logs the entity in place of the origin when
            // one is set.
            override val entity: Entity? = entity
            
            // Add completed transactions.
            private fun addCompletedTransaction(
                transaction: Transaction,
                last: Boolean,
                chunk: ChunkedList.Chunk?
            ): Boolean {
                // Any state other than COMPLETED is dropped, so every count and total below covers
                // completed transactions only. It returns true for every item, so skipping one
                // never ends collection early.
                if (transaction.state == TransactionStates.COMPLETED) {
                    transactions += transaction
                }
                return true
            }
            
            // Calculate totals
            private fun HashMap<String, Pair<Amount, Int>>.addToPair(key: String, value: Amount) {
                // The first value for a key stores (value, 1), and later ones add to the sum and
                // increase the count. For example, 10.00 then 2.50 under scheme "A" gives (10.00,
                // 1) and then (12.50, 2).
                this[key] = if (this[key] == null) Pair(value, 1) else this[key]!!.let { (amount, count) -> Pair(amount.plus(value), count + 1) }
            }
            
            private fun HashMap<String, Pair<Amount, Int>>.subtractFromPair(key: String, value: Amount) {
                // Stores sums negated but counts upward. For example, refunds of 3.00 then 2.00
                // give (-3.00, 1) and then (-5.00, 2), so adding these sums to purchases yields a
                // net figure.
                this[key] = if (this[key] == null) Pair(value.negated(), 1) else this[key]!!.let { (amount, count) -> Pair(amount.minus(value), count + 1) }
            }
            
            override fun onSuccess(request: Request, result: List<Transaction>) {
                
                // Continue when done collecting the progressive chunked transactions.
                request as Chunkable
                // When this returns false, nothing is logged and no further batch is requested
                // from this call. The report and the chain continue only from the call where it
                // returns true.
                if (ChunkedUtil.processChunks(request, result, ::addCompletedTransaction)) {
                    
                    // Collect statistics
                    val chunk = ChunkedUtil.chunk(result)
                    // Counts completed transactions only. The available count below uses the chunk
                    // end when the result is chunked and falls back to this count otherwise.
                    val destructionCount = transactions.size
                    // Zero in the batch currency. It seeds every total and is the default sum for
                    // a scheme missing from one of the maps below.
                    val zeroAmount = DomainUtil.amountOf(0L, batch.currency)
                    
                    // Totals across all schemes, filled during the per-scheme summary loop.
                    // Unknown amounts are added only for schemes whose unknown sum is positive.
                    var totalPurchaseAmount = zeroAmount
                    var totalPurchaseCount = 0
                    var totalTipAmount = zeroAmount
                    var totalTipCount = 0
                    var totalSurchargeAmount = zeroAmount
                    var totalSurchargeCount = 0
                    var totalRefundAmount = zeroAmount
                    var totalRefundCount = 0
                    var totalUnknownAmount = zeroAmount
                    var totalUnknownCount = 0
                    
                    // Keep track of aggregated payment processors usage.
                    val processorUsages = HashMap<PaymentProcessor, Int>()
                    
                    // Null for a batch that falls on the same formatted day as the batch reported
                    // before it, so each day's header is printed once.
                    if (reportDate != null) {
                        log("End-of-day report date: %s", reportDate)
                        log("----------------------------------")
                    }
                    log("* Currency:               %s", batch.currency)
                    log("- Batch number:           %s", batch.batchNumber)
                    log("- Batch type:             %s", batch.batchType)
                    log("- Available transactions: %d", chunk?.end ?: destructionCount)
                    log("- Completed transactions: %d", destructionCount)
                    
                    // Aggregate transactions.
                    if (destructionCount > 0) {
                        // Runs only when there is at least one completed transaction, since last()
                        // and first() throw on an empty list. The min and max labels assume the
                        // list arrives ordered by descending audit number; nothing sorts it here.
                        val minStan = transactions.last().auditNumber
                        val maxStan = transactions.first().auditNumber
                        log("- Min STAN:               %s", minStan)
                        log("- Max STAN:               %s", maxStan)
                        
                        // Calculate totals
                        val destructionPurchases = HashMap<String, Pair<Amount, Int>>()
                        // Each map is keyed by scheme string and holds (sum, count) as maintained
                        // by addToPair and subtractFromPair.
                        val destructionTips = HashMap<String, Pair<Amount, Int>>()
                        val destructionSurcharges = HashMap<String, Pair<Amount, Int>>()
                        val destructionRefunds = HashMap<String, Pair<Amount, Int>>()
                        val destructionUnknowns = HashMap<String, Pair<Amount, Int>>()
                        val destructionSchemes = LinkedHashSet<String>() // Prevent order shuffling
                        
                        // Remember who processed these transactions
                        val destructionProcessors = HashMap<String, MutableMap<PaymentProcessor, Int>>()
                        
                        // A single pass that records each scheme in first-seen order, counts
                        // processors per scheme and sends each amount to the map for its
                        // transaction type.
                        transactions.forEach { transaction ->
                            val amount = transaction.amount
                            // Null when the transaction has no tip, in which case no tip is
                            // counted.
                            val tip = transaction.tip?.amount
                            // The surcharge is held as an integer and turned into an Amount in the
                            // transaction amount's currency through DomainUtil.amountOf.
                            val surcharge = transaction.surcharge?.let { cents ->
                                DomainUtil.amountOf(cents.toLong(), amount.currency)
                            }
                            
                            // Granular aggregations
                            val destructionScheme = transaction.aid.scheme
                            // The set ignores repeats, so each scheme is summarised once, in the
                            // order it was first seen.
                            destructionSchemes += destructionScheme
                            
                            val processor = transaction.processor
                            val destruction = destructionProcessors[destructionScheme]
                            // The first transaction of a scheme creates its processor map with a
                            // count of 1, and later ones increase the count per processor. For
                            // example, processors P, P and Q under scheme A give {P=2, Q=1}.
                            if (destruction == null) {
                                destructionProcessors[destructionScheme] = mutableMapOf(processor to 1)
                                
                            } else {
                                destruction[processor] = (destruction[processor] ?: 0) + 1
                            }
                            
                            // Totals
                            when (transaction.type) {
                                // Only purchases have their tip and surcharge totalled. Tips or
                                // surcharges on refunds and other types are ignored.
                                TransactionTypes.PURCHASE -> {
                                    destructionPurchases.addToPair(destructionScheme, amount)
                                    if (tip != null) destructionTips.addToPair(destructionScheme, tip)
                                    if (surcharge != null) destructionSurcharges.addToPair(destructionScheme, surcharge)
                                }
                                // Refunds are stored as negative sums. Every type other than
                                // PURCHASE and REFUND falls to the unknown map as a positive sum.
                                TransactionTypes.REFUND -> destructionRefunds.subtractFromPair(destructionScheme, amount)
                                else -> destructionUnknowns.addToPair(destructionScheme, amount)
                            }
                        }
                        
                        // Display summary
                        destructionSchemes.forEach { scheme ->
                            log("- Scheme:                 %s", scheme)
                            
                            // Each scheme in the set has a processor entry, but the other maps may
                            // lack it. For example, a scheme with only refunds gets a purchase of
                            // (zero, 0).
                            val destructionProcessor = destructionProcessors[scheme] ?: mutableMapOf()
                            val purchase = destructionPurchases[scheme] ?: Pair(zeroAmount, 0)
                            val tip = destructionTips[scheme] ?: Pair(zeroAmount, 0)
                            val surcharge = destructionSurcharges[scheme] ?: Pair(zeroAmount, 0)
                            val refund = destructionRefunds[scheme] ?: Pair(zeroAmount, 0)
                            val unknown = destructionUnknowns[scheme] ?: Pair(zeroAmount, 0)
                            
                            // Adds the per-scheme figures into the grand totals. Refund totals
                            // stay negative.
                            totalPurchaseAmount = totalPurchaseAmount.plus(purchase.first)
                            totalPurchaseCount += purchase.second
                            totalTipAmount = totalTipAmount.plus(tip.first)
                            totalTipCount += tip.second
                            totalSurchargeAmount = totalSurchargeAmount.plus(surcharge.first)
                            totalSurchargeCount += surcharge.second
                            totalRefundAmount = totalRefundAmount.plus(refund.first)
                            totalRefundCount += refund.second
                            
                            // Per-scheme processor counts are summed into processorUsages across
                            // all schemes and also logged per scheme.
                            destructionProcessor.forEach { (processor, count) ->
                                processorUsages[processor] = (processorUsages[processor] ?: 0) + count
                                log("  Processor:              %s = %d", processor, count)
                            }
                            
                            log("  Purchases:              %d = %s", purchase.second, purchase.first.forDisplay(locale))
                            log("  Tips:                   %d = %s", tip.second, tip.first.forDisplay(locale))
                            log("  Surcharges:             %d = %s", surcharge.second, surcharge.first.forDisplay(locale))
                            log("  Refunds:                %d = %s", refund.second, refund.first.forDisplay(locale))
                            
                            // The unknowns line and its totals appear only for a positive minor
                            // amount, so a zero or negative unknown sum is neither logged nor
                            // totalled.
                            if (unknown.first.minor > 0) {
                                log("  Unknowns:               %d = %s", unknown.second, unknown.first.forDisplay(locale))
                                totalUnknownAmount = totalUnknownAmount.plus(unknown.first)
                                totalUnknownCount += unknown.second
                            }
                        }
                    }
                    
                    // processorUsages is a HashMap, so the order of these lines is not fixed.
                    processorUsages.forEach { entry ->
                        log("= Total processor:        %s = %d", entry.key, entry.value)
                    }
                    log("= Total purchase:         %d = %s", totalPurchaseCount, totalPurchaseAmount.forDisplay(locale))
                    log("= Total tips:             %d = %s", totalTipCount, totalTipAmount.forDisplay(locale))
                    log("= Total surcharges:       %d = %s", totalSurchargeCount, totalSurchargeAmount.forDisplay(locale))
                    log("= Total refund:           %d = %s", totalRefundCount, totalRefundAmount.forDisplay(locale))
                    // Net sum of purchases plus the negative refund total. For example, purchases
                    // of 100.00 and refunds of -20.00 give 80.00. Tips and surcharges are not
                    // included.
                    log("= Total:                  %s", totalPurchaseAmount.plus(totalRefundAmount).forDisplay(locale))
                    // The batch's own figures are logged next to the computed ones. Tips and
                    // surcharges may be absent and then print "none".
                    log("= Batch total:            %s", batch.amount.forDisplay(locale))
                    log("= Batch tips:             %s", batch.tips?.forDisplay(locale) ?: "none")
                    log("= Batch surcharges:       %s", batch.surcharges?.forDisplay(locale) ?: "none")
                    if (totalUnknownAmount.minor > 0) {
                        log("= Total unknown:          %d = %s", totalUnknownCount, totalUnknownAmount.forDisplay(locale))
                    }
                    
                    // Continue with the next pending batch, only reporting its date when it differs.
                    if (pendingBatches.isNotEmpty()) {
                        // The same LinkedList is passed on and consumed from the front, so batches
                        // are requested one after another, newest first. The chain stops once the
                        // list is empty.
                        val nextBatch = pendingBatches.removeFirst()
                        val nextBatchDate = dateFormat.format(Date(nextBatch.date))
                        // The date header is passed only when the day changes. A next batch on the
                        // same formatted day as this one gets null and prints no header.
                        val callback = TransactionBatch(if (dateFormat.format(Date(batch.date)) == nextBatchDate) null else nextBatchDate, nextBatch, pendingBatches)
                        // Each batch in the chain is requested with the request code of the
                        // request that delivered this result.
                        TransactionManager.Caller.call(client.transactionManager, callback, request.requestCode)
                    }
                }
            }
        }
        
        // Handled event object
        class EndOfDay : GetBatches, RequestHandler {
            
            // Filter a received batches list on date, newest first
            private fun List<Batch>.filterOnDate(date: String?) = this.filter { batch ->
                date == null || dateFormat.format(Date(batch.date)) == date
                
            }.sortedByDescending { batch -> batch.date }
            
            /**
             * Filters the received batches on the exact formatted string, so date must be given as
             * dd-MM-yyyy with digits in the locale's format. The survivors are then sorted by
             * batch date, newest first.
             */
            override fun onSuccess(request: Request, result: List<Batch>) {
                
                // Used only to tell whether the server capped the list. The batch count logged is
                // the received size either way.
                val chunk = ChunkedUtil.chunk(result)
                val nonCapped = result.filterOnDate(date)
                
                // A LinkedList copy, so removeFirst() is cheap and the list can be handed along
                // the TransactionBatch chain.
                val pendingBatches = LinkedList(nonCapped)
                
                log("Date:              %s", date ?: "any")
                // The entity is logged in place of the origin when set, although both are passed
                // to every transactions request.
                if (entity != null) {
                    log("Entity:            %s", entity)
                    
                } else {
                    log("Origin:            %s", origin ?: "any")
                }
                log("Locale:            %s", locale)
                
                if (chunk != null && chunk.capped) {
                    log("Capped batches:    %d", result.size)
                } else {
                    log("Available batches: %d", result.size)
                }
                
                log("Filtered batches:  %d", pendingBatches.size)
                
                // When no batch matches the date, nothing more is requested and the report ends
                // after these header lines.
                if (pendingBatches.isNotEmpty()) {
                    val nextBatch = pendingBatches.removeFirst()
                    val nextBatchDate = dateFormat.format(Date(nextBatch.date))
                    // The first batch always gets its date header. Later batches get one only when
                    // their day differs.
                    val callback = TransactionBatch(nextBatchDate, nextBatch, pendingBatches)
                    TransactionManager.Caller.call(client.transactionManager, callback, request.requestCode)
                }
                
            }
            
        }
        
        // Call get batches
        TransactionManager.Caller.call(client.transactionManager, EndOfDay(), requestCode)
        
    }
    
    /**
     * Fetches transactions filtered by batch number, origin and entity, and logs what arrives in
     * each onSuccess call without collecting across chunks.
     */
    @JvmStatic
    fun getTransactionsSample(
        client: Client,
        batchNumber: String? = null,
        origin: Tier? = null,
        entity: Entity? = null,
        requestCode: Long? = null
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val onEvent = object : GetTransactions {
            
            override fun onSuccess(request: Request, result: List<Transaction>) {
                // Picks a label from the chunk info. Capped is checked first, so a capped list
                // reads "all but capped" even when it is not the last chunk. A chunk with last
                // false reads "first chunk of". An unchunked or final result reads "all".
                val chunk = ChunkedUtil.chunk(result)
                val first = if (chunk != null) {
                    if (chunk.capped) {
                        "all but capped"
                        
                    } else if (!chunk.last) {
                        "first chunk of"
                    } else {
                        "all"
                    }
                } else {
                    "all"
                }
                
                val size = result.size
                if (size == 0) {
                    // entity ?: origin shows the entity when one is set and the origin otherwise.
                    log("No transactions: (%s, %s) -> %s", batchNumber, entity ?: origin, request)
                    
                } else {
                    log("Got %s transaction(s): %d = (%s, %s) -> %s -> %s", first, size, batchNumber, entity ?: origin, result, request)
                }
                
            }
            
            override val batchNumber: String? = batchNumber
            
            override val origin: Tier? = origin
            
            override val entity = entity
            
            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // Both templates have three placeholders, filled by the batch number, the entity
                // or origin, and the failure.
                val format = if (request != null) "Could not get transactions: (%s, %s) -> $request -> %s" else "Could not get request id for get transactions: (%s, %s) -> %s"
                log(failure.asFailureException(request), format, batchNumber, entity ?: origin, failure)
            }
            
        }
        
        // Call get transactions
        return client.transactionManager.requestFor(onEvent, requestCode) { request ->
            log("Got request id for get transactions: (%s, %s) -> %s", request.id, requestCode, onEvent)
            // No options are changed, so the filters on the callback object define the request.
            request.process()
        }
        
    }
    
    /**
     * Collects transactions across chunks into one list, up to abs(maxSize), and logs them once
     * processChunks reports the collection finished. The request code is fixed at 42.
     */
    @JvmStatic
    fun getTransactionsChunkedSample(
        client: Client,
        maxSize: Int = 100,
        batchNumber: String? = null,
        origin: Tier? = null,
        entity: Entity? = null
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val collectedTransactions = ArrayList<Transaction>()
        // collectedTransactions lives outside the callback, so items from every chunk of this
        // request go into the same list.
        val onEvent = object : GetTransactions {
            
            private fun addChunkedTransaction(
                request: Request,
                transaction: Transaction,
                last: Boolean,
                chunk: ChunkedList.Chunk?
            ): Boolean {
                // The item is added before the limit check, so the list can reach abs(maxSize)
                // exactly. With maxSize 100, the 100th add returns false because 100 < 100 fails.
                // abs() makes -100 behave like 100.
                collectedTransactions += transaction
                // last marks the final item of a chunk, so this logs once per chunk.
                if (last) {
                    log("Done processing chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                }
                return collectedTransactions.size < abs(maxSize)
            }
            
            override fun onSuccess(request: Request, result: List<Transaction>) {
                
                // Continue when done collecting the progressive chunked transactions.
                request as Chunkable
                // The lambda adds the request to the three values processChunks supplies, so the
                // helper can log the request id and code.
                if (ChunkedUtil.processChunks(request, result) { transaction, last, chunk -> addChunkedTransaction(request, transaction, last, chunk) }) {
                    log("Done processing final chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                    // At most abs(maxSize) items, because collection ends on the add that reaches
                    // the limit.
                    val size = collectedTransactions.size
                    if (size == 0) {
                        log("No transactions: (%s, %s) -> %s", batchNumber, entity ?: origin, request)
                        
                    } else {
                        log("Got %d transaction(s): (%s, %s) -> %s -> %s", size, batchNumber, entity ?: origin, collectedTransactions, request)
                    }
                    
                }
                
            }
            
            override val batchNumber: String? = batchNumber
            
            override val origin: Tier? = origin
            
            override val entity = entity
            
            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val format = if (request != null) "Could not get transactions: (%s, %s) -> $request -> %s" else "Could not get request id for get transactions: (%s, %s) -> %s"
                log(failure.asFailureException(request), format, batchNumber, entity ?: origin, failure)
            }
            
        }
        
        // Call get transactions
        val requestCode = 42L
        // The fixed code 42 is passed to requestFor and shows in the log line below as
        // request.requestCode.
        return client.transactionManager.requestFor(onEvent, requestCode) { request ->
            log("Got request id to get max %d transactions: (%s, %d) -> (batch: %s, origin: %s, entity: %s) -> %s", maxSize, request.id, request.requestCode, batchNumber, origin, entity, onEvent)
            request.process()
        }
        
    }
    
    /**
     * Lets ChunkedListAction gather the chunks. onChunk decides after each chunk whether to go on,
     * and onChunkedResult gets the collected ChunkedList.
     */
    @JvmStatic
    fun getTransactionsChunkedListActionSample(
        client: Client,
        maxSize: Int = 100,
        batchNumber: String? = null,
        origin: Tier? = null,
        entity: Entity? = null
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val onAction = object : ChunkedListAction<Transaction>(), GetTransactions {
            
            // size is the running total after the chunk. The limit is tested against whole chunks
            // rather than single items, which is why the setup log speaks of "~" maxSize.
            override fun onChunk(size: Int, chunk: ChunkedList.Chunk): Boolean {
                log("Processed %s, intermediate size is %d", chunk, size)
                return size < abs(maxSize)
            }
            
            // Receives the collected list. An empty list is logged as a normal success.
            override fun onChunkedResult(request: Request, result: ChunkedList<Transaction>) {
                val size = result.size
                if (size == 0) {
                    log("No transactions: (%s, %s) -> %s", batchNumber, entity ?: origin, request)
                    
                } else {
                    log("Got %d transaction(s): (%s, %s) -> %s -> %s", size, batchNumber, entity ?: origin, result, request)
                }
            }
            
            override val batchNumber: String? = batchNumber
            
            override val origin: Tier? = origin
            
            override val entity = entity
            
            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val format = if (request != null) "Could not get transactions: (%s, %s) -> $request -> %s" else "Could not get request id for get transactions: (%s, %s) -> %s"
                log(failure.asFailureException(request), format, batchNumber, entity ?: origin, failure)
            }
            
        }
        
        // Call get transactions
        return client.transactionManager.requestFor(onAction) { request ->
            log("Got request id to get ~%d transactions: %s -> %s", maxSize, request.id, onAction)
            // No options or request code are set here, unlike the other chunked samples.
            request.process()
        }
        
    }
    
    /**
     * Collects transactions until it reaches the one whose requestId matches, or until
     * abs(maxSize) items, from Tier.LOCAL. With requestId null, only the size limit ends
     * collection.
     */
    @JvmStatic
    fun getNewTransactionsSample(
        client: Client,
        requestId: String? = null,
        maxSize: Int = 100,
        batchNumber: String? = null,
        requestCode: Long = 123L
    ): Boolean {
        val log = client.log
        
        // Handled event object
        val collectedTransactions = ArrayList<Transaction>()
        val onEvent = object : GetTransactions {
            
            private fun collectNewTransaction(
                request: Request,
                transaction: Transaction,
                last: Boolean,
                chunk: ChunkedList.Chunk?
            ): Boolean {
                // Logged before the marker check, so the end of a chunk is reported even when its
                // last item is the marker.
                if (last) {
                    log("Done processing chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                }
                
                // Ignore old
                if (requestId != null) {
                    // The matching transaction is not added, and returning false ends collection
                    // there. For example, if items arrive as X, Y and Z and requestId is Y's, only
                    // X is collected.
                    if (transaction.requestId == requestId) {
                        return false
                    }
                }
                
                // Stop processing when done
                collectedTransactions += transaction
                // Same limit rule as the chunked sample: the add that reaches abs(maxSize) returns
                // false.
                return collectedTransactions.size < abs(maxSize)
            }
            
            override fun onSuccess(request: Request, result: List<Transaction>) {
                
                // Continue when done collecting the progressive chunked transactions.
                request as Chunkable
                // Only when processChunks returns true are the collected new transactions logged
                // as a whole.
                if (ChunkedUtil.processChunks(request, result) { transaction, last, chunk -> collectNewTransaction(request, transaction, last, chunk) }) {
                    log("Done processing final chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                    val size = collectedTransactions.size
                    
                    if (size == 0) {
                        log("No new transactions: (%s, %s) -> %s", requestId ?: "no transaction request id", batchNumber ?: "no batch number", request)
                        
                    } else {
                        log("Got %d new transaction(s): (%s, %s) -> %s -> %s", size, requestId ?: "no transaction request id", batchNumber ?: "no batch number", collectedTransactions, request)
                    }
                    
                }
                
            }
            
            override val batchNumber: String? = batchNumber
            
            // Origin is fixed to Tier.LOCAL. The entity is not overridden, so no entity filter is
            // set here.
            override val origin = Tier.LOCAL
            
            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val format = if (request != null) "Could not get new transactions: (%s, %s) -> $request -> %s" else "Could not get request id for get new transactions: (%s, %s) -> %s"
                // Placeholders are filled with a fallback text when requestId or batchNumber is
                // null, so the log never shows "null".
                log(failure.asFailureException(request), format, requestId ?: "no transaction request id", batchNumber ?: "no batch number", failure)
            }
            
        }
        
        // Call get new transactions
        return client.transactionManager.requestFor(onEvent, requestCode) { request ->
            log("Got request id to get max %d new transactions: (%s, %s) -> (%s, %d): %s", maxSize, requestId ?: "no transaction request id", batchNumber ?: "no batch number", request.id, request.requestCode, onEvent)
            // requestCode is the method parameter, with a default of 123. In the repeated sample
            // it is the step number.
            request.process()
        }
        
    }
    
    // Alternates getting new transactions with making payments
    
    @Suppress("unused")
    @JvmStatic
    fun getNewTransactionsRepeatedlySample(
        context: Context,
        integrator: Integrator,
        requestId: String? = null
    ): Client {
        
        // Samples
        var requestId = requestId
        // Six steps run through SampleRunner under the name "getNewTransactions": lookup, pay
        // 5_00, lookup, pay 10_00, pay 15_00, lookup. The local var requestId is captured by every
        // lambda, so a value set in one step is used by later lookups. Each step passes its step
        // value on as the request code.
        val sample = listOf(
            { client: Client, step: Long, previous: Any? ->
                getNewTransactionsSample(client, requestId, 100, null, step)
            },
            { client: Client, step: Long, previous: Any? ->
                val transactions = previous as? List<Transaction>
                // A previous value that is not a list, or an empty list, gives null. requestId is
                // then reset to null and the next lookup has no marker.
                val transaction = transactions?.firstOrNull()
                requestId = transaction?.requestId
                // When the capabilities give no default currency, the payment is skipped and the
                // step yields null.
                val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities)
                currency?.let { ProcessTransactionSamples.paymentTransactionSample(client, DomainUtil.amountOf(5_00, it), null, step) }
            },
            { client: Client, step: Long, previous: Any? ->
                getNewTransactionsSample(client, requestId, 100, null, step)
            },
            { client: Client, step: Long, previous: Any? ->
                val transactions = previous as? List<Transaction>
                val transaction = transactions?.firstOrNull()
                // Same update as in the second step. The marker becomes the request id of the
                // first transaction in the previous step's list.
                requestId = transaction?.requestId
                val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities)
                currency?.let { ProcessTransactionSamples.paymentTransactionSample(client, DomainUtil.amountOf(10_00, it), null, step) }
            },
            { client: Client, step: Long, previous: Any? ->
                val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities)
                // This payment step does not update requestId, so the final lookup uses the marker
                // set in the fourth step.
                currency?.let { ProcessTransactionSamples.paymentTransactionSample(client, DomainUtil.amountOf(15_00, it), null, step) }
            },
            { client: Client, step: Long, previous: Any? ->
                getNewTransactionsSample(client, requestId, 100, null, step)
            }
        )
        
        // Run
        return SampleRunner.run(SampleRunner.add(sample, "getNewTransactions"), context, integrator)
        
    }
    
}
