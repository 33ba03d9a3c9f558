/*
 * Extension functions that turn each transaction caller into a suspending call returning the
 * finished `Transaction`, `Receipt` or list. Each `call` builds an anonymous `SuspendAction` or
 * `ChunkedCollector` that also implements the matching request interface, copies its arguments
 * into that object's fields and passes it to `manager.request`, which suspends until the response
 * is delivered. Per-request options reach `manager.request` either as the caller's `options`
 * handler or as a lambda that runs one of the private `apply*` helpers on the
 * `TransactionRequestOptions`. Each `callCatching` runs the matching `call` on
 * `client.transactionManager` and returns an `Outcome` in place of throwing. The loyalty overload
 * taking a suspend lambda bridges it to the callback-based `onAmount` through `launchCallback`.
 */
package io.renbeza.client.transaction

import androidx.annotation.CheckResult
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Outcome
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.dispatch.ChunkedCollector
import io.renbeza.client.meta.dispatch.OutcomeFactory
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.dispatch.SuspendAction
import io.renbeza.client.meta.dispatch.request
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import io.renbeza.client.outcomeOf
import io.renbeza.client.chunk

/**
 * Suspends until the payment finishes and returns the resulting `Transaction`. A null `amount` is
 * allowed here and appears as "late" in the log string. The privileges listed include
 * `PURCHASE_LATE_AMOUNT` next to `PURCHASE`. `storeCard` carries its own `STORE_CARD` privilege
 * requirement.
 */
@Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
@CheckResult
suspend fun PaymentTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
) : Transaction {
    // The same object is the awaitable action and the `PaymentTransaction` request. Its properties
    // are fixed copies of the arguments taken when the object is built.
    val callable = object : SuspendAction<Transaction>(), PaymentTransaction {
        override val amount = amount
        override val posReferenceNumber = posReferenceNumber
        override val scheme = scheme
        override val storeCard: StoreCard? = storeCard
        override val surcharge: Boolean? = surcharge
        override val tipping: Tipping? = tipping

        // Drops the manager argument and forwards to the two-argument `onFailure` overload, so
        // failures reported by the manager go through the same path as the action's own failures.
        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        // Builds the log description. Null `amount`, `scheme` and `posReferenceNumber` print as
        // defaults, and null optional fields are left out. For example, amount null, scheme null
        // and pos reference "A1" give "amount: late; scheme: default; pos-ref-num: A1".
        override fun toString() = stringify(
            "PaymentTransaction.callAwait", "amount: ${amount ?: "late"}"
                .plus("; scheme: ${scheme ?: "default"}")
                .plus("; pos-ref-num: ${posReferenceNumber ?: "none"}")
                .plus(storeCard?.let { "; store-card: $it" } ?: "")
                .plus(surcharge?.let { "; surcharge: $it" } ?: "")
                .plus(tipping?.let { "; tipping: $it" } ?: "")
        )
    }

    // The caller's `options` handler goes to the manager unchanged. `requestCode` may be null.
    return manager.request(requestCode, callable, options)
}

/**
 * Same parameters as `call`, but the manager is taken from `client.transactionManager`. Any
 * `Throwable` raised while the call runs is converted by `OutcomeFactory.toOutcome` and returned,
 * not rethrown.
 */
@Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
@CheckResult
suspend fun PaymentTransaction.Caller.callCatching(
    client: Client,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
) : Outcome<Transaction> = try {
    // Wraps the successful result with its runtime class and a null failure.
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, requestCode, options), null)
} catch(t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * A suspending amount provider for loyalty transactions, in the same shape as the lambda accepted
 * by the loyalty `call` overloads.
 */
@HandledThread
typealias LoyaltyTransactionOnAmountSuspend = suspend (request: Request, loyaltyToken: LoyaltyToken) -> Amount

@Deprecated(
    message = "As of 1.5.1, use RequestHandlerOnTransactionRequestOptions",
    replaceWith = ReplaceWith("RequestHandlerOnTransactionRequestOptions")
)
typealias TransactionRequestOptionsCallback = (request: Request, options: RequestOptions, transactionOptions: TransactionRequestOptions?) -> Unit

/**
 * Unlike the payment call, `amount` is non-null here. This overload accepts a suspend lambda for
 * `onAmount` and delegates to the callback-based overload below.
 */
@Require(privileges = [Privileges.PURCHASE])
@CheckResult
suspend fun LoyaltyTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmount: suspend (Request, LoyaltyToken) -> Amount
) : Transaction {
    // Adapts the suspend lambda to `LoyaltyTransactionOnAmount`. Whenever the manager asks for an
    // amount, `launchCallback` runs the lambda and answers the given callback with its result or
    // failure.
    return call(manager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, requestCode, options, LoyaltyTransactionOnAmount { request, loyaltyToken, callback ->
        launchCallback(onAmount, request, loyaltyToken, callback)
    })
}

