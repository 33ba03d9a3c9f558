/*
 * Sample routines that fetch transactions, batches, receipts and stores through the client's
 * managers and log them in several renderings: JSON text, JSON objects, CSV, a chosen output type,
 * or field by field. Each public sample starts a Caller request whose callback gets a result and a
 * Failure, either of which may be null, and passes both to a matching log helper. Some samples
 * first build a second client through clientManager.withOptions with changed log or stats options,
 * so the new setting applies only to the requests made through that client. The loyalty sample
 * supplies a full request handler that sleeps at random in each callback, so that timing
 * statistics build up, and reads them back in onFinal.
 */
package io.renbeza.client.samples

import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.LogOptions
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.component3
import io.renbeza.client.component4
import io.renbeza.client.component5
import io.renbeza.client.component6
import io.renbeza.client.component7
import io.renbeza.client.component8
import io.renbeza.client.component9
import io.renbeza.client.config.GetStore
import io.renbeza.client.delegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.domain.amountSurcharge
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component10
import io.renbeza.client.domain.component11
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.component3
import io.renbeza.client.domain.component4
import io.renbeza.client.domain.component5
import io.renbeza.client.domain.component6
import io.renbeza.client.domain.component7
import io.renbeza.client.domain.component8
import io.renbeza.client.domain.component9
import io.renbeza.client.localised
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.CallbackStats
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.meta.StatsOptions
import io.renbeza.client.meta.stats
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.toCsv
import io.renbeza.client.toJson
import io.renbeza.client.toJsonObject
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionRequestOptions
import java.security.SecureRandom
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Holds no state: every sample takes its client as an argument, and every helper takes its logger,
 * so calls from different threads share nothing here.
 */
object DataSamples {

    /**
     * Logs the failure first, then each transaction, and neither is required; both are logged when
     * both are present. The log label counts from 1 while the index given to the converter counts
     * from 0, so the third transaction is logged as "#3" but passes index 2.
     */
    fun logTransactionJsonObjects(log: Logger, transactions: List<Transaction>?, failure: Failure?) {
        failure?.let { f -> log("Failure as json object: %s", f.toJsonObject()) }
        transactions?.forEachIndexed { idx, transaction ->
            log("Transaction #%d as json object: %s", idx + 1, transaction.toJsonObject(index = idx))
        }
    }

    /**
     * Same order and numbering as the JSON-object helper above, but each item is rendered as JSON
     * text.
     */
    fun logTransactionJson(log: Logger, transactions: List<Transaction>?, failure: Failure?) {
        failure?.let { f -> log("Failure as json: %s", f.toJson()) }
        transactions?.forEachIndexed { idx, transaction ->
            log("Transaction #%d as json: %s", idx + 1, transaction.toJson(index = idx))
        }
    }

    /**
     * Batch counterpart of the transaction JSON-object helper: the failure comes first, then each
     * batch with a 1-based label and a 0-based index.
     */
    fun logBatchJsonObjects(log: Logger, batches: List<Batch>?, failure: Failure?) {
        failure?.let { f -> log("Failure as json object: %s", f.toJsonObject()) }
        batches?.forEachIndexed { idx, batch ->
            log("Batch #%d as json object: %s", idx + 1, batch.toJsonObject(index = idx))
        }
    }

    fun logBatchJson(log: Logger, batches: List<Batch>?, failure: Failure?) {
        failure?.let { f -> log("Failure as json: %s", f.toJson()) }
        batches?.forEachIndexed { idx, batch ->
            log("Batch #%d as json: %s", idx + 1, batch.toJson(index = idx))
        }
    }

    /**
     * Renders the failure and each transaction through the given output type; type itself fills
     * the "as %s" slot, so the log names the format used.
     */
    fun logTransactionsAsOutput(log: Logger, type: OutputType<*>, transactions: List<Transaction>?, failure: Failure?) {
        failure?.let { f -> log("Failure as %s: %s", type, f.toOutput(type)) }
        transactions?.forEachIndexed { idx, transaction ->
            log("Transaction #%d as %s: %s", idx + 1, type, transaction.toOutput(type, idx))
        }
    }

