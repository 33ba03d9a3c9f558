/*
 * Converts transaction actions into request PersistableBundles and parses response bundles back
 * into transaction, receipt, batch and card models, acting as the MessageGateway for transaction
 * actions. Outgoing, buildMessage and fillRequestBundle run writeTransactionFields, which picks
 * write helpers by action type; each helper puts its keys into one shared message bundle.
 * Incoming, buildResponse picks a path by message id, and readResult picks readTransaction,
 * readTransactionContext, readTransactions or readBatches by action type, each delegating to
 * smaller readers. Most single-object readers log and return null on failure, while readAmount,
 * and the list readers under FULL compatibility, throw InvalidDataException. The protocol version
 * decides store card naming, where options are placed, localized texts and how receipt templates
 * are chosen.
 */
package io.renbeza.client.meta.bundle3

import android.util.Log
import io.renbeza.client.meta.bundle2.LOCALIZED_TEXTS_VERSION
import io.renbeza.client.meta.bundle2.VERSION_4
import io.renbeza.client.meta.bundle2.VERSION_5
import io.renbeza.client.meta.bundle2.VERSION_7
import io.renbeza.client.meta.bundle2.optionsBundleVersion
import android.os.PersistableBundle
import io.renbeza.client.Entity
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.PaymentProcessors
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.TippingLocalOptions
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.bridge.mapToBundle
import io.renbeza.client.meta.bundle2.BundleReader
import io.renbeza.client.meta.bundle2.MessageGateway
import io.renbeza.client.meta.bundle2.MetaCache
import io.renbeza.client.meta.bundle2.resolveAs
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.RequestOptionsImpl
import io.renbeza.client.meta.format.BatchStatus
import io.renbeza.client.meta.format.FieldMap
import io.renbeza.client.meta.format.ReceiptFields
import io.renbeza.client.meta.format.TemplateId
import io.renbeza.client.meta.format.TemplateParser
import io.renbeza.client.meta.format.TemplateRegistry
import io.renbeza.client.meta.format.EMPTY
import io.renbeza.client.meta.format.normalize
import io.renbeza.client.meta.format.ofLocale
import io.renbeza.client.meta.keys.MessageIdRegistry
import io.renbeza.client.meta.keys.MessageType
import io.renbeza.client.meta.keys.Modules.BundleKeys
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.manager.AidMatching
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Category2
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.InvalidDataException
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.getNestedBundle
import io.renbeza.client.meta.message.getPairOrThrow
import io.renbeza.client.meta.message.getStringAt
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.message.getValueByHash
import io.renbeza.client.meta.message.getValueOrThrow
import io.renbeza.client.meta.message.putNestedBundle
import io.renbeza.client.meta.message.putValue
import io.renbeza.client.meta.message.putValueByName
import io.renbeza.client.meta.message.encodeChunk
import io.renbeza.client.meta.terminal.CardDetails
import io.renbeza.client.meta.terminal.CardInfo
import io.renbeza.client.meta.terminal.ConfiguredTerminal
import io.renbeza.client.meta.terminal.DefaultAcquirer
import io.renbeza.client.meta.terminal.DefaultBatch
import io.renbeza.client.meta.terminal.DefaultStore
import io.renbeza.client.meta.terminal.ReceiptImpl
import io.renbeza.client.meta.terminal.ReceiptTokenImpl
import io.renbeza.client.meta.terminal.Surcharge
import io.renbeza.client.meta.terminal.TerminalRef
import io.renbeza.client.meta.terminal.TransactionRecord
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.StoreCard
import io.renbeza.client.transaction.TransactionAction
import java.util.Locale
import java.util.Objects
import io.renbeza.client.domain.batchTypeOf
import io.renbeza.client.domain.processor

/**
 * Converts transaction actions to request bundles and transaction results back from response bundles.
 *
 * The `write*` helpers put their values into the given bundle and return a new, empty bundle.
 */
