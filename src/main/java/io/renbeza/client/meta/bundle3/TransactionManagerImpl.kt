/*
 * Dispatches transaction actions. It maps message ids to action classes and builds per-class
 * metadata: parameters, timeouts, privileges and mappers. It turns actions into invocations, fills
 * and checks request options against the connected client's version and capabilities, and routes
 * card-info and loyalty-token messages. It also converts remote failures into client status codes.
 * Options pass through createOptions, then applyLanguage, then checkOptions. Cancellability comes
 * from the terminal cancellation policy read from client capabilities, and it is shared by
 * accepts, cancellable and latestRequestId through isCancellable and validMaxDuration. Failures go
 * through buildFailure before reaching the inherited handling.
 */
package io.renbeza.client.meta.bundle3

import android.os.PersistableBundle
import android.util.Log
import androidx.annotation.WorkerThread
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.meta.bundle2.RequestSender
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.ActionMeta
import io.renbeza.client.meta.dispatch.ClientCapabilities
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.PrivilegeFactory
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.RequestOptionsImpl
import io.renbeza.client.meta.dispatch.RequestRecord
import io.renbeza.client.meta.dispatch.RequestView
import io.renbeza.client.meta.dispatch.TimedFilter
import io.renbeza.client.meta.dispatch.Versions
import io.renbeza.client.meta.dispatch.createFailure
import io.renbeza.client.meta.keys.MessageIdRegistry
import io.renbeza.client.meta.keys.Modules.BundleKeys.UserKeys
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.terminal.AidValue
import io.renbeza.client.meta.terminal.CardInfo
import io.renbeza.client.meta.terminal.DeadlineCancellationPolicy
import io.renbeza.client.meta.terminal.TransactionRecord
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.CardTransactionAction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit
import io.renbeza.client.contains
import io.renbeza.client.domain.batchTypeOf
import io.renbeza.client.rootCause
import io.renbeza.client.supportedLanguages

/**
 * Serves as the request dispatcher for TransactionAction, as the TransactionManager answering
 * cancellable, and as a TimedFilter through accepts and code.
 */
internal class TransactionManagerImpl(requests: RequestView<TransactionAction<*>>) : RequestDispatcher<TransactionAction<*>>(requests), TransactionManager, TimedFilter {

    /**
     * Fixed at 10 and exposed to callers only through the code property.
     */
    @JvmField val MAX_PENDING: Int = 10

    /**
     * Built on first read of cancelCodes from the package-level AcceptedResponseCodes initializer.
     * The NONE mode means the lazy value takes no lock.
     */
    @JvmField val AcceptedResponseCodes: Lazy<Set<Int>> = lazy(LazyThreadSafetyMode.NONE, io.renbeza.client.meta.bundle3.AcceptedResponseCodes)

    /**
     * The sender wraps this dispatcher with a BundleCodec bound to the inherited client and
     * logger.
     */
    override fun createProcessor(): RequestSender<TransactionAction<*>> =
        RequestSender(this, BundleCodec(client, logger))

    /**
     * Keeps only completed payment, loyalty or process-pending records that can still be cancelled
     * at time. Because latest is null and the default is true, every policy branch in
     * isCancellable returns true here. So the test reduces to having a request id, the
     * CANCELLATION privilege and an open cancellation window.
     */
    override fun accepts(processed: RequestRecord<*>, time: Long): Boolean {
        val type = processed.actionStats.type
        if (type != MessageIdRegistry.paymentTransaction() && type != MessageIdRegistry.loyaltyTransaction() && type != MessageIdRegistry.processPendingTransaction()) return false
        if (processed.state != RequestState.COMPLETED) return false

        // The processor is needed to look up the terminal's cancellation policy, so records
        // without one are rejected.
        val processor = processed.processor ?: return false

        return isCancellable(processed.transactionRequestId, processor, processed.completed, time, null, true)
    }

    /**
     * Uses an unchecked cast, so options of any other type throw ClassCastException.
     */
    override fun options(request: Request): TransactionRequestOptions =
        request.options as TransactionRequestOptions