    fun logBatchAsOutput(log: Logger, type: OutputType<*>, batches: List<Batch>?, failure: Failure?) {
        failure?.let { f -> log("Failure as %s: %s", type, f.toOutput(type)) }
        batches?.forEachIndexed { idx, batch ->
            log("Batch #%d as %s: %s", idx + 1, type, batch.toOutput(type, idx))
        }
    }

    /**
     * The receipt is passed to toJson even when it is null, which compiles only because that
     * extension accepts a nullable receiver; a missing receipt is still logged with whatever it
     * renders for null.
     */
    fun logReceiptJson(log: Logger, receipt: Receipt?, failure: Failure?) {
        failure?.let { f -> log("Failure as json: %s", f.toJson()) }
        log("Receipt as json: %s", receipt.toJson())
    }

    /**
     * Unlike the JSON variant, a null receipt never reaches toOutput here; the safe call yields
     * null and that null is what gets logged.
     */
    fun logReceiptAsOutput(log: Logger, type: OutputType<*>, receipt: Receipt?, failure: Failure?) {
        failure?.let { f -> log("Failure as %s: %s", type, f.toOutput(type)) }
        log("Receipt as %s: %s", type, receipt?.toOutput(type))
    }

    fun logReceiptJsonObject(log: Logger, receipt: Receipt?, failure: Failure?) {
        failure?.let { f -> log("Failure as json object: %s", f.toJsonObject()) }
        log("Receipt as json object: %s", receipt.toJsonObject())
    }

    /**
     * As with the receipt, a nullable store is handed straight to toJson, so the extension decides
     * what a missing store looks like.
     */
    fun logStoreJson(log: Logger, store: Store?, failure: Failure?) {
        failure?.let { f -> log("Failure as json: %s", f.toJson()) }
        log("Store as json: %s", store.toJson())
    }

    fun logStoreAsOutput(log: Logger, type: OutputType<*>, store: Store?, failure: Failure?) {
        failure?.let { f -> log("Failure as %s: %s", type, f.toOutput(type)) }
        log("Store as %s: %s", type, store?.toOutput(type))
    }

    fun logStoreJsonObject(log: Logger, store: Store?, failure: Failure?) {
        failure?.let { f -> log("Failure as json object: %s", f.toJsonObject()) }
        log("Store as json object: %s", store.toJsonObject())
    }

    /**
     * The failure argument is accepted but not logged here; only the transactions are, first one
     * by one, then as a whole list.
     */
    fun logLocalisedTransactions(
            log: Logger,
            outputType: OutputType<*>,
            locale: Locale?,
            displayCurrency: Int?,
            transactions: List<Transaction>?,
            failure: Failure?,
    ) {
        transactions?.forEachIndexed { idx, transaction ->
            log("Localised transaction #%d as %s: %s", idx + 1, outputType, transaction.toOutput(outputType, idx))
        }
        // Logs the list object itself, so the logger's own rendering of a collection shows up next
        // to the per-item output above.
        log("Localised transactions logged: %s", transactions)
        val type = outputType.delegate()
        // The extra locale-aware JSON dump of the whole list appears only when the output type's
        // delegate is not JSON itself. When transactions is null the safe call logs null instead.
        if (type != OutputTypes.JSON) log("Localised transactions logged as json: %s", transactions?.toJson(locale, displayCurrency))
    }

    fun logTransactionsWithOutputType(
            log: Logger,
            outputType: OutputType<*>,
            transactions: List<Transaction>?,
            failure: Failure?,
    ) {
        failure?.let { f -> log("Failure as %s: %s", outputType, f.toOutput(outputType)) }
        transactions?.forEachIndexed { idx, transaction ->
            log("Transaction #%d as %s: %s", idx + 1, outputType, transaction.toOutput(outputType, idx))
        }
        // The list and a toList copy are both logged, so the logger's rendering of the original
        // collection and of a fresh list can be compared side by side.
        log("Transactions logged:      %s", transactions)
        log("Transactions copy logged: %s", transactions?.toList())
    }