internal class BundleCodec(
    override val client: ClientImpl,
    override val log: Log2,
) : MessageGateway<TransactionAction<*>> {

    /**
     * Overrides the gateway's retry limit with a fixed value of 10.
     */
    override val retryLimit: Int = 10

    /**
     * A single registry per codec, shared by every readTransactionContext call, which loads the
     * receipt template through it.
     */
    val templateResolver: TemplateRegistry = TemplateRegistry(parser = TemplateParser())

    /**
     * Callers in writeTransactionFields ignore the result; returning null only signals that
     * nothing was written because the reference was absent.
     */
    fun writePosReferenceNumber(posReferenceNumber: String?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        posReferenceNumber ?: return null

        return PersistableBundle().apply {
            // The explicit data receiver sends the value to the caller's bundle; without it, the
            // value would land in the new bundle that apply returns and callers drop.
            data.putValue(Modules.PrefKeys.DiagnosticKeys.POS_REFERENCE_NUMBER, posReferenceNumber)
        }
    }

    /**
     * Used for cancel, get-transaction, get-receipt and process-pending actions, which identify
     * their target only by this id.
     */
    fun writeRequestId(requestId: String?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        requestId ?: return null

        return PersistableBundle().apply {
            data.putValue(BundleKeys.UserKeys.REQUEST_ID, requestId)
        }
    }

    /**
     * Builds a Batch from one nested bundle. Currency, amount, batch number and transaction count
     * are required; cashback, tips and batch type are optional. A null or empty bundle gives null,
     * and any exception is logged and also gives null.
     */
    fun readBatch(data: PersistableBundle?, protocol: ProtocolVersion): Batch? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            // Currency is resolved first because the base, cashback and tips amounts all share it.
            val currency = Currencies.of(data.getValueOrThrow(Modules.PrefKeys.LogKeys.CURRENCY, protocol))
            // The amount value is converted with toLong, so a value that cannot be converted
            // throws into the catch below. For example, AMOUNT 1250 becomes Amount(1250L,
            // currency).
            val baseAmount = Amount(data.getValueOrThrow(Modules.PrefKeys.LogKeys.AMOUNT, protocol).toLong(), currency)
            // An absent cashback or tips key leaves the field null rather than a zero Amount.
            val cashbackAmount = data.getValue(Modules.PrefKeys.LogKeys.CASHBACK)?.let { Amount(it, currency) }
            val tipsAmount = data.getValue(Modules.PrefKeys.LogKeys.TIPS)?.let { Amount(it, currency) }

            // Batch type is optional and goes through batchTypeOf only when present.
            val total = DefaultBatch(
                data.getValueOrThrow(Modules.PrefKeys.LogKeys.BATCH_NUMBER, protocol),
                data.getValue(Modules.PrefKeys.DiagnosticKeys.BATCH_TYPE)?.let { batchTypeOf(it) },
                data.getValueOrThrow(Modules.PrefKeys.LogKeys.TRANSACTION_COUNT, protocol).toLong(),
                currency, baseAmount, cashbackAmount, tipsAmount
            )

            return total
        } catch (t: Throwable) {
            // Logs the whole bundle and the throwable at ERROR, then falls through to the null
            // return.
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Requires a terminal id and a binding read by BundleReader. A missing binding throws
     * InvalidDataException naming the binding key, which the catch turns into a logged null.
     */
    fun readTerminalRef(data: PersistableBundle?, protocol: ProtocolVersion): TerminalRef? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val terminalId = data.getValueOrThrow(Modules.PrefKeys.ReceiptKeys.TERMINAL_ID, protocol)
            val binding = BundleReader.readTerminalBinding(data, protocol, log)
                ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.BindingKeys.BINDING?.key, null)

            return TerminalRef(terminalId, binding)
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Returns the raw bytes under BYTES. readTransactionContext uses it lazily when the receipt
     * template is loaded.
     */
    fun readBytes(data: PersistableBundle?, protocol: ProtocolVersion): ByteArray? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            return data.getValue(Modules.PrefKeys.KeyStoreKeys.BYTES)
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Never returns null: a null or empty bundle, or any failure while reading, ends in EMPTY. The
     * processor name is taken directly when present, otherwise it comes from the processor code.
     */
    fun readReceiptConfig(data: PersistableBundle?, protocol: ProtocolVersion): TemplateId {
        val log = log
        var template: TemplateId? = null
        if (data != null && !data.isEmpty) {
            try {
                // If PROCESSOR is absent, PROCESSOR_CODE goes through processor() and then name;
                // when that lookup gives null, the processor passed on stays null.
                val processor = data.getValue(Modules.PrefKeys.SyncKeys.PROCESSOR)
                    ?: data.getValue(Modules.PrefKeys.SyncKeys.PROCESSOR_CODE)
                        ?.let { processor(it) }
                        ?.name

                // The AID may be absent; only its aid string reaches ofLocale.
                val aid = BundleReader.readAidValue(data.getValue(Modules.PrefKeys.SyncKeys.AID), protocol, log)
                val locale = data.getValue(Modules.PrefKeys.SyncKeys.LOCALE)?.let { Locale.forLanguageTag(it) }

                // The locale may be null here; readTransactionContext fills it with the receipt
                // locale afterwards.
                template = ofLocale(processor, aid?.aid, locale)
            } catch (t: Throwable) {
                log.log(
                    Log.ERROR, t,
                    "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    data, t
                )
            }
        }
        return template ?: EMPTY
    }

    /**
     * Both the scheme and the token string are required. A missing scheme throws with
     * TimeoutKeys.ID as the key, which is the key writeScheme uses for scheme ids, and the catch
     * turns it into a logged null.
     */
    fun readReceiptToken(data: PersistableBundle?, protocol: ProtocolVersion): ReceiptTokenImpl? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val receiptScheme = BundleReader.readScheme(data, protocol, log)
                ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.TimeoutKeys.ID?.key, null)

            return ReceiptTokenImpl(data.getValueOrThrow(Modules.PrefKeys.CardKeys.TOKEN, protocol), receiptScheme)
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Builds a Surcharge from a nested amount bundle plus an optional percentage. Because
     * readAmount throws when the amount bundle is missing, a surcharge without an amount ends as a
     * logged null.
     */
    fun readAmountEntry(data: PersistableBundle?, protocol: ProtocolVersion): Surcharge? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val amount = readAmount(data.getValue(Modules.PrefKeys.AmountKeys.AMOUNT), protocol)
            val percentage = data.getValue(Modules.PrefKeys.AmountKeys.PERCENTAGE)

            return Surcharge(amount, percentage)
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * The name written here is read back by parseEntity, which uppercases it before matching.
     */
    fun writeEntity(entity: Entity?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        entity ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.DiagnosticKeys.ENTITY, entity.name)
        }
    }

    /**
     * Enum valueOf here is case-sensitive, unlike parseEntity. A null state, or a string that
     * matches no constant, gives BatchStatus.UNKNOWN instead of throwing.
     */
    fun readState(state: String?, protocol: ProtocolVersion): BatchStatus {
        return try {
            state?.let { BatchStatus.valueOf(it) }
        } catch (_: Throwable) {
            null
        } ?: BatchStatus.UNKNOWN
    }

    /**
     * Unlike most readers, this one throws instead of returning null. readTransaction relies on
     * that to reject a transaction with no amount, and readAmountEntry to reject a surcharge with
     * no amount.
     */
    fun readAmount(data: PersistableBundle?, protocol: ProtocolVersion): Amount {
        if (data == null || data.isEmpty) {
            throw InvalidDataException(protocol, data, null, null)
        }

        return try {
            // Minor units and currency are both required. Any failure inside, including a currency
            // Currencies.of cannot map, is wrapped in InvalidDataException with the cause
            // attached.
            val (minor, currency) = data.getPairOrThrow(Modules.PrefKeys.CounterKeys.MINOR, Modules.PrefKeys.CounterKeys.CURRENCY, protocol)
            // Mirrors writeAmount, which writes amount.minor and the currency code under the same
            // two keys.
            Amount(minor.toLong(), Currencies.of(currency))
        } catch (t: Throwable) {
            throw InvalidDataException(protocol, data, null, t)
        }
    }

    /**
     * Uses the shared VALUE key, which writeAck also writes. In buildMessage the ack is written
     * after the transaction fields, so for ack message ids the ack value replaces a tier.
     */
    fun writeTier(tier: Tier?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        tier ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.VALUE, tier.name)
        }
    }

    /**
     * Unlike the other write helpers, this one fills the returned bundle itself, so the result is
     * the AID payload that writeApplicationIds nests by index.
     */
    fun writeAid(aid: Aid?, protocol: ProtocolVersion): PersistableBundle? {
        aid ?: return null

        return PersistableBundle().apply {
            putValue(Modules.PrefKeys.MerchantKeys.AID, aid.aid)
            putValue(Modules.PrefKeys.MerchantKeys.NAME, aid.name)
            putValue(Modules.PrefKeys.MerchantKeys.SCHEME, aid.scheme)
        }
    }

    /**
     * Scheme and AID are required, the transaction type and CVM strings are resolved to enums, and
     * the card number is required. The terminal's configuration for the AID goes into the
     * CardInfo. A null terminal makes the !! throw, which the catch logs before returning null.
     */
    fun readTerminalOptions(terminal: ConfiguredTerminal?, data: PersistableBundle?, protocol: ProtocolVersion): CardInfo? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val scheme = BundleReader.readScheme(data, protocol, log)
                ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.TimeoutKeys.ID?.key, null)
            val aid = BundleReader.readAidValue(data, protocol, log)
                ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.MerchantKeys.AID?.key, null)

            // resolveAs maps the wire string onto a constant of the given enum class; a string it
            // cannot map throws into the catch.
            val type = (data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.TRANSACTION_TYPE, protocol)).resolveAs(TransactionType::class.java)
            val cvm = (data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.CVM, protocol)).resolveAs(TransactionCvm::class.java)
            val options = CardInfo(
                aid, terminal!!.configured(aid.aid), cvm, type, scheme,
                data.getValueOrThrow(Modules.PrefKeys.CardInfoKeys.NUMBER, protocol)
            )
            return options
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Writes minor units and the ISO currency code, the pair that readAmount expects.
     */
    fun writeAmount(amount: Amount?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        amount ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.CounterKeys.MINOR, amount.minor)
            data.putValue(Modules.PrefKeys.CounterKeys.CURRENCY, amount.currency.currencyCode)
        }
    }

    /**
     * Scheme id and name go under TimeoutKeys keys; the readers report TimeoutKeys.ID when a
     * scheme is missing.
     */
    fun writeScheme(scheme: Scheme?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        scheme ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.TimeoutKeys.ID, scheme.id)
            data.putValue(Modules.PrefKeys.TimeoutKeys.NAME, scheme.name)
        }
    }

    /**
     * Name, origin and employee reference are written for every tipping value, and a null origin
     * is put as null. Only TippingLocalOptions adds variant, percentages and the high tip.
     */
    fun writeTipping(tipping: Tipping?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        tipping ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.TerminalKeys.NAME, tipping.name)
            data.putValue(Modules.PrefKeys.TerminalKeys.ORIGIN, tipping.origin?.name)
            data.putValue(Modules.PrefKeys.TerminalKeys.EMPLOYEE_REFERENCE, tipping.employeeReference)
            if (tipping is TippingLocalOptions) {
                data.putValue(Modules.PrefKeys.TerminalKeys.VARIANT, tipping.variant.name)
                // PersistableBundle supports double arrays but not lists, so the percentages are
                // converted first.
                data.putValue(Modules.PrefKeys.TerminalKeys.PERCENTAGES, tipping.percentages?.toDoubleArray())
                data.putValue(Modules.PrefKeys.TerminalKeys.HIGH_TIP, tipping.highTip)
            }
        }
    }

    /**
     * Carries the module and identifier of the given ModuleId together with the invocation's
     * sequence number.
     */
    fun writeMessageId(messageId: ModuleId?, info: ActionInvocation<TransactionAction<*>>, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        messageId ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.LimitKeys.CATEGORY, messageId.module)
            data.putValue(Modules.PrefKeys.LimitKeys.CODE, messageId.identifier)
            data.putValue(Modules.PrefKeys.LimitKeys.SEQUENCE, info.sequence)
        }
    }

    /**
     * Writes the action's own fields first, then an extra payload chosen by message id. The
     * payload is cast with as?, so a value of the wrong type becomes null and writeAmount or
     * writeMessageId write nothing, while writeAck writes false.
     */
    override fun buildMessage(messageId: ModuleId, requestId: Envelope?, info: ActionInvocation<TransactionAction<*>>, data: Any?, protocol: ProtocolVersion): PersistableBundle {
        val messageBundle = PersistableBundle()
        writeTransactionFields(info, messageBundle, protocol)

        when (messageId) {
            // Card info exchange: the extra payload is an Amount.
            MessageIdRegistry.STANDARD.message2100 -> {
                writeAmount(data as? Amount, messageBundle, protocol)
            }

            // Both ranges carry a ModuleId payload.
            MessageIdRegistry.STANDARD.firstRange, MessageIdRegistry.STANDARD.secondRange -> {
                writeMessageId(data as? ModuleId, info, messageBundle, protocol)
            }

            // Both ranges carry an acknowledgement value under the shared VALUE key.
            MessageIdRegistry.STANDARD.thirdRange, MessageIdRegistry.STANDARD.fourthRange -> {
                writeAck(data, messageBundle, protocol)
            }

            else -> Unit
        }
        // Returns the bundle the helpers wrote into; the bundles they return are discarded.
        return messageBundle
    }

    /**
     * Writes the store card option under one key. The name format depends on the protocol version.
     */
    fun writeStoreCard(storeCard: StoreCard?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        storeCard ?: return null

        return PersistableBundle().apply {
            // Values past the first three map back onto them by ordinal.
            val name = if (storeCard.ordinal > 2)
                // For example, ordinal 3 writes the name of ordinal 0, and ordinal 5 writes the
                // name of ordinal 2.
                StoreCard.values()[storeCard.ordinal - 3].name
            else
                storeCard.name
            // From VERSION_7 on the bare constant name is sent. Older protocols get it with the
            // STORE_CARD_ prefix, so a constant named X travels as STORE_CARD_X.
            data.putValue(
                Modules.PrefKeys.ReceiptKeys.STORE_CARD,
                if (protocol >= VERSION_7) name else "STORE_CARD_$name",
            )
        }
    }

    /**
     * Writes the surcharge flag; null writes nothing and returns null.
     */
    fun writeSurcharge(surcharge: Boolean?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        surcharge ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.DiagnosticKeys.SURCHARGE, surcharge)
        }
    }

    /**
     * Always writes a value and never returns null; a null ack is sent as false.
     */
    fun writeAck(ack: Any?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        return PersistableBundle().apply {
            data.putValue(Modules.VALUE, ack ?: false)
        }
    }

    /**
     * Used only by GetTransactions, as a batch filter; null writes nothing.
     */
    fun writeBatchNumber(batchNumber: String?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        batchNumber ?: return null

        return PersistableBundle().apply {
            data.putValue(Modules.PrefKeys.LogKeys.BATCH_NUMBER, batchNumber)
        }
    }

    /**
     * Uppercases with Locale.US so that locale-specific case rules cannot change the constant
     * name; for example "pos" gives Entity.POS. Null or an unknown name gives null instead of
     * throwing.
     */
    fun parseEntity(entity: String?, protocol: ProtocolVersion): Entity? {
        val value = try {
            entity?.let { Entity.valueOf(it.uppercase(Locale.US)) }
        } catch (_: Throwable) {
            null
        }
        return value
    }

    /**
     * Turns a response into the value handed back for the message id. Some ids return a plain
     * value or a card info, others the failure or the action's parsed result.
     */
    override fun buildResponse(
        messageId: ModuleId,
        requestId: Envelope?,
        action: TransactionAction<*>,
        data: PersistableBundle?,
        failure: FailureImpl?,
        posData: PersistableBundle?,
        protocol: ProtocolVersion,
    ): Any? {
        val ids = MessageIdRegistry.STANDARD
        // The first range answers with a request id string; with no data the method ends in null.
        if (messageId == ids.firstRange) {
            if (data != null) {
                return data.getValue(BundleKeys.UserKeys.REQUEST_ID)
            }
        } else {
            // Card info messages are required: a missing or unreadable payload
            // becomes InvalidDataException rather than null.
            if (messageId == ids.message2100) {
                // The current terminal capabilities supply the per-AID configuration that
                // readTerminalOptions attaches.
                val session = client.clientManager.capabilities
                return readTerminalOptions(session?.terminal, data, protocol)
                    ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.CardInfoKeys.NUMBER?.key, null)
            }
            // Every id other than the third range reads the action's result. The fourth range also
            // attaches that result to a failure when one is present.
            if (messageId != ids.thirdRange) {
                if (messageId == ids.fourthRange) {
                    // The result is read even when a failure exists, so the returned failure still
                    // carries whatever could be parsed.
                    val result = action.readResult(requestId, posData, protocol, data)
                    if (failure != null) {
                        failure.setValue(result)
                        return failure
                    }
                    return result
                }
                return action.readResult(requestId, posData, protocol, data)
            }
            // Third range: a failure takes precedence over the acknowledged value in the data.
            if (failure != null) {
                return failure
            }
            if (data != null) {
                return data.getValue(Modules.VALUE)
            }
        }
        return null
    }

    /**
     * Reads each field from the string keys "<field>.name" and "<field>.value", for example
     * "STAN.name" and "STAN.value". A field is skipped only when both keys are absent; one side
     * alone is stored with the other null.
     */
    fun PersistableBundle.readReceiptFields(receiptData: FieldMap, fields: Collection<String>, protocol: ProtocolVersion) {
        for (field in fields) {
            val name = getString("$field.name")
            val value = getString("$field.value")
            if (name == null && value == null) {
                continue
            }
            receiptData.put(field, FieldMap.LocalisedValue(name, value))
        }
    }

    /**
     * Chooses which keys go into the message by the action's concrete type. Any action type not
     * listed throws failure code 310/100 with a "!marshall" message.
     */
    fun writeTransactionFields(info: ActionInvocation<TransactionAction<*>>, data: PersistableBundle, protocol: ProtocolVersion) {
        when (val action = info.action) {
            is PaymentTransaction -> {
                writeAmount(action.amount, data, protocol)
                writeScheme(action.scheme, data, protocol)
                writePosReferenceNumber(action.posReferenceNumber, data, protocol)
                writeStoreCard(action.storeCard, data, protocol)
                writeSurcharge(action.surcharge, data, protocol)
                writeTipping(action.tipping, data, protocol)
            }

            is RefundTransaction -> {
                writeAmount(action.amount, data, protocol)
                writeScheme(action.scheme, data, protocol)
                writePosReferenceNumber(action.posReferenceNumber, data, protocol)
            }

            is LoyaltyTransaction -> {
                writeAmount(action.amount, data, protocol)
                // NO_SCHEME is turned into null, so a loyalty action without a scheme writes no
                // scheme keys.
                writeScheme(if (action.scheme != Scheme.NO_SCHEME) action.scheme else null, data, protocol)
                writePosReferenceNumber(action.posReferenceNumber, data, protocol)
                writeStoreCard(action.storeCard, data, protocol)
                writeSurcharge(action.surcharge, data, protocol)
                writeTipping(action.tipping, data, protocol)
            }

            is CancelTransaction -> {
                // An explicit request id on the action takes precedence over the invocation
                // arguments.
                var requestId = action.requestId
                if (requestId == null) {
                    // Without an explicit request id, the first invocation argument carries it (or a failure).
                    if (info.args()[0] is FailureImpl) {
                        // Rethrows the failure stored in the first argument instead of sending a
                        // cancel.
                        throw (info.args()[0] as FailureImpl).asFailureException()
                    }
                    // Class.cast returns null for a null argument, which makes writeRequestId
                    // write nothing; an argument of another type throws ClassCastException.
                    requestId = String::class.java.cast(info.args()[0])
                }
                writeRequestId(requestId, data, protocol)
            }

            is GetTransaction -> writeRequestId(action.requestId, data, protocol)

            is GetReceipt -> writeRequestId(action.requestId, data, protocol)

            is ProcessPendingTransaction -> writeRequestId(action.requestId, data, protocol)

            is GetBatches -> Unit

            is GetTransactions -> {
                // These three are optional filters; each null value is left out of the bundle.
                writeEntity(action.entity, data, protocol)
                writeTier(action.origin, data, protocol)
                writeBatchNumber(action.batchNumber, data, protocol)
            }

            else -> throw FailureImpl(code = 310, detailedCode = 100, message = "!marshall: $info").asFailureException()
        }
    }

    /**
     * Returns null when the requested AIDs match the terminal's supported ones. Otherwise each AID
     * is nested under its index, and when the list is a ChunkList the count is stored under "s"
     * and the chunk data is encoded into the same bundle.
     */
    fun writeApplicationIds(applicationIds: Collection<Aid>?, protocol: ProtocolVersion): PersistableBundle? {
        val session = client.clientManager.capabilities
        val supported = session?.terminal?.supportedApplicationIds?.values
        // Nothing to send when the requested AIDs match the supported ones.
        if (AidMatching.sameAids(applicationIds, supported)) {
            return null
        }

        val bundle = PersistableBundle()
        // The size is taken before nesting, so "s" holds only the entries added here; for three
        // AIDs in a ChunkList, "s" is 3.
        val size = bundle.size()
        applicationIds?.forEachIndexed { index, aid ->
            bundle.putNestedBundle(index, writeAid(aid, protocol))
        }
        val info = (applicationIds as? ChunkList<*>)?.chunk
        // The fresh bundle starts with size 0, so for a plain collection no "s" entry is written
        // and only the indexed AIDs are sent.
        if (info != null || size > 0) {
            bundle.putValueByName("s", bundle.size() - size)
        }
        info.encodeChunk(protocol, bundle)
        return bundle
    }

    /**
     * The base gateway fills the header first. Only DefaultTransactionRequestOptions add
     * transaction-specific keys; other options return the header as it is.
     */
    override fun fillRequestBundle(
        sessionId: String?,
        requestId: Envelope?,
        request: RequestImpl?,
        options: RequestOptionsImpl?,
        requestType: MessageType,
        header: PersistableBundle,
        protocol: ProtocolVersion,
    ): PersistableBundle {
        super.fillRequestBundle(sessionId, requestId, request, options, requestType, header, protocol)
        val transactionOptions = options as? DefaultTransactionRequestOptions
        // Looks up the nested options bundle that newer protocols use to hold these values.
        var target = header.getValue(BundleKeys.OPTIONS)
        if (transactionOptions == null) {
            return header
        }
        if (target == null) {
            target = PersistableBundle()
        }
        // Older protocols keep the options in the header itself.
        if (protocol < optionsBundleVersion) {
            target = header
        }
        // The locale is sent as a language tag; a null locale puts null.
        target.putValue(BundleKeys.UserKeys.LOCALE, transactionOptions.cardHolderLocale?.toLanguageTag())
        target.putValue(BundleKeys.UserKeys.AMOUNT_ISO_CODES, transactionOptions.amountIsoCodes)
        target.putValue(BundleKeys.UserKeys.BATCH_TYPE, transactionOptions.batchType?.toString())
        target.putValue(BundleKeys.UserKeys.RECEIPT, transactionOptions.receipt?.toString())
        // Null when the requested AIDs equal the supported set, per writeApplicationIds.
        target.putValue(BundleKeys.UserKeys.APPLICATION_IDS, writeApplicationIds(transactionOptions.applicationIds, protocol))
        target.putValue(BundleKeys.UserKeys.CARD_SELECTION, transactionOptions.cardSelection)
        // Protocols before LOCALIZED_TEXTS_VERSION get only the entry under key 100 of each map.
        // Newer ones get whole maps converted by mapToBundle.
        if (protocol < LOCALIZED_TEXTS_VERSION) {
            target.putValue(BundleKeys.UserKeys.APP_TITLE, transactionOptions.appTitles[100])
            target.putValue(BundleKeys.UserKeys.APP_TEXT, transactionOptions.appTexts[100])
        } else {
            target.putValue(BundleKeys.UserKeys.APP_TITLES, mapToBundle(transactionOptions.appTitles))
            target.putValue(BundleKeys.UserKeys.APP_TEXTS, mapToBundle(transactionOptions.appTexts))
        }
        return header
    }

    /**
     * Payment, refund, loyalty, get-transaction, cancel and process-pending actions all parse a
     * single transaction. Get-receipt parses a receipt for the action's own request id, and
     * get-transactions and get-batches parse lists using the envelope's compatibility. Any other
     * type throws failure 310/100 with an "!unmarshall" message.
     */
    fun TransactionAction<*>.readResult(
        requestId: Envelope?,
        posData: PersistableBundle?,
        protocol: ProtocolVersion,
        data: PersistableBundle?,
    ): Any? {
        if (this !is PaymentTransaction && this !is RefundTransaction &&
            this !is LoyaltyTransaction && this !is GetTransaction
        ) {
            if (this is GetReceipt) {
                return readTransactionContext(data, protocol, this.requestId, posData = posData)
            }
            if (this is GetTransactions) {
                return readTransactions(data, protocol, requestId?.compatibility, posData)
            }
            if (this is GetBatches) {
                return readBatches(data, protocol, requestId?.compatibility)
            }
            if (this !is CancelTransaction && this !is ProcessPendingTransaction) {
                val qualifiedName = this::class.qualifiedName
                val message = "!unmarshall: $this ($qualifiedName)"
                throw FailureImpl(code = 310, detailedCode = 100, message = message).asFailureException()
            }
        }
        return readTransaction(data, protocol, posData)
    }

    /**
     * Reads indexed nested batches plus optional paging data. Under FULL compatibility an item
     * failure throws at once. Otherwise failures are counted, logged at WARN and summarised at
     * ERROR. Never returns null.
     */
    fun readBatches(data: PersistableBundle?, protocol: ProtocolVersion, compatibility: Category2?): List<Batch> {
        val log = log
        val list: List<Batch>?
        if (data == null) {
            list = null
        } else {
            // The "s" entry gives the item count when present; for example "s" = 2 reads indices 0
            // and 1. Without it the bundle's size is used.
            val size = data.getValueByHash("s", Int::class.java) ?: data.size()
            val page = data.getValue(Modules.PrefKeys.PageKeys.PAGE)
            val info: ChunkList.Chunk?
            if (page != null) {
                // Paging data is built only when a page key exists. A missing count counts as 0.
                val count = data.getValue(Modules.PrefKeys.PageKeys.COUNT) ?: 0
                val limit = data.getValue(Modules.PrefKeys.PageKeys.LIMIT)
                // Without an explicit LAST flag, the page is last when a limit exists and the
                // count has reached it: count 20 with limit 20 gives true, and no limit gives
                // false.
                val last = data.getValue(Modules.PrefKeys.PageKeys.LAST) ?: (limit != null && count >= limit)
                val partial = data.getValue(Modules.PrefKeys.PageKeys.PARTIAL) ?: false
                val ascending = data.getValue(Modules.PrefKeys.PageKeys.ASCENDING) ?: true
                // ORDER is an index into Kind.values(); an index out of range gives null instead
                // of failing the read.
                val order = data.getValue(Modules.PrefKeys.PageKeys.ORDER)?.let {
                    try {
                        Kind.values()[it]
                    } catch (e: Exception) {
                        null
                    }
                }
                info = ChunkList.Chunk(page, count, limit, partial, last, order, ascending)
            } else {
                info = null
            }

            val batches = ArrayList<Batch>(size)
            var failures = 0
            for (index in 0 until size) {
                try {
                    val batch = readBatch(data.getNestedBundle(index), protocol)
                    if (batch != null) {
                        batches.add(batch)
                    }
                } catch (t: Throwable) {
                    // FULL compatibility makes one bad item fail the whole list, with "[index]" as
                    // the location.
                    if (compatibility == Category2.FULL) {
                        throw InvalidDataException(protocol, data, "[$index]", t)
                    }
                    failures++
                    log.log(
                        Log.WARN, t,
                        "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                        data, index, t
                    )
                }
            }

            // Without paging data an empty result becomes null, so the final fallback supplies
            // BundleReader.newList(). With paging data a ChunkList is returned even when empty,
            // and it records the failure count.
            if (info == null) {
                list = if (batches.isEmpty()) null else batches
            } else {
                info.failed = failures
                list = ChunkList(batches, info)
            }

            // A single summary is logged, with the failure count and either the paging data or the
            // item count.
            if (failures > 0 && log.isEnabledAt(Log.ERROR)) {
                val event = log.event(
                    "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                    failures, info ?: size
                )
                if (Objects.nonNull(event)) {
                    log.log(log.tag, Log.ERROR, event)
                } else if (event != null) {
                    log.log(log.tag, Log.ERROR, event)
                }
            }
        }
        // Never returns null; a null bundle or an empty unpaged result gives
        // BundleReader.newList().
        return list ?: BundleReader.newList()
    }

    /**
     * Similar to readTerminalOptions, but the scheme is read with the extra flag and no check is
     * made on it, and the batch number is optional. A payment processor in the data is compared
     * with the configured one.
     */
    fun readCardDetails(terminal: ConfiguredTerminal?, data: PersistableBundle?, protocol: ProtocolVersion): CardDetails? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val type = (data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.TRANSACTION_TYPE, protocol)).resolveAs(TransactionType::class.java)
            val cvm = (data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.CVM, protocol)).resolveAs(TransactionCvm::class.java)
            val aid = BundleReader.readAidValue(data, protocol, log)
                ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.MerchantKeys.AID?.key, null)
            val scheme = BundleReader.readScheme(data, protocol, log, true)
            val batchNumber = data.getValue(Modules.PrefKeys.DiagnosticKeys.BATCH_NUMBER)
            // configured may give null for an AID with no configuration, which the processor check
            // and CardDetails accept.
            val config = terminal!!.configured(aid.aid)
            val processorName = data.getValue(Modules.PrefKeys.DiagnosticKeys.PAYMENT_PROCESSOR)
            val processor = if (processorName != null) processorName.resolveAs(PaymentProcessor::class.java) else null

            // A processor mismatch only logs a warning when WARN is enabled; the card details are
            // still returned.
            if (processor != null && processor != config?.processor && log.isEnabledAt(Log.WARN)) {
                val event = log.event("Unexpected payment processor: %s != %s", processor, config)
                if (Objects.nonNull(event)) {
                    log.log(log.tag, Log.WARN, event)
                } else if (event != null) {
                    log.log(log.tag, Log.WARN, event)
                }
            }

            return CardDetails(aid, config, cvm, type, scheme, batchNumber)
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Builds a receipt. Acquirer, store and receipt token can be passed in by readTransaction so
     * they are not read again. The locale and a store are required; a missing store throws and the
     * catch turns it into a logged null.
     */
    fun readTransactionContext(
        data: PersistableBundle?,
        protocol: ProtocolVersion,
        requestId: String,
        acquirer: DefaultAcquirer? = null,
        store: DefaultStore? = null,
        receiptToken: ReceiptTokenImpl? = null,
        posData: PersistableBundle? = null,
    ): ReceiptImpl? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val locale = Locale.forLanguageTag(data.getValueOrThrow(Modules.PrefKeys.ProfileKeys.LOCALE, protocol))
            // A scheme in the receipt bundle takes precedence over the token's scheme.
            val scheme = BundleReader.readScheme(data.getValue(Modules.PrefKeys.ProfileKeys.SCHEME), protocol, log)
                ?: receiptToken?.scheme
            // A supplied token wins. Otherwise one is built from TOKEN only when a scheme is
            // known, so a token string without a scheme gives a null token.
            val token = receiptToken ?: data.getValue(Modules.PrefKeys.CardKeys.TOKEN)?.let { value ->
                scheme?.let { ReceiptTokenImpl(value, it) }
            }
            val storeConfig = store ?: BundleReader.readStoreConfig(data.getValue(Modules.PrefKeys.ProfileKeys.STORE), protocol, log)
                ?: throw InvalidDataException(protocol, data, Modules.PrefKeys.ProfileKeys.STORE?.key, null)

            val status = readState(data.getValue(Modules.PrefKeys.ProfileKeys.STATUS), protocol)

            val receiptData = FieldMap(locale, status)
            // The template depends on the protocol. Before VERSION_4 a fixed "NETS" template is
            // used. Before VERSION_5 the TEMPLATE string is mapped to a processor, falling back to
            // NETS, with the receipt locale. Newer protocols read a nested config and fill in the
            // receipt locale when it has none.
            val template: TemplateId = when {
                protocol < VERSION_4 -> {
                    ofLocale("NETS")
                }

                protocol < VERSION_5 -> {
                    val processors = processor(data.getValue(Modules.PrefKeys.ProfileKeys.TEMPLATE) as String?)
                    ofLocale((processors ?: PaymentProcessors.NETS).name, locale = locale)
                }

                else -> {
                    readReceiptConfig(data.getValue(Modules.PrefKeys.ProfileKeys.TEMPLATE) as PersistableBundle?, protocol)
                        .let {
                            if (it.locale == null) it.withLocale(locale)
                            else it
                        }
                }
            }

            // The bytes are supplied as a lambda, so the BYTES bundle is read only if loadTemplate
            // invokes it.
            val receipt = templateResolver.loadTemplate(template, {
                readBytes(data.getValue(Modules.PrefKeys.ProfileKeys.BYTES), protocol)
            })

            var fieldsBundle = data.getValue(Modules.PrefKeys.ProfileKeys.FIELDS)
            val contents: Collection<String>
            // With a FIELDS bundle, the template's normalized field names are read from it.
            // Without one, a fixed list is read from the receipt bundle itself.
            if (fieldsBundle != null) {
                contents = receipt.fieldNames.map { it.normalize() }
            } else {
                contents = listOf("PIN_USED", "PIN_USED")
                fieldsBundle = data
            }

            // KNOWN_FIELDS are always read in addition to the chosen names.
            fieldsBundle.readReceiptFields(receiptData, ReceiptFields.KNOWN_FIELDS + contents, protocol)

            // Before version 4, legacy field names are copied onto the current ones once the
            // fields have been read.
            if (protocol < VERSION_4) {
                // Runs after the fields are read, so the legacy values exist when they are copied.
                receiptData.withValue("CVM_USED", receiptData.getTextValue("PIN_USED"))
                receiptData.withValue("ATERM", receiptData.getTextValue("SVPA"))
            }

            // Fills PROCESSOR only when the receipt data has no entry for it: the acquirer's
            // processor name first, then the template's processor.
            if (receiptData.getEntry("PROCESSOR") == null) {
                receiptData.withText("PROCESSOR", acquirer?.processor?.name ?: template.processor)
            }

            // Protocols before VERSION_4 never read the entity, so their receipts always get
            // Entity.POS.
            val entity = if (protocol >= VERSION_4)
                parseEntity(data.getValue(Modules.PrefKeys.ProfileKeys.ENTITY), protocol)
            else null

            // The posData argument takes precedence over POS_DATA in this bundle. readTransaction
            // already resolves its own preference before passing the value in.
            val pos = posData ?: data.getValue(Modules.PrefKeys.DiagnosticKeys.POS_DATA)
            val ctx = ReceiptImpl(
                requestId, entity ?: Entity.POS,
                acquirer, storeConfig, scheme,
                token, receiptData,
                template, receipt, pos
            )

            return ctx
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Builds a TransactionRecord. Timestamp, target label, type, CVM, state, AID and amount are
     * required, and a missing one sends the whole record to the catch and a logged null. Card,
     * terminal ref, receipt token, acquirer, store and receipt are optional sub-reads that give
     * null on their own failure.
     */
    fun readTransaction(data: PersistableBundle?, protocol: ProtocolVersion, posData: PersistableBundle?): Transaction? {
        val log = log
        try {
            data ?: return null
            if (data.isEmpty) {
                return null
            }

            val sdkReferenceNumber = data.getValue(Modules.PrefKeys.DiagnosticKeys.SDK_REFERENCE_NUMBER)
            val requestId = data.getValue(Modules.PrefKeys.DiagnosticKeys.REQUEST_ID)
            // Without an ENTITY value, the request id decides: present gives POS, absent gives
            // APP.
            val entity = parseEntity(data.getValue(Modules.PrefKeys.DiagnosticKeys.ENTITY), protocol)
                ?: if (requestId == null) Entity.APP else Entity.POS
            val posReferenceNumber = data.getValue(Modules.PrefKeys.DiagnosticKeys.POS_REFERENCE_NUMBER)
            val batchNumber = data.getValue(Modules.PrefKeys.DiagnosticKeys.BATCH_NUMBER)
            val transactionNumber = data.getValue(Modules.PrefKeys.DiagnosticKeys.TRANSACTION_NUMBER) ?: "0"
            val type = data.getValue(Modules.PrefKeys.DiagnosticKeys.BATCH_TYPE)?.let { batchTypeOf(it) }
            val tpn = data.getValue(Modules.PrefKeys.DiagnosticKeys.TPN)
            val timestamp = data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.TIMESTAMP, protocol).toLong()
            val targetLabel = data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.TARGET_LABEL, protocol).toLong()
            val typeName = data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.TRANSACTION_TYPE, protocol)
            val cache = MetaCache
            // MetaCache maps the wire strings onto the enum types for type, CVM and state.
            val transactionType = cache.resolve(TransactionType::class.java, typeName)
            // The as String casts make a non-string CVM or state throw ClassCastException into the
            // catch.
            val cvm = cache.resolve(TransactionCvm::class.java, data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.CVM, protocol) as String)
            val state = cache.resolve(TransactionState::class.java, data.getValueOrThrow(Modules.PrefKeys.DiagnosticKeys.TRANSACTION_STATE, protocol) as String)
            val aidKey = Modules.PrefKeys.DiagnosticKeys.AID
            val aid = BundleReader.readAidValue(data.getValue(aidKey), protocol, log)
                ?: throw InvalidDataException(protocol, data, aidKey?.key, null)
            // readAmount throws instead of returning null, so a transaction with no amount is
            // rejected as a whole.
            val transactionAmount = readAmount(data.getValue(Modules.PrefKeys.DiagnosticKeys.AMOUNT), protocol)
            val extraSectionsMask = data.getValue(Modules.PrefKeys.DiagnosticKeys.EXTRA_SECTIONS)
            val surcharge = readAmountEntry(data.getValue(Modules.PrefKeys.DiagnosticKeys.SURCHARGE_AMOUNT), protocol)
            val storeConfig = BundleReader.readStoreConfig(data.getValue(Modules.PrefKeys.DiagnosticKeys.STORE), protocol, log)

            val session = client.clientManager.capabilities
            // Card info is optional here; readTerminalOptions gives null on failure, so a bad card
            // section does not reject the transaction.
            val card = readTerminalOptions(session?.terminal, data.getValue(Modules.PrefKeys.DiagnosticKeys.CARD), protocol)
            val terminalRef = readTerminalRef(data.getValue(Modules.PrefKeys.DiagnosticKeys.TERMINAL_REF), protocol)
            val receiptAutoRequested = data.getValue(Modules.PrefKeys.DiagnosticKeys.RECEIPT_AUTO_REQUESTED)
            val receiptToken = readReceiptToken(data.getValue(Modules.PrefKeys.DiagnosticKeys.RECEIPT_TOKEN), protocol)
            val acquirerReference = data.getValue(Modules.PrefKeys.DiagnosticKeys.ACQUIRER_REFERENCE)
            val acquirer = BundleReader.readAcquirer(
                data.getValue(Modules.PrefKeys.DiagnosticKeys.ACQUIRER), acquirerReference,
                data.getValue(Modules.PrefKeys.DiagnosticKeys.ACQUIRER_DATA), protocol, log
            )
            // Scheme precedence: card info, then receipt token, then the top-level SCHEME bundle.
            val scheme = card?.scheme ?: receiptToken?.scheme
                ?: BundleReader.readScheme(data.getValue(Modules.PrefKeys.DiagnosticKeys.SCHEME), protocol, log)
            // POS_DATA in the bundle takes precedence over the posData argument.
            val requestBundle = data.getValue(Modules.PrefKeys.DiagnosticKeys.POS_DATA) ?: posData
            // A receipt is parsed only when there is a request id, and it reuses the acquirer,
            // store, token and POS data already read.
            val context = if (requestId == null) null else readTransactionContext(
                data.getValue(Modules.PrefKeys.DiagnosticKeys.RECEIPT), protocol, requestId,
                acquirer, storeConfig, receiptToken, requestBundle
            )
            // The audit number comes from STAN, then from the receipt's STAN field, then falls
            // back to "000000".
            val stan = data.getValue(Modules.PrefKeys.DiagnosticKeys.STAN) ?: context?.get("STAN") ?: "000000"
            val predefinedData = BundleReader.readPredefinedData(data.getValue(Modules.PrefKeys.DiagnosticKeys.PREDEFINED_DATA), protocol)

            // The top-level store takes precedence over the receipt's store.
            val store = storeConfig ?: context?.store
            // A missing batch number becomes "" and a missing store id 0L. The surcharge is stored
            // as minor units only.
            val value = TransactionRecord(
                integratorId = sdkReferenceNumber,
                entity = entity,
                acquirer = acquirer,
                requestId = requestId,
                posReferenceNumber = posReferenceNumber,
                terminalId = terminalRef?.terminalId,
                batchNumber = batchNumber ?: "",
                batchType = type,
                auditNumber = stan,
                storeId = store?.id ?: 0L,
                store = store,
                aid = aid,
                partialPan = card?.partialPan,
                par = null,
                date = timestamp,
                cardToken = null,
                cardStored = null,
                loyaltyToken = null,
                receiptToken = receiptToken,
                scheme = scheme,
                type = transactionType,
                state = state,
                amount = transactionAmount,
                surcharge = surcharge?.amount?.minor,
                tip = null,
                cvm = cvm,
                receipt = context,
                posData = requestBundle,
                diagnosticMessage = null,
            )

            return value
        } catch (t: Throwable) {
            log.log(
                Log.ERROR, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
        return null
    }

    /**
     * Same structure as readBatches, but each indexed item goes through readTransaction and shares
     * the posData fallback. Never returns null.
     */
    fun readTransactions(
        data: PersistableBundle?,
        protocol: ProtocolVersion,
        compatibility: Category2?,
        posData: PersistableBundle?,
    ): List<Transaction> {
        val log = log
        val list: List<Transaction>?
        if (data == null) {
            list = null
        } else {
            // Item count from "s" when present, otherwise the bundle size.
            val size = data.getValueByHash("s", Int::class.java) ?: data.size()
            val page = data.getValue(Modules.PrefKeys.PageKeys.PAGE)
            val info: ChunkList.Chunk?
            if (page != null) {
                val count = data.getValue(Modules.PrefKeys.PageKeys.COUNT) ?: 0
                val limit = data.getValue(Modules.PrefKeys.PageKeys.LIMIT)
                // For example, count 50 with limit 50 marks the last page when no LAST flag is
                // present.
                val last = data.getValue(Modules.PrefKeys.PageKeys.LAST) ?: (limit != null && count >= limit)
                val partial = data.getValue(Modules.PrefKeys.PageKeys.PARTIAL) ?: false
                val ascending = data.getValue(Modules.PrefKeys.PageKeys.ASCENDING) ?: true
                val order = data.getValue(Modules.PrefKeys.PageKeys.ORDER)?.let {
                    try {
                        Kind.values()[it]
                    } catch (e: Exception) {
                        null
                    }
                }
                info = ChunkList.Chunk(page, count, limit, partial, last, order, ascending)
            } else {
                info = null
            }

            val transactions = ArrayList<Transaction>(size)
            var failures = 0
            for (index in 0 until size) {
                try {
                    val transaction = readTransaction(data.getNestedBundle(index), protocol, posData)
                    if (transaction != null) {
                        transactions.add(transaction)
                    }
                } catch (t: Throwable) {
                    // Under FULL compatibility a failing item aborts the list and reports its
                    // index.
                    if (compatibility == Category2.FULL) {
                        throw InvalidDataException(protocol, data, "[$index]", t)
                    }
                    failures++
                    log.log(
                        Log.WARN, t,
                        "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                        data, index, t
                    )
                }
            }

            // An empty unpaged result falls through to BundleReader.newList(); a paged result
            // stays a ChunkList carrying its failure count.
            if (info == null) {
                list = if (transactions.isEmpty()) null else transactions
            } else {
                info.failed = failures
                list = ChunkList(transactions, info)
            }

            if (failures > 0 && log.isEnabledAt(Log.ERROR)) {
                val event = log.event(
                    "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                    failures, info ?: size
                )
                if (Objects.nonNull(event)) {
                    log.log(log.tag, Log.ERROR, event)
                } else if (event != null) {
                    log.log(log.tag, Log.ERROR, event)
                }
            }
        }
        // Never returns null to the caller.
        return list ?: BundleReader.newList()
    }
}