/**
 * The callback-based loyalty call. `onAmount` must eventually answer the `Action.Callback` it is
 * given for the transaction to continue.
 */
@Require(privileges = [Privileges.PURCHASE])
@CheckResult
suspend fun LoyaltyTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmount: LoyaltyTransactionOnAmount
) : Transaction {
    // Holds the same fields as the payment action, plus the `onAmount` hook required by
    // `LoyaltyTransaction`.
    val callable = object : SuspendAction<Transaction>(), LoyaltyTransaction {
        override val amount = amount
        override val posReferenceNumber = posReferenceNumber
        override val scheme = scheme
        override val storeCard: StoreCard? = storeCard
        override val surcharge: Boolean? = surcharge
        override val tipping: Tipping? = tipping

        // Forwards manager failures to the two-argument overload, as in the payment action.
        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        // `amount` is non-null, so it prints directly, with no "late" fallback.
        override fun toString() = stringify(
            "LoyaltyTransaction.callAwait", "amount: $amount"
                .plus("; scheme: ${scheme ?: "default"}")
                .plus("; pos-ref-num: ${posReferenceNumber ?: "none"}")
                .plus(storeCard?.let { "; store-card: $it" } ?: "")
                .plus(surcharge?.let { "; surcharge: $it" } ?: "")
                .plus(tipping?.let { "; tipping: $it" } ?: "")
        )

        // Each amount request from the manager is handed straight to the caller's
        // `LoyaltyTransactionOnAmount` with the same request, token and callback.
        override fun onAmount(request: Request, loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
            onAmount.onAmount(request, loyaltyToken, callback)
        }
    }

    return manager.request(requestCode, callable, options)
}

/**
 * The catching form of the suspend-lambda loyalty call. Any failure raised inside `call` is
 * returned as an `Outcome`.
 */
@Require(privileges = [Privileges.PURCHASE])
@CheckResult
suspend fun LoyaltyTransaction.Caller.callCatching(
    client: Client,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmount: suspend (Request, LoyaltyToken) -> Amount
) : Outcome<Transaction> = try {
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, requestCode, options, onAmount), null)
} catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * The catching form of the callback-based loyalty call. Overload resolution picks the target by
 * the type of `onAmount`.
 */
@Require(privileges = [Privileges.PURCHASE])
@CheckResult
suspend fun LoyaltyTransaction.Caller.callCatching(
    client: Client,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmount: LoyaltyTransactionOnAmount
) : Outcome<Transaction> = try {
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, requestCode, options, onAmount), null)
} catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * A refund with an optional late amount. It has no store-card, surcharge or tipping fields. A null
 * amount is logged as "late".
 */
@Require(privileges = [Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT])
@CheckResult
suspend fun RefundTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
) : Transaction {
    // The refund action carries only the amount, scheme and POS reference.
    val callable = object : SuspendAction<Transaction>(), RefundTransaction {
        override val amount = amount
        override val posReferenceNumber = posReferenceNumber
        override val scheme = scheme

        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        // For example, amount null and scheme null give "amount: late; scheme: default;
        // pos-ref-num: none".
        override fun toString() = stringify(
            "RefundTransaction.callAwait", "amount: ${amount ?: "late"}"
                .plus("; scheme: ${scheme ?: "default"}")
                .plus("; pos-ref-num: ${posReferenceNumber ?: "none"}")
        )
    }

    // Passes the caller's `options` handler through, as the payment call does.
    return manager.request(requestCode, callable, options)
}