    /**
     * Logs every field of the failure and of each transaction, then fetches the first transaction
     * again by its request id to log its receipt and store.
     */
    fun logTransactionDetails(
            log: Logger,
            client: Client,
            transactions: List<Transaction>?,
            failure: Failure?,
    ) {
        // Despite its name, this keeps the first non-null request id met in the loop, because
        // later ids are ignored once it is set.
        var lastRequestId: String? = null
        failure?.also { f ->
            val (requestId, requestCode, code, detailCode, message, origin, originName, error, failureDescription) = f
            log("Failure: (%s, %s)", requestId ?: "no request id", requestCode ?: "no request code")
            log("Failure (code, detailCode) = (%d, %s)", code, detailCode)
            log("Failure message: %s -> %s", message, failureDescription ?: "no failure message")
            // The lowercased origin name with "ly" appended forms an adverb, so an origin named
            // LOCAL would print "locally".
            log("Failure originated %sly: %s -> %s", origin.name.lowercase(), originName, f.fullVersion)
            log(error, "Failure error: %s", error ?: "no error")
        }
        transactions?.forEachIndexed { idx, transaction ->
            val (entity, requestId, batchNumber, createdAt, aid, partialPan, amount, type, state) = transaction
            val auditNumber = transaction.auditNumber
            val posReferenceNumber = transaction.posReferenceNumber ?: "none"
            val terminalId = transaction.terminalId
            val par = transaction.par ?: "not available"
            val loyaltyToken = transaction.loyaltyToken ?: "not available"
            val receiptToken = transaction.receiptToken ?: "not available"
            val cardToken = transaction.cardToken ?: "not available"
            val scheme = transaction.scheme ?: "none"
            // An Amount destructures into its value and its currency, in that order.
            val (value, currency) = amount
            val tip = transaction.tip?.amount
            val surcharge = transaction.amountSurcharge
            val (application, attribute, vector) = aid
            val acquirer = transaction.acquirer
            val processor = acquirer?.processor
            // The display locale comes from the Country given by defaultCountry with Denmark
            // passed in, not from the transaction, so every amount below is shown in one locale.
            val country = Country.defaultCountry(Country.Denmark)
            val locale = country.locale()
            log("Transaction #%d", idx + 1)
            log("Transaction initiated %sly via %s: %s -> %s", entity.tier, entity, transaction, requestId ?: "no request id")
            // The %< flags reuse the previous argument, so createdAt is printed once as a number
            // and again as date and time in the default zone; a value of 0 in a UTC zone gives
            // "1970-01-01 00:00:00".
            log("Transaction created at %dms since the epoch: %<tF %<tT", createdAt)
            log("Transaction acquirer and processor: (%s, %s)", acquirer, processor)
            log("Transaction pos reference number: %s", posReferenceNumber)
            log("Transaction terminal, batch, and audit number: (%s, %s, %s)", terminalId, batchNumber, auditNumber)
            log("Transaction aid: (%s, %s, %s)", application, attribute, vector)
            log("Transaction %s for %s %s", type.name.lowercase(), value, currency)
            // The three forDisplay calls differ only in their second argument, and the label
            // before each names the display style it yields.
            log("Transaction amount display iso code:        %s = %s: '%s'", country, locale, amount.forDisplay(locale, 1))
            log("Transaction amount display symbol:          %s = %s: '%s'", country, locale, amount.forDisplay(locale, 2))
            log("Transaction amount display no currency:     %s = %s: '%s'", country, locale, amount.forDisplay(locale, 0))
            log("Transaction amount localised currency name: %s = %s: '%s'", country, locale, amount.currency.getDisplayName(locale))
            // Tip and surcharge are optional; a missing one logs "none" instead of calling
            // forDisplay.
            log("Transaction tip:                            %s = %s: '%s'", country, locale, tip?.forDisplay(locale, 1) ?: "none")
            log("Transaction surcharge:                      %s = %s: '%s'", country, locale, surcharge?.forDisplay(locale, 1) ?: "none")
            log("Transaction partial pan: %s", partialPan ?: "not available")
            log(
                "Transaction par, loyalty token, receipt token, card token, and scheme: (%s, %s, %s, %s, %s)",
                par, loyaltyToken, receiptToken, cardToken, scheme
            )
            log("Transaction state: %s", state)
            log("Transaction json: %s", transaction.toJson())
            log("Transaction store id: %s", transaction.storeId)
            if (lastRequestId == null) lastRequestId = transaction.requestId
        }
        // A single follow-up lookup, formatted for Locale.US, runs only when at least one
        // transaction had a request id; with no transactions or no ids nothing more is fetched.
        lastRequestId?.let { r -> GetTransaction.Caller.call(client.transactionManager, r, Locale.US) { t, f -> logTransactionWithStore(log, t, f) } }
    }