    /**
     * Card transactions are tagged with the request's transactionRequestId, not a field of the
     * action. The four id-based actions use their own requestId. Every other action gets no tag.
     */
    override fun requestTag(request: RequestImpl): String? = when (val action = request.action) {
        is ProcessPendingTransaction -> action.requestId
        is CardTransactionAction<*> -> request.transactionRequestId
        is GetTransaction -> action.requestId
        is GetReceipt -> action.requestId
        is CancelTransaction -> action.requestId
        else -> null
    }

    /**
     * Returns the request id to cancel, or null. A refund in a final state is never cancellable.
     * Any other final state except COMPLETED is rejected as well. Everything else needs a
     * processor and a request id, then goes through isCancellable using the transaction date.
     * Example: a COMPLETED payment with both values and an open window returns its requestId.
     */
    override fun cancellable(transaction: Transaction, latest: Boolean, time: Long, defaultCancellable: Boolean): String? {
        return when {
            transaction.type == TransactionTypes.REFUND && transaction.state.final -> null
            transaction.state.final && transaction.state != TransactionStates.COMPLETED -> null
            else -> {
                val processor = transaction.processor
                    ?: return null
                val requestId = transaction.requestId
                    ?: return null

                if (isCancellable(requestId, processor, transaction.date, time, latest, defaultCancellable))
                    return requestId
                else
                    return null
            }
        }
    }

    /**
     * Requires, in this order, a non-null id, the CANCELLATION privilege and an open window. After
     * that the policy's latest setting decides. With no policy or a null setting, the result is
     * true only when latest is true, and otherwise defaultCancellable. FULL uses latest when
     * given, and otherwise the default. Any other value always allows it. Example: latest false,
     * default true, no policy returns true.
     */
    fun isCancellable(transactionRequestId: String?, processor: PaymentProcessor, transactionDate: Long, time: Long, latest: Boolean?, defaultCancellable: Boolean): Boolean {

        if (transactionRequestId == null)
            return false

        if (!client.contains(Privileges.CANCELLATION))
            return false

        // The policy comes back together with the validity flag so that its latest setting can be
        // checked below without a second lookup.
        val (valid, policy) = validMaxDuration(processor, transactionDate, time, defaultCancellable)
        if (!valid)
            return false

        when (policy?.latest) {
            null -> return if (latest == true) true else defaultCancellable
            ClientCompatibility.FULL -> return latest ?: defaultCancellable
            else -> return true
        }
    }

    /**
     * Each call makes fresh options bound to the client's application and the given envelope.
     */
    override fun createOptions(requestId: Envelope): DefaultTransactionRequestOptions =
        DefaultTransactionRequestOptions(client.clientOptions.application, requestId)

    /**
     * Nine message ids map to action classes. Any other id, including null, yields null, so the
     * message is not treated as a transaction action.
     */
    override fun resolveType(messageId: ModuleId?): Class<out TransactionAction<*>>? = when (messageId) {
        MessageIdRegistry.loyaltyTransaction() -> LoyaltyTransaction::class.java
        MessageIdRegistry.paymentTransaction() -> PaymentTransaction::class.java
        MessageIdRegistry.getTransaction() -> GetTransaction::class.java
        MessageIdRegistry.refundTransaction() -> RefundTransaction::class.java
        MessageIdRegistry.getReceipt() -> GetReceipt::class.java
        MessageIdRegistry.getTransactions() -> GetTransactions::class.java
        MessageIdRegistry.getBatches() -> GetBatches::class.java
        MessageIdRegistry.cancelTransaction() -> CancelTransaction::class.java
        MessageIdRegistry.processPendingTransaction() -> ProcessPendingTransaction::class.java
        else -> null
    }

    /**
     * Maps an action instance to the same nine classes. Actions outside that set give null.
     */
    override fun typeOf(action: TransactionAction<*>): Class<out TransactionAction<*>>? = when (action) {
        is LoyaltyTransaction -> LoyaltyTransaction::class.java
        is PaymentTransaction -> PaymentTransaction::class.java
        is RefundTransaction -> RefundTransaction::class.java
        is GetTransaction -> GetTransaction::class.java
        is GetReceipt -> GetReceipt::class.java
        is GetTransactions -> GetTransactions::class.java
        is GetBatches -> GetBatches::class.java
        is CancelTransaction -> CancelTransaction::class.java
        is ProcessPendingTransaction -> ProcessPendingTransaction::class.java
        else -> null
    }