/**
 * The catching form of the refund call. Its arguments match `call` except that the manager comes
 * from `client`.
 */
@Require(privileges = [Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT])
@CheckResult
suspend fun RefundTransaction.Caller.callCatching(
    client: Client,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
) : Outcome<Transaction> = try {
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, requestCode, options), null)
} catch(t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * Returns the transactions gathered from every chunk as one list. `batchNumber`, `origin` and
 * `entity` narrow the query, and all of them may be null.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
@CheckResult
suspend fun GetTransactions.Caller.call(
    manager: TransactionManager,
    batchNumber: String? = null,
    origin: Tier? = null,
    entity: Entity? = null,
    requestCode: Long? = null
) : List<Transaction> {
    // The collector also implements `GetTransactions`, so the manager reads the filters from this
    // same object.
    val callable = object : ChunkedCollector<Transaction>(1000), GetTransactions {
        override val batchNumber: String? = batchNumber
        override val entity: Entity? = entity
        override val origin: Tier? = origin

        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        // `entity` takes precedence in the log text. When it is set, `origin` is not shown. For
        // example, entity null, origin null and batch "7" give "batch-number: 7; origin: any".
        override fun toString() = stringify(
            "GetTransactions.callAwait", "batch-number: ${batchNumber ?: "none"}"
                .plus("; ${if (entity != null) "entity: $entity" else "origin: ${origin ?: "any"}"}")
        )
    }
    // The response arrives in chunks, which the collector gathers before the call resumes.
    return manager.request(requestCode, callable)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
@CheckResult
suspend fun GetTransactions.Caller.callCatching(
    client: Client,
    batchNumber: String? = null,
    origin: Tier? = null,
    entity: Entity? = null,
    requestCode: Long? = null
) : Outcome<List<Transaction>> = try {
    // The list itself is the result; its element type is erased at runtime, so there is no type to check.
    Outcome(call(client.transactionManager, batchNumber, origin, entity, requestCode), null)
} catch(t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * Returns every batch. There are no filters, so the request carries only `requestCode`.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
@CheckResult
suspend fun GetBatches.Caller.call(
    manager: TransactionManager,
    requestCode: Long? = null
) : List<Batch> {
    // Unlike the transaction query, this collector is built with its constructor defaults.
    val callable = object : ChunkedCollector<Batch>(), GetBatches {
        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        override fun toString() = stringify("GetBatches.callAwait")
    }
    // No options lambda is passed, so the manager's defaults apply.
    return manager.request(requestCode, callable)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
@CheckResult
suspend fun GetBatches.Caller.callCatching(
    client: Client,
    requestCode: Long? = null
) : Outcome<List<Batch>> = try {
    // Uses the `Outcome` constructor directly, not `outcomeOf`, as the transaction list does.
    Outcome(call(client.transactionManager, requestCode), null)
} catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * `requestId` may be null, which the log shows as "first". `receipt` is a `Tier` that is applied
 * to the transaction options before the request is sent.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
@CheckResult
suspend fun ProcessPendingTransaction.Caller.call(
    manager: TransactionManager,
    requestId: String? = null,
    receipt: Tier? = null,
    requestCode: Long? = null
) : Transaction {
    // Only `requestId` lives on the action. `receipt` is used only in the options lambda and the
    // log text.
    val callable = object : SuspendAction<Transaction>(), ProcessPendingTransaction {
        override val requestId = requestId

        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        override fun toString() = stringify(
            "ProcessPendingTransaction.callAwait", "request-id: ${requestId ?: "first"}"
                .plus("; receipt: ${receipt ?: "no"}")
        )
    }

    // The manager invokes this lambda with the request, its `RequestOptions` and the possibly null
    // `TransactionRequestOptions`. `applyReceipt` changes the latter only when both `receipt` and
    // those options are non-null.
    return manager.request(requestCode, callable) { request, ctx, options2 ->
        applyReceipt(receipt, request, ctx, options2)
    }
}

@Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
@CheckResult
suspend fun ProcessPendingTransaction.Caller.callCatching(
    client: Client,
    requestId: String? = null,
    receipt: Tier? = null,
    requestCode: Long? = null
) : Outcome<Transaction> = try {
    outcomeOf(Transaction::class.java, call(client.transactionManager, requestId, receipt, requestCode), null)
} catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * `requestId` is required here. `receipt` is a `Locale`: when given, a local receipt in that
 * locale is requested, and when null, a remote receipt is requested.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
@CheckResult
suspend fun GetTransaction.Caller.call(
    manager: TransactionManager,
    requestId: String,
    receipt: Locale? = null,
    requestCode: Long? = null
) : Transaction {
    // The action exposes only the required request id. The receipt locale is applied by the
    // options lambda.
    val callable = object : SuspendAction<Transaction>(), GetTransaction {
        override val requestId = requestId

        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        override fun toString() = stringify(
            "GetTransaction.callAwait", "request-id: $requestId"
                .plus("; receipt: ${receipt ?: "no"}")
        )
    }

    // `applyReceiptAndLocale` always sets the receipt tier on non-null options, so this call never
    // leaves the receipt at the manager's default.
    return manager.request(requestCode, callable) { request, ctx, options2 ->
        applyReceiptAndLocale(receipt, request, ctx, options2)
    }
}

@Require(privileges = [Privileges.GET_TRANSACTIONS])
@CheckResult
suspend fun GetTransaction.Caller.callCatching(
    client: Client,
    requestId: String,
    receipt: Locale? = null,
    requestCode: Long? = null
) : Outcome<Transaction> = try {
    // The catching form of the single-transaction lookup, wrapped with `Transaction`'s class.
    outcomeOf(Transaction::class.java, call(client.transactionManager, requestId, receipt, requestCode), null)
} catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * Fetches the receipt of one transaction. The optional `locale` becomes the card holder locale.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
@CheckResult
suspend fun GetReceipt.Caller.call(
    manager: TransactionManager,
    requestId: String,
    locale: Locale? = null,
    requestCode: Long? = null
) : Receipt {
    // The action's result type is `Receipt`, not `Transaction`.
    val callable = object : SuspendAction<Receipt>(), GetReceipt {
        override val requestId = requestId

        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        override fun toString() = stringify(
            "GetReceipt.callAwait", "request-id: $requestId"
                .plus("; locale: ${locale ?: "default"}")
        )
    }

    // With a null `locale` the options are left unchanged.
    return manager.request(requestCode, callable) { request, ctx, options2 ->
        applyCardHolderLocale(locale, request, ctx, options2)
    }
}

@Require(privileges = [Privileges.GET_TRANSACTIONS])
@CheckResult
suspend fun GetReceipt.Caller.callCatching(
    client: Client,
    requestId: String,
    locale: Locale? = null,
    requestCode: Long? = null
) : Outcome<Receipt> = try {
    // Wraps the receipt with its runtime class, as the transaction calls do.
    outcomeOf(Receipt::class.java, call(client.transactionManager, requestId, locale, requestCode), null)
} catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

/**
 * A null `requestId` appears as "latest" in the log. Both the caller's `options` handler and the
 * `locale` are applied through one lambda.
 */
@Require(privileges = [Privileges.CANCELLATION])
@CheckResult
suspend fun CancelTransaction.Caller.call(
    manager: TransactionManager,
    requestId: String? = null,
    locale: Locale? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
) : Transaction {
    // The cancellation action carries only the possibly null request id.
    val callable = object : SuspendAction<Transaction>(), CancelTransaction {
        override val requestId: String? = requestId

        override fun onFailure(manager: Manager<*>, request: Request?, f: Failure) = onFailure(request, f)

        override fun toString() = stringify(
            "CancelTransaction.callAwait", "request-id: ${requestId ?: "latest"}"
                .plus("; locale: ${locale ?: "default"}")
        )
    }

    // The lambda runs the caller's handler first, so a locale given here is set afterwards on the
    // transaction options.
    return manager.request(requestCode, callable) { request, ctx, options2 ->
        applyRequestOptions(options, locale, request, ctx, options2)
    }
}

@Require(privileges = [Privileges.CANCELLATION])
@CheckResult
suspend fun CancelTransaction.Caller.callCatching(
    client: Client,
    requestId: String? = null,
    locale: Locale? = null,
    requestCode: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Outcome<Transaction> = try {
    // The catching form of the cancellation. Its arguments are forwarded in the same order as
    // `call` declares them.
    outcomeOf(Transaction::class.java, call(client.transactionManager, requestId, locale, requestCode, options), null)
} catch(t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }

// Forwards to the caller's handler, then applies the card holder locale.
private fun applyRequestOptions(
    options: RequestHandlerOnTransactionRequestOptions?,
    locale: Locale?,
    request: Request,
    ctx: RequestOptions,
    options2: TransactionRequestOptions?
) {
    // The caller's handler sees only the request and its `RequestOptions`, not the transaction
    // options, and it runs even when those options are null.
    options?.onRequestOptions(request, ctx)
    // When either value is null, `cardHolderLocale` keeps whatever it already held.
    if (locale != null && options2 != null) {
        options2.cardHolderLocale = locale
    }
}

/**
 * Only `locale` and `options2` affect the result. Nothing changes when either is null.
 */
private fun applyCardHolderLocale(
    locale: Locale?,
    request: Request,
    ctx: RequestOptions,
    options2: TransactionRequestOptions?
) {
    if (locale != null && options2 != null) {
        options2.cardHolderLocale = locale
    }
}

/**
 * Sets the receipt tier only when both the tier and the transaction options exist. Otherwise the
 * existing value stays.
 */
private fun applyReceipt(
    receipt: Tier?,
    request: Request,
    ctx: RequestOptions,
    options2: TransactionRequestOptions?
) {
    if (receipt != null && options2 != null) {
        options2.receipt = receipt
    }
}

// A given locale asks for a local receipt, otherwise the receipt is remote.
private fun applyReceiptAndLocale(
    locale: Locale?,
    request: Request,
    ctx: RequestOptions,
    options2: TransactionRequestOptions?
) {
    // With a null locale the tier becomes `REMOTE`, and with a non-null locale it becomes `LOCAL`.
    if (options2 != null) {
        options2.receipt = if (locale == null) Tier.REMOTE else Tier.LOCAL
    }
    // The return on null options comes after the tier step, which has its own null check.
    if (options2 == null) {
        return
    }
    // Unlike `applyCardHolderLocale`, this assigns even a null locale, replacing any earlier
    // value.
    options2.cardHolderLocale = locale
}

// Runs the suspending amount callback in the scope of the awaiting action and reports its outcome.
private fun launchCallback(
    onAmount: suspend (Request, LoyaltyToken) -> Amount,
    request: Request,
    loyaltyToken: LoyaltyToken,
    callback: Action.Callback<Amount>
) {
    // The cast throws `ClassCastException` if the request's action is not a `SuspendAction`. The
    // action supplies the liveness flag and the continuation used below.
    val action = request.action as SuspendAction<*>
    // The handler gives access to `fail`, `respondWith` and direct invocation with the amount.
    val handler = callback as ResponseHandler<Amount>
    // a single amount has no chunked source
    val chunkSource: Any? = null

    // A dead action fails the request locally with reason "scope not alive" and never calls
    // `onAmount`.
    when {
        !action.alive -> handler.fail(request, 330, reason = "scope not alive", origin = Tier.LOCAL)
        else -> action.continuation?.context?.let { context ->
            CoroutineScope(context).launch {
                // Any exception from `onAmount` becomes an `Outcome` failure, so the handler is
                // answered from inside the coroutine rather than the exception escaping `launch`.
                val outcome = try {
                    outcomeOf(Amount::class.java, onAmount(request, loyaltyToken), null)
                } catch (t: Throwable) { OutcomeFactory.toOutcome(throwable = t) }
                when {
                    // A failure is passed back to the manager through `respondWith` with the same
                    // request.
                    outcome.failure != null -> handler.respondWith(request, outcome.failure)
                    outcome.result == null && chunkSource != null -> {
                        val chunk = chunk(chunkSource)
                        when {
                            chunk != null && !chunk.last -> handler.processChunk(chunk)
                            else -> handler.abort(
                                request,
                                -5,
                                "no more chunks"
                            )
                        }
                    }
                    else -> handler(request, outcome.result as Amount)
                }
            }
        }
    }
}