    /**
     * Logs a fetched transaction, its receipt when it has one, and its store field by field; a
     * null transaction logs nothing, and the failure is not logged.
     */
    private fun logTransactionWithStore(log: Logger, transaction: Transaction?, failure: Failure?) {
        transaction?.also { t ->
            log("Transaction: %s -> %s", t, t.toJson())
            t.receipt?.also { r ->
                log("Receipt locale: %s", r.locale)
                log("Receipt format: %s", r)
                log("Receipt json:   %s", r.toJson())
            }
            // Eleven-part destructuring uses the domain componentN extensions, so the names must
            // keep their position order.
            val (id, acquirerIds, name, address, zip, city, country, phone, business, zone, partner) = t.store
            log("Store id:           %d", id)
            log("Store acquirer ids: %s", acquirerIds)
            log("Store partner id:   %s", partner)
            log("Store name:         %s", name)
            log("Store address:      %s", address)
            log("Store zip:          %s", zip)
            log("Store city:         %s", city)
            log("Store country:      %s", country)
            log("Store time zone:    %s", zone?.id ?: "not available")
            // Currency and locale are derived from the store's country, not stored with the store.
            log("Store currency:     %s", country.currency())
            log("Store locale:       %s", country.locale())
            log("Store phone:        %s", phone)
            log("Store business no:  %s", business)
            log("Store json:         %s", t.store.toJson())
            // A store is iterable over its associated acquirer stores, and each is logged with its
            // acquirer store id.
            t.store.forEach { s -> log("- Associated acquirer store: %s = %s", s.acquirerStoreId, s) }
        }
    }

    /**
     * Logs the failure and transaction as CSV, then looks up the processed record for the
     * transaction's request id. When that id or the record is missing, no stats are logged.
     */
    fun logProcessedCsv(log: Logger, client: Client, transaction: Transaction?, failure: Failure?) {
        failure?.let { f -> log("Failure as csv: %s", f.toCsv()) }
        transaction?.let { t -> log("Transaction as csv: %s", t.toCsv()) }
        // Only the wait and exec statistics are written here; the response statistics are left
        // out.
        client.transactionManager.processed(transaction?.requestId)?.also { p ->
            listOf(p.waitStats, p.execStats).forEach { stats ->
                log("Callback %s stats as csv: %s", stats.name, stats.toCsv())
                // The count is written straight before the CSV of the single stats, with no
                // separator between them.
                log("Callback stat lines: %d%s", stats.count, stats.stats.toCsv())
            }
        }
    }

    /**
     * Marked for a worker thread; it starts a payment for the given amount and logs the outcome
     * and callback stats as CSV.
     */
    @WorkerThread
    @JvmStatic
    fun csvCallbackStatsSample(client: Client, amount: Amount = amountOf(10_000, "DKK")) {
        val log = client.log
        PaymentTransaction.Caller.call(client.transactionManager, amount) { t, f -> logProcessedCsv(log, client, t, f) }
    }

    @JvmStatic
    fun destructureTransactionOrFailureSample(client: Client) {
        val log = client.log
        // Fetches transactions and hands them to the field-by-field logger, which in turn issues
        // one more GetTransaction request.
        GetTransactions.Caller.call(client.transactionManager) { t, f -> logTransactionDetails(log, client, t, f) }
    }


    /**
     * Receipt lookup needs a request id from an earlier transaction; the output type defaults to
     * JSON.
     */
    @JvmStatic
    fun outputReceiptSample(client: Client, requestId: String, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetReceipt.Caller.call(client.transactionManager, requestId) { t, f -> logReceiptAsOutput(log, type, t, f) }
    }

    @JvmStatic
    fun outputStoreSample(client: Client, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        // Stores come from the config manager, while transactions, batches and receipts come from
        // the transaction manager.
        GetStore.Caller.call(client.configManager) { t, f -> logStoreAsOutput(log, type, t, f) }
    }

    @JvmStatic
    fun outputBatchSample(client: Client, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetBatches.Caller.call(client.transactionManager) { t, f -> logBatchAsOutput(log, type, t, f) }
    }