    /**
     * Builds metadata per action class. Timeouts and margins are in milliseconds. The messages
     * array pairs a message id with a flag; handleMessage forwards card info only when that flag
     * is true. Classes outside the nine return null.
     */
    override fun createMeta(type: Class<out TransactionAction<*>>, internal: Boolean): ActionMeta<TransactionAction<*>>? = when (type) {
        // Differs from PaymentTransaction in several ways. Its first parameter is built with
        // false. It also takes the loyalty-token message and needs only PURCHASE. It has a longer
        // timeout, 300000 with a 30000 margin. The fourth to sixth parameters carry the store-card
        // privilege and version lower bounds.
        LoyaltyTransaction::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.loyaltyTransaction(), false,
                firstParam = ActionMeta.Param.firstArgument(false),
                secondParam = ActionMeta.Param.secondArgument(true),
                thirdParam = ActionMeta.Param.thirdArgument(true, 3, 32),
                fourthParam = ActionMeta.Param.fourthArgument(true, privilege = Privileges.STORE_CARD, since = Versions.storeCardVersion()),
                fifthParam = ActionMeta.Param.fifthArgument(true, since = Versions.surchargeVersion()),
                sixthParam = ActionMeta.Param.sixthArgument(true, since = Versions.tippingVersion()),
                timeout = 300000L,
                timeoutMargin = 30000L,
                messages = arrayOf(
                    MessageIdRegistry.loyaltyToken() to ActionMeta.Param.messageArgument(),
                    MessageIdRegistry.cardInfo() to true,
                ),
                privileges = PrivilegeFactory.of(Privileges.PURCHASE),
            )