    @JvmStatic
    fun outputTransactionSample(client: Client, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetTransactions.Caller.call(client.transactionManager) { t, f -> logTransactionsAsOutput(log, type, t, f) }
    }

    @JvmStatic
    fun jsonObjectReceiptSample(client: Client, requestId: String) {
        val log = client.log
        GetReceipt.Caller.call(client.transactionManager, requestId) { t, f -> logReceiptJsonObject(log, t, f) }
    }

    @JvmStatic
    fun jsonObjectStoreSample(client: Client) {
        val log = client.log
        GetStore.Caller.call(client.configManager) { t, f -> logStoreJsonObject(log, t, f) }
    }

    @JvmStatic
    fun jsonReceiptSample(client: Client, requestId: String) {
        val log = client.log
        GetReceipt.Caller.call(client.transactionManager, requestId) { t, f -> logReceiptJson(log, t, f) }
    }

    @JvmStatic
    fun jsonStoreSample(client: Client) {
        val log = client.log
        GetStore.Caller.call(client.configManager) { t, f -> logStoreJson(log, t, f) }
    }

    @JvmStatic
    fun jsonObjectBatchSample(client: Client) {
        val log = client.log
        GetBatches.Caller.call(client.transactionManager) { t, f -> logBatchJsonObjects(log, t, f) }
    }

    @JvmStatic
    fun jsonBatchSample(client: Client) {
        val log = client.log
        GetBatches.Caller.call(client.transactionManager) { t, f -> logBatchJson(log, t, f) }
    }

    @JvmStatic
    fun jsonObjectTransactionSample(client: Client) {
        val log = client.log
        GetTransactions.Caller.call(client.transactionManager) { t, f -> logTransactionJsonObjects(log, t, f) }
    }

    @JvmStatic
    fun jsonTransactionSample(client: Client) {
        val log = client.log
        GetTransactions.Caller.call(client.transactionManager) { t, f -> logTransactionJson(log, t, f) }
    }

    /**
     * An explicit locale wins over countryCode: the country code is only used when locale is null.
     */
    @JvmStatic
    fun localisedOutputTypeTransactionSample(client: Client, locale: Locale? = null, countryCode: Any? = null, displayCurrency: Int? = null, type: OutputType<*> = OutputTypes.JSON) {
        val localisedType = locale?.let { l -> type.localised(l, displayCurrency) }
                ?: type.localised(countryCode, displayCurrency)
        // The locale is known only when the localised type turns out to be a LocalisedOutputType;
        // otherwise it stays null and the JSON dump gets no locale.
        val localeType = localisedType as? LocalisedOutputType
        val localeLocale = localeType?.locale
        val originalOptions = client.clientOptions
        // The localised type becomes the log output type of a new client; the caller's client and
        // its options are left as they were.
        val newLogOptions = LogOptions(2, localisedType)
        val newOptions = originalOptions.copy(logOptions = newLogOptions)
        // Shadows the parameter so every later line, including the request, uses the client with
        // the new log options.
        val client = client.clientManager.withOptions(newOptions)
        val log = client.log
        GetTransactions.Caller.call(client.transactionManager) { t, f -> logLocalisedTransactions(log, localisedType, localeLocale, displayCurrency, t, f) }
    }