        // Privileges come from including PURCHASE and PURCHASE_LATE_AMOUNT. Results pass through
        // PaymentResultMapper.
        PaymentTransaction::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.paymentTransaction(), false,
                firstParam = ActionMeta.Param.firstArgument(true),
                secondParam = ActionMeta.Param.secondArgument(true),
                thirdParam = ActionMeta.Param.thirdArgument(true, 3, 32),
                fourthParam = ActionMeta.Param.fourthArgument(true, privilege = Privileges.STORE_CARD, since = Versions.storeCardVersion()),
                fifthParam = ActionMeta.Param.fifthArgument(true, since = Versions.surchargeVersion()),
                sixthParam = ActionMeta.Param.sixthArgument(true, since = Versions.tippingVersion()),
                timeout = 240000L,
                timeoutMargin = 20000L,
                messages = arrayOf(MessageIdRegistry.cardInfo() to true),
                privileges = PrivilegeFactory.including(Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT),
                resultMapper = PaymentResultMapper,
            )

        // Takes only three parameters, so store card, surcharge and tipping never apply to
        // refunds.
        RefundTransaction::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.refundTransaction(), false,
                firstParam = ActionMeta.Param.firstArgument(true),
                secondParam = ActionMeta.Param.secondArgument(true),
                thirdParam = ActionMeta.Param.thirdArgument(true, 3, 32),
                timeout = 180000L,
                timeoutMargin = 20000L,
                messages = arrayOf(MessageIdRegistry.cardInfo() to true),
                privileges = PrivilegeFactory.including(Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT),
                resultMapper = RefundResultMapper,
            )

        // GetTransaction and GetReceipt share every setting except the response mapper. Either
        // transaction-read privilege is enough for both.
        GetTransaction::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.getTransaction(), true,
                firstParam = ActionMeta.Param.firstArgument(false, 5),
                query = ActionMeta.Query.of(true),
                timeout = 35000L,
                privileges = PrivilegeFactory.either(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
            )

        GetReceipt::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.getReceipt(), true,
                firstParam = ActionMeta.Param.firstArgument(false, 5),
                query = ActionMeta.Query.of(true),
                timeout = 35000L,
                privileges = PrivilegeFactory.either(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
                responseMapper = ReceiptResponseMapper,
            )

        // Unlike the single-item queries, this uses including rather than either for the two read
        // privileges. It allows 60000 ms and adds a state reducer alongside both mappers.
        GetTransactions::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.getTransactions(), true,
                firstParam = ActionMeta.Param.firstArgument(true),
                secondParam = ActionMeta.Param.secondArgument(true, 2),
                thirdParam = ActionMeta.Param.thirdArgument(true),
                query = ActionMeta.Query.of(true, true),
                timeout = 60000L,
                privileges = PrivilegeFactory.including(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
                resultMapper = TransactionsResultMapper,
                responseMapper = TransactionsResponseMapper,
                stateReducer = TransactionPrivilegeResolver,
            )

        // Takes no parameters at all, only the two-flag query and either read privilege.
        GetBatches::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.getBatches(), true,
                query = ActionMeta.Query.of(true, true),
                timeout = 35000L,
                privileges = PrivilegeFactory.either(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
            )

        // Has a null timeout and needs only CANCELLATION. Its single parameter may be filled from
        // latestRequestId in resolveInfo.
        CancelTransaction::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.cancelTransaction(), false,
                firstParam = ActionMeta.Param.firstArgument(false, 5),
                timeout = null,
                privileges = PrivilegeFactory.of(Privileges.CANCELLATION),
                responseMapper = CancelResponseMapper,
            )

        // Needs the remote read privilege combined with either PURCHASE or REFUND.
        ProcessPendingTransaction::class.java ->
            ActionMeta(
                type, internal, MessageIdRegistry.processPendingTransaction(), false,
                firstParam = ActionMeta.Param.firstArgument(true, 5),
                query = ActionMeta.Query.of(true),
                timeout = 240000L,
                timeoutMargin = 20000L,
                messages = arrayOf(MessageIdRegistry.cardInfo() to true),
                privileges = PrivilegeFactory.combine(
                    Privileges.GET_TRANSACTIONS_REMOTE,
                    PrivilegeFactory.either(Privileges.PURCHASE, Privileges.REFUND),
                ),
            )

        else -> null
    }

    /**
     * Normalizes the action through TransactionActionFactory and resolves its metadata. A null
     * from either step means no invocation. Arguments are listed in the order the metadata
     * declares its parameters. For payment and loyalty that order is amount, scheme, reference
     * number, store card, surcharge and tipping.
     */
    override fun resolveInfo(
        action: TransactionAction<*>,
        operation: Int,
    ): ActionInvocation<TransactionAction<*>>? {
        val request = TransactionActionFactory.createAction(action, this)
            ?: return null

        val callback = resolveMeta(request)
            ?: return null

        // For CancelTransaction without a requestId, latestRequestId supplies one. If that is also
        // null, a FailureImpl with code 1800 and detailed code 1002 is passed as the argument
        // instead of an id.
        return when (request) {
            is LoyaltyTransaction ->
                ActionInvocation(
                    request,
                    callback,
                    operation,
                    request.amount,
                    request.scheme,
                    request.posReferenceNumber,
                    request.storeCard,
                    request.surcharge,
                    request.tipping,
                )

            is PaymentTransaction ->
                ActionInvocation(
                    request,
                    callback,
                    operation,
                    request.amount,
                    request.scheme,
                    request.posReferenceNumber,
                    request.storeCard,
                    request.surcharge,
                    request.tipping,
                )

            is RefundTransaction ->
                ActionInvocation(request, callback, operation,
                    request.amount,
                    request.scheme,
                    request.posReferenceNumber,
                )

            is GetTransaction ->
                ActionInvocation(request, callback, operation, request.requestId)

            is GetReceipt ->
                ActionInvocation(request, callback, operation, request.requestId)

            is GetTransactions ->
                ActionInvocation(request, callback, operation,
                    request.origin,
                    request.batchNumber,
                    request.entity,
                )

            is CancelTransaction ->
                ActionInvocation(request, callback, operation, request.requestId ?: latestRequestId()
                ?: FailureImpl(
                    code = 1800,
                    detailedCode = 1002,
                    message = "!latest",
                ))

            is ProcessPendingTransaction -> {
                // Only the pending request's id is passed, matching the single parameter declared
                // for it.
                ActionInvocation(request, callback, operation, request.requestId)
            }

            else ->
                ActionInvocation(request, callback, operation)
        }
    }

    /**
     * Copies locale, amount ISO codes and card selection from the bundle only when each key is
     * present, so earlier values survive missing keys. The cast throws if the options are not
     * DefaultTransactionRequestOptions. The result of super.applyLanguage is returned.
     */
    override fun applyLanguage(options: RequestOptionsImpl, request: PersistableBundle): RequestOptionsImpl {
        (options as DefaultTransactionRequestOptions).apply {
            // The tag is parsed with Locale.forLanguageTag; for example, "de-CH" gives language de
            // and country CH.
            request.getValue(UserKeys.LOCALE)?.let { setCardHolderLocale(Locale.forLanguageTag(it)) }
            request.getValue(UserKeys.AMOUNT_ISO_CODES)?.let { amountIsoCodes = it }
            request.getValue(UserKeys.CARD_SELECTION)?.let { cardSelection = it }
            // Assigned unconditionally, so a bundle without this key clears any earlier batch
            // type.
            batchType = request.getValue(UserKeys.BATCH_TYPE)?.let { batchTypeOf(it) }

            // If the capabilities are not ClientCapabilities or carry no terminal, the application
            // ids stay as they were.
            val terminalConfig = (client.clientManager.capabilities as? ClientCapabilities)?.terminal
            if (terminalConfig != null) {
                // When the terminal lists supported application ids, their values replace
                // applicationIds wholesale.
                terminalConfig.supportedApplicationIds?.values?.let { applicationIds = it }
            }
        }
        return super.applyLanguage(options, request)
    }

    /**
     * Counts options that the client's version cannot honour and only logs them. The one hard
     * failure is an unsupported application id on versions that support application ids. Options
     * of other classes go straight to super.
     */
    override fun checkOptions(options: RequestOptionsImpl, capabilities: ClientCapabilities): FailureImpl? {
        if (options is DefaultTransactionRequestOptions) {
            val version = capabilities.descriptor.version
            val appTitles = options.appTitles
            val appTexts = options.appTexts

            var issues = 0

            // The checks nest, so the oldest versions test every text id. Example: a version below
            // all three bounds, with titles holding 110 and 120 but no 200 and no card placeholder
            // in 100, adds 2 issues.
            if (version < Versions.tippingVersion()) {
                issues += if (appTitles.containsKey(120) || appTexts.containsKey(120)) 1 else 0

                if (version < Versions.surchargeVersion()) {
                    if (version < Versions.storeCardVersion()) {
                        issues += if (appTitles.containsKey(200) || appTexts.containsKey(200)) 1 else 0
                        issues += if (CardPlaceholderMatcher(appTitles[100]) || CardPlaceholderMatcher(appTexts[100])) 1 else 0
                    }

                    issues += if (appTitles.containsKey(110) || appTexts.containsKey(110)) 1 else 0
                }
            } else {
                // From the tipping version onward, any unsupported title or text id adds a single
                // issue in total, not one per id.
                if (!capabilities.supportedLocalisedTextIds.containsAll(appTitles.keys) ||
                    !capabilities.supportedLocalisedTextIds.containsAll(appTexts.keys)
                ) {
                    issues += 1
                }
            }

            // A null locale is skipped. Otherwise its language must appear in the client's
            // supported languages.
            if (version >= Versions.languageVersion()) {
                options.cardHolderLocale?.apply {
                    if (language !in capabilities.supportedLanguages()) {
                        issues += 1
                    }
                }
            }

            // Before application-id support, a card selection and any application ids each count
            // as one issue.
            if (version < Versions.applicationIdsVersion()) {
                issues += if (options.cardSelection != null) 1 else 0
                issues += if (options.applicationIds.isNotEmpty()) 1 else 0
            }

            // A warning is written only when a logger exists, at least one issue was counted and
            // WARN is enabled.
            val currentLog = logger
            if (currentLog != null && issues > 0 && currentLog.isEnabledAt(Log.WARN)) {
                val message = currentLog.event("%d unsupported transaction request option(s): %s -> %s", issues, version, options)
                if (Objects.nonNull(message)) {
                    currentLog.log(currentLog.tag, Log.WARN, message!!)
                } else if (message != null) {
                    currentLog.log(currentLog.tag, Log.WARN, message)
                }
            }

            // An id counts as unsupported when it is not an AidValue or when the capabilities
            // return nothing for its aid. Any such id fails the request with code 320 and detailed
            // code 1035.
            if (version >= Versions.applicationIdsVersion()) {
                val unsupportedAppIds = options.applicationIds.filter { it !is AidValue || capabilities.get(it.aid) == null }

                if (unsupportedAppIds.isNotEmpty()) {
                    return FailureImpl(
                        code = 320,
                        detailedCode = 1035,
                        severity = 70,
                        message = "unsupported application id(s): ${unsupportedAppIds.map { it.aid }}",
                    )
                }
            }
        }

        return super.checkOptions(options, capabilities)
    }

    /**
     * For a RequestImpl, a status code is chosen from the root cause and the result. When no
     * status is chosen, the failure goes to super.
     */
    override fun buildFailure(reason: Any, request: Request?, result: Any?, callbackId: Int?): FailureImpl {
        val failure = FailureImpl.from(reason, request)
        // Client-side failure codes are returned as they are
        if (failure.code in (1000 until 2000)) {
            return failure
        }

        if (request is RequestImpl) {
            // If the root cause is not a FailureImpl, firstCause stays null and only the
            // result-based branches below can match.
            val firstCause = failure.rootCause() as? FailureImpl
            var cause = firstCause?.findFailureMessage(false)
            val codeHash = cause?.codeHash()

            // Branches are tried top to bottom, so cause codes win over the result state. Example:
            // cause code 12010 with a DECLINED record gives 1800, not 1000.
            val statusCode: Int? = when {
                firstCause?.code == 12000 &&
                        (firstCause?.detailedCode == 5020 || firstCause?.detailedCode == 5025) -> 1400
                firstCause?.code == 12000 && codeHash == alphaCode -> 1400
                firstCause?.code == 12500 && firstCause?.detailedCode == 2121 -> 1400
                firstCause?.code == 12010 -> 1800
                firstCause?.code == 12020 -> 1810
                firstCause?.code == 12030 -> 1300

                // Applies only to a record on a non-detached invocation. Example: a COMPLETED
                // record whose cause has detailed code 5030 gives 1500. A CANCELLED record with an
                // unlisted detail gives 1100.
                result is TransactionRecord && !request.actionInvocation.detached -> when (result.state) {
                    TransactionStates.DECLINED -> when {
                        codeHash == betaCode || firstCause?.detailedCode == -4864 ->
                            1010
                        else ->
                            1000
                    }
                    TransactionStates.PROCESSING ->
                        1300
                    else -> when (firstCause?.detailedCode) {
                        5510 -> 1410
                        5520 -> 1510
                        5540 -> 1600
                        5030 -> 1500
                        5031, 5032 -> 1550
                        else -> when {
                            // Anything left over gives 1200 unless the record is CANCELLED or the
                            // cause code is 900.
                            result.state != TransactionStates.CANCELLED && firstCause?.code != 900 ->
                                1200
                            else ->
                                1100
                        }
                    }
                }

                // With no result, a cause code of 900 on a non-detached invocation still maps to
                // 1100.
                result == null && !request.actionInvocation.detached && firstCause?.code == 900 -> 1100

                // Reached by a non-record result, or by a record on a detached invocation. Both
                // leave the status null, so super handles them.
                result != null -> null
                else -> when {
                    // With no result and a detached or never-submitted request, no status is set.
                    // Otherwise the status is 1300.
                    request.actionInvocation.detached || request.submittedTime == null -> null
                    else -> 1300
                }
            }

            // The new failure is marked REMOTE. It keeps the cause's message and error and falls
            // back to the wrapped failure's own values.
            if (statusCode != null) {
                val createdFailure = FailureImpl(
                    requestId = request.envelope,
                    callbackId = callbackId,
                    code = createFailure(statusCode),
                    failureMessage = firstCause?.findFailureMessage(false),
                    origin = Tier.REMOTE,
                    message = firstCause?.message ?: failure.message,
                    error = firstCause?.error ?: failure.error,
                )

                // A status in cancelCodes attaches a copy of the record with state CANCELLED
                // instead of the record as received.
                var record = result as? TransactionRecord
                if (statusCode in cancelCodes) {
                    record = copyWithState(record, TransactionStates.CANCELLED)
                }
                createdFailure.setValue(record)

                // The record's diagnostic message, when present, replaces the cause message found
                // earlier.
                record?.diagnosticMessage?.let { cause = it }
                createdFailure.setFailureMessage(cause)

                return createdFailure
            }
        }

        // Super receives the wrapped failure, not the original reason.
        return super.buildFailure(failure, request, result, callbackId)
    }

    /**
     * Always returns MAX_PENDING, that is 10.
     */
    override val code: Int get() = MAX_PENDING

    /**
     * Each read goes through the lazy set, so the first read builds it.
     */
    val cancelCodes: Set<Int> get() = AcceptedResponseCodes.value

    /**
     * Takes the first request state passing ActionStateResolver. Its id is returned only when it
     * has a processor and its window is still open at the current time. The default of true means
     * a missing policy or terminal configuration counts as open.
     */
    fun latestRequestId(): String? {
        val latest = filterRequestStates(ActionStateResolver).firstOrNull()
        if (latest != null) {
            val requestId = latest.transactionRequestId
            if (requestId != null && validMaxDuration(latest.processor ?: return null, latest.createdAt, defaultCancellable = true).first) {
                return requestId
            }
        }
        return null
    }

    /**
     * Handles card-info and loyalty-token messages here. It returns true when one of them was
     * handled, and otherwise returns whatever super.handleMessage returns, which may be null.
     */
    @WorkerThread override fun handleMessage(
        o: RequestImpl,
        p: Packet,
        data: Any?,
        q: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?,
    ): Boolean? {
        val id = p.id
        val handled = when {
            // Card info is forwarded only if the request's action takes it among its messages. When
            // accepted, a timeout callback is scheduled before the message is handed to q.
            // Returning false lets super.handleMessage process the message.
            o.action is CardTransactionAction && id == MessageIdRegistry.cardInfo() ->
                if (o.info.descriptor.messages.firstOrNull { it.first == id }?.second == true) {
                    // The data is cast with as, so a message whose data is not CardInfo throws
                    // here.
                    cancelOnTimeout(o, data as CardInfo)

                    // Passes true as the data and false as the last flag. The return value of q is
                    // not used.
                    q(o, p, true, null, null, null, false)

                    true
                } else {
                    false
                }

            // A non-token payload becomes null through as?. The outcome of dispatchMessage, with
            // 200, becomes the handled flag, and its callback forwards to dispatchLoyalty.
            o.action is LoyaltyTransaction && id == MessageIdRegistry.loyaltyToken() ->
                dispatchMessage(o, id, data as? LoyaltyToken, 200) { param, token ->
                    dispatchLoyalty(o, p, token, param, q)
                }

            else ->
                false
        }

        return if (handled) true else super.handleMessage(o, p, data, q)
    }

    /**
     * The time is moved back 10000 ms before remainingTime is asked. For example, 1000000 becomes
     * 990000. Without a terminal configuration the result is the default with no policy. A null
     * remaining time also yields the default. Otherwise only a positive remaining time counts as
     * valid.
     */
    fun validMaxDuration(processor: PaymentProcessor, transactionDate: Long, time: Long = System.currentTimeMillis(), defaultCancellable: Boolean): Pair<Boolean, DeadlineCancellationPolicy?> {
        val terminalConfig = (client.clientManager.capabilities as? ClientCapabilities)?.terminal
        if (terminalConfig != null) {
            val policy = terminalConfig.cancellationPolicy(processor)
            val remaining = policy?.remainingTime(transactionDate, time - 10000L, TimeUnit.MILLISECONDS)
            return (if (remaining == null) defaultCancellable else remaining > 0L) to policy
        }
        return defaultCancellable to null
    }

    /**
     * Schedules callback 335 for the request. When it fires, the request is dispatched again with
     * the card info wrapped in CardCallbackExecution.
     */
    fun cancelOnTimeout(o: RequestImpl, p: CardInfo) {
        scheduleCallback(o, 335, false, false) {
            dispatchRequest(o, callback = CardCallbackExecution(o, p))
        }
    }

    /**
     * The handle is obtained first because LoyaltyAmountCallback needs it together with the token
     * and the original packet.
     */
    fun dispatchLoyalty(
        request: RequestImpl,
        message: Packet,
        loyaltyToken: LoyaltyToken,
        param: ActionMeta.Param,
        callback: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?,
    ) {
        // RequestMapper binds the request, the forwarding callback and the parameter into the
        // callback registered on the request.
        val handle = request.obtainCallback(RequestMapper(request, callback, param))

        dispatchRequest(request, handle, LoyaltyAmountCallback(request, loyaltyToken, handle, message))
    }
}