    /**
     * Shows how a custom OutputType controls the log text through a client built with it as its
     * log output type.
     */
    @JvmStatic
    fun outputTypeTransactionSample(client: Client) {
        // Compact custom rendering of transactions, failures and collections of them.
        val outputType = object : OutputType<Any> {

            // Transactions print their index and the tag (or "no tag"), failures print their
            // request id, and collections render each Output element recursively with its own
            // position. For two transactions with ids a and b and no tag, the list gives
            // "#0=Transaction[a - no tag], #1=Transaction[b - no tag]".
            override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): String? {
                return when (output) {
                    null -> null
                    is Transaction -> "#$index=Transaction[${output.requestId} - ${tag ?: "no tag"}]"
                    is Failure -> "Failure[${output.requestId}]"
                    is Collection<*> -> output.withIndex().map { (i, t) ->
                        (t as? Output)?.let { o -> outputFrom(o, alternate, i, logLevel, tag) } ?: t.toString()
                    }.joinToString(", ")
                    else -> output.toString()
                }
            }
        }
        val originalOptions = client.clientOptions
        val newLogOptions = LogOptions(2, outputType)
        val newOptions = originalOptions.copy(logOptions = newLogOptions)
        val client = client.clientManager.withOptions(newOptions)
        // Adds the sample's name to the new client's logger, and that logger is the one used for
        // all output of this sample.
        val log = client.log + "outputTypeTransactionSample"
        GetTransactions.Caller.call(client.transactionManager) { t, f -> logTransactionsWithOutputType(log, outputType, t, f) }
    }

    // Simulates a slow handler by sleeping a random time below the given maximum.
    @HandledThread
    private fun sleepRandomly(maxSleepMs: Long?, random: SecureRandom, log: Logger, request: Request?) {
        // A null maximum turns the delay off. A zero or negative bound makes nextInt throw, and so
        // can a Long above the Int range, which toInt wraps; the catch swallows that, and any
        // interruption, so only the two log lines remain.
        maxSleepMs?.also {
            val thread = Thread.currentThread().name
            try {
                val millis = random.nextInt(maxSleepMs.toInt()).toLong()
                log("Handler will sleep on %s for %dms: %s", thread, millis, request ?: "no request")
                Thread.sleep(millis)
            } catch (_: Exception) {
            }
            log("Handler on %s awake again: %s", thread, request ?: "no request")
        }
    }

    /**
     * Runs a loyalty payment whose handler logs and sleeps in every callback, then prints the
     * recorded callback statistics in onFinal. It returns the result of requestFor.
     */
    @JvmStatic
    fun loyaltyTransactionStatsSample(
            client: Client,
            amount: Amount,
            statsOptions: StatsOptions? = null,
            maxSleepMs: Long? = null,
            includeOnProcessing: Boolean = true,
            includeOnResult: Boolean = true,
    ): Boolean {
        val log = client.log
        val random = SecureRandom()
        // Stays the caller's client unless stats options are given, in which case a copy with
        // those options replaces it.
        var lClient = client
        statsOptions?.also {
            val clientManager = client.clientManager
            val oldOptions = client.clientOptions
            val newOptions = oldOptions.copy(statsOptions = it)
            lClient = clientManager.withOptions(newOptions)
        }
        // Frozen into a val so that the handler and the request lambda both capture one fixed
        // client.
        val optionsClient = lClient
        // Each callback sleeps for a random time after logging, which feeds the wait, exec and
        // response statistics that onFinal prints.
        val loyaltyHandler = object : LoyaltyTransaction, RequestHandler {
            override val amount: Amount = amount
            override val processingUpdates: Boolean = includeOnProcessing
            override val earlyResult: Boolean = includeOnResult

            override fun onRequestOptions(request: Request, options: RequestOptions) {
                (options as? TransactionRequestOptions)?.receipt = Tier.LOCAL
                sleepRandomly(maxSleepMs, random, log, request)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, result.scheme, result.store, result)
                sleepRandomly(maxSleepMs, random, log, request)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The message template changes with whether a request exists; when it does, the
                // request is put into the template text itself, and the failure fills the
                // remaining slot.
                log(failure.asFailureException(request), if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s", failure)
                sleepRandomly(maxSleepMs, random, log, request)
            }

            override fun onProcessing(request: Request, update: String) {
                // Shows roughly how many milliseconds have passed since the request's last update.
                log("Request %s ~%d ms ago in Renbeza: %s", request, request.sinceLastUpdate(), update)
                sleepRandomly(maxSleepMs, random, log, request)
            }

            override fun onResult(request: Request, result: Transaction?, failure: Failure?) {
                log("Early result from Renbeza: %s -> %s", failure ?: result, request)
                sleepRandomly(maxSleepMs, random, log, request)
            }

            override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, loyaltyToken.token, loyaltyToken.scheme, loyaltyToken.partialPan, loyaltyToken.aid, loyaltyToken.acquirerAid)
                sleepRandomly(maxSleepMs, random, log, request)
                // Responds later on the client's handler with half the amount, using Amount's
                // division operator, after a random delay of 0 to 9,999 ms. If the options hold no
                // handler, the callback is never called.
                optionsClient.clientOptions.handler?.postDelayed({ callback(request, amount / 2) }, random.nextInt(10_000).toLong())
            }

            override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                // Stats are logged only when the manager still has a processed record for this
                // request id.
                manager.processed(request?.id)?.also { p ->
                    log("Request processed: (%s, %s) -> (%s, %s, %s) -> %s", p.requestCode ?: "no code", p.requestId, p.transactionRequestId, p.failure ?: "no failure", p.state, p)
                    log("Request duration until completed in Renbeza: ~%sms", p.duration ?: "?")
                    // Logs every field of one CallbackStats and returns it, so the three calls
                    // below both log it and keep it.
                    val logStats = { s: CallbackStats ->
                        log("Request %s stats: %s", s.name, s)
                        log(" - count:   %d", s.count)
                        log(" - sum:     %d", s.sum)
                        log(" - min:     %dms", s.min)
                        log(" - avg:     %.2fms", s.avg)
                        log(" - max:     %dms", s.max)
                        log(" - warn:    %d", s.warn)
                        log(" - limit:   %dms", s.limit)
                        log(" - threads: %s", s.threads)
                        s
                    }
                    val w = logStats(p.waitStats)
                    val x = logStats(p.execStats)
                    val r = logStats(p.respStats)
                    // The number passed to get selects one callback's entry, and the label on each
                    // line names that callback.
                    log("Callback %s stat 'requestFor':       %s", w.name, w.get(10))
                    log("Callback %s stat 'requestFor':       %s", x.name, x.get(10))
                    log("Callback %s stat 'onRequest':        %s", x.name, x.get(300))
                    log("Callback %s stat 'onRequestOptions': %s", x.name, x.get(310))
                    log("Callback %s stat 'onProcessing':     %s", w.name, w.get(330))
                    log("Callback %s stat 'onProcessing':     %s", x.name, x.get(330))
                    log("Callback %s stat 'onAmount':         %s", w.name, w.get(200))
                    log("Callback %s stat 'onAmount':         %s", x.name, x.get(200))
                    log("Callback %s stat 'onAmount':         %s", r.name, r.get(200))
                    log("Callback %s stat 'onResult':         %s", w.name, w.get(345))
                    log("Callback %s stat 'onResult':         %s", x.name, x.get(345))
                    log("Callback %s stat 'onSuccess':        %s", w.name, w.get(100))
                    log("Callback %s stat 'onSuccess':        %s", x.name, x.get(100))
                    log("Callback %s stat 'onFailure':        %s", w.name, w.get(110))
                    log("Callback %s stat 'onFailure':        %s", x.name, x.get(110))
                    // Collects the single entries of the wait, exec and response stats into one
                    // list, in that order.
                    val stats = ArrayList<CallbackStat>()
                    listOf(w, x, r).forEach { cs ->
                        log("All %s stats in order", cs.name)
                        cs.forEachIndexed { i, s ->
                            log("Callback %s stat #%d: %s", cs.name, i + 1, s)
                            stats.add(s)
                        }
                    }
                    log("All stats in order: %d", stats.size)
                    // sort uses CallbackStat's own ordering, which the Comparable bound requires,
                    // so the order can differ from the collection order above.
                    stats.sort()
                    stats.forEachIndexed { i, s ->
                        log("Callback stat #%d: %s", i + 1, s)
                    }
                    // The combined CSV is skipped when the log output type of the caller's client,
                    // not of the stats client, already delegates to CSV.
                    if (client.clientOptions.logOptions?.outputType?.delegate() != OutputTypes.CSV) {
                        log("Callback stats CSV: %s", stats.toCsv())
                    }
                }
                // RequestHandler's onFinal still runs after the logging, named explicitly through
                // the qualified super.
                super<RequestHandler>.onFinal(manager, requestCode, request, produced)
            }
        }
        // The request lambda runs once the request id is known; it logs, sleeps, and only then
        // starts processing with request.process().
        return optionsClient.transactionManager.requestFor(loyaltyHandler) { request ->
            log("Got request id for loyalty payment with callback stats: %s -> %s", request.id, loyaltyHandler)
            sleepRandomly(maxSleepMs, random, log, request)
            request.process()
        }
    }

}
