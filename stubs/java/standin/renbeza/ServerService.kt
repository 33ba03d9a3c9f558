/*
 * Stand-in, not the real thing: a plain replacement for the payment app's io.renbeza.ServerService
 * that the io.renbeza client binds on the device. It is a bound Service that hands out a Messenger
 * and reads the client's packets with the client's own packet codec and key classes
 * (ProtocolSet/TaskExtras/Modules):
 *  - connect: accepted in the highest protocol the client offers that the stand-in speaks (those
 *    below 21, as it sends no explicit capabilities), with its app description and a session
 *    (store with its acquirer store, its terminal with one acquirer terminal that takes the test
 *    card's AID, currencies, locales), or refused (false) when a test has set refusesClients;
 *  - a payment or a refund: a transaction bundle as BundleCodec.readTransaction reads it (type
 *    PURCHASE or REFUND), COMPLETED when the amount is within APPROVAL_LIMIT_MINOR and DECLINED
 *    above it, in the protocol it came in;
 *  - a cancellation: the completed payment this app made under the request id it names, now
 *    CANCELLED (each payment once); any other request id is refused with a failure
 *    (INVALID_ARGUMENT).
 * No card is read and no acquirer is asked: the card is a fixed simulated test card. Other
 * messages (notices, logs, other actions) get no answer.
 */
package standin.renbeza

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import io.renbeza.client.Failures
import io.renbeza.client.meta.keys.MessageIdRegistry
import io.renbeza.client.meta.keys.MessageTypes
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.keys.extras.ExtraKeys
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Logs
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.MessageHandler
import io.renbeza.client.meta.message.MessageOptions
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolSet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.message.putNestedBundle
import io.renbeza.client.meta.message.putValue
import io.renbeza.client.meta.protocol.keys.data.AcquirerTerminalKeys
import io.renbeza.client.meta.protocol.keys.data.AidEntryKeys
import io.renbeza.client.meta.protocol.keys.data.AidKeys
import io.renbeza.client.meta.protocol.keys.data.SchemeKeys
import io.renbeza.client.meta.protocol.keys.data.StoreKeys
import io.renbeza.client.meta.protocol.keys.data.TerminalIdKeys
import io.renbeza.client.meta.protocol.keys.legacy.LegacyKeys
import java.util.UUID

class ServerService : Service() {

    companion object {
        /** The class name the client binds in the payment app's package. */
        const val CLASS_NAME = "io.renbeza.ServerService"

        /** Payments above this amount (minor units) are declined. */
        const val APPROVAL_LIMIT_MINOR = 50_000L

        const val TERMINAL_ID = "TST00001"
        const val STORE_ID = 1001L
        const val PARTIAL_PAN = "************0119"
        const val AID = "A0000000031010"
        const val SCHEME_ID = 1
        const val SCHEME_NAME = "VISA"
        const val PROCESSOR = "PEP"

        /** When a test sets it, the app refuses every client that connects. */
        @JvmStatic var refusesClients = false

        /** The protocols the stand-in speaks. */
        private val PROTOCOLS = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20)
    }

    private val thread = HandlerThread("renbeza-server").apply { start() }
    private val codec: ProtocolSet = ProtocolSet.create(1, "server", PROTOCOLS, Handling())
    private val messenger = Messenger(Handler(thread.looper) { msg -> receive(msg); true })
    private var transactionNumber = 0

    /** The completed payments not yet cancelled, by their request id. */
    private val payments = HashMap<String, PersistableBundle>()

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    override fun onDestroy() {
        thread.quitSafely()
        super.onDestroy()
    }

    /** The codec's handler: the service's own log, application and looper. */
    private inner class Handling : MessageHandler {
        override val log: Log2 get() = Logs.log
        override val tag: String get() = log.tag
        override val value: Int get() = log.value
        override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
        override fun getApplication(): Application = application
        override val looper: Looper? get() = thread.looper
        override fun getOptions(messageId: ModuleId): MessageOptions? = null
        override val protocol: ProtocolVersion? get() = null
        override val timeout: Long get() = 20000L
        override val isAsync: Boolean get() = true
        override val isConnected: Boolean get() = true
    }

    private fun receive(msg: Message) {
        val packet = codec.fromMessage(msg)
        val replyTo = packet.replyTo ?: return
        var protocol = packet.sender
        val body = when (packet.id) {
            MessageTypes.connect() -> {
                protocol = negotiate(packet) ?: protocol
                connectReply()
            }
            MessageIdRegistry.paymentTransaction() -> transactionReply(packet.getBundle(TaskExtras.failureBundleKey), "PURCHASE")
            MessageIdRegistry.refundTransaction() -> transactionReply(packet.getBundle(TaskExtras.failureBundleKey), "REFUND")
            MessageIdRegistry.cancelTransaction() -> cancelReply(packet.getBundle(TaskExtras.failureBundleKey))
            else -> null
        } ?: return
        val reply = codec.reply(packet, body, protocol, packet.tag)
        replyTo.send(codec.toMessage(reply, messenger))
    }

    /** The highest protocol the client offers on connect (in the packet's extras) that this side speaks. */
    private fun negotiate(packet: Packet): ProtocolVersion? =
        packet.getBundle(TaskExtras.errorBundleKey)?.getValue(ExtraKeys.protocols.key)
            ?.map { ProtocolVersion(it ushr 16, it and 0xFFFF) }
            ?.filter { codec.supports(it) }
            ?.maxOrNull()

    /**
     * Accepts the client (this app's package as the value, or false to refuse it), its description
     * and the session in the header.
     */
    private fun connectReply(): Map<BundleKey<PersistableBundle>, PersistableBundle> {
        val value = PersistableBundle().apply { putValue(Modules.VALUE, if (refusesClients) false else packageName) }
        val session = PersistableBundle().apply {
            putValue(Modules.BundleKeys.FlagKeys.terminal, store())
            putValue(LegacyKeys.TERMINAL, terminal())
            putValue(Modules.BundleKeys.FlagKeys.currencies, arrayOf("EUR", "DKK", "USD", "GBP", "PLN"))
            putValue(Modules.BundleKeys.FlagKeys.locales, arrayOf("en-US", "da-DK"))
        }
        val header = header().apply { putValue(Modules.BundleKeys.flagsKey, session) }
        return linkedMapOf(TaskExtras.failureBundleKey to value, TaskExtras.posBundleKey to header)
    }

    /** Approves or declines the payment or refund by its amount and answers with the transaction. */
    private fun transactionReply(request: PersistableBundle?, type: String): Map<BundleKey<PersistableBundle>, PersistableBundle>? {
        request ?: return null
        val minor = request.getValue(Modules.PrefKeys.CounterKeys.MINOR) ?: return null
        val currency = request.getValue(Modules.PrefKeys.CounterKeys.CURRENCY) ?: return null
        val keys = Modules.PrefKeys.DiagnosticKeys
        val number = ++transactionNumber
        val requestId = UUID.randomUUID().toString()
        val state = if (minor <= APPROVAL_LIMIT_MINOR) "COMPLETED" else "DECLINED"
        val transaction = PersistableBundle().apply {
            putValue(keys.REQUEST_ID, requestId)
            putValue(keys.POS_REFERENCE_NUMBER, request.getValue(keys.POS_REFERENCE_NUMBER))
            putValue(keys.TRANSACTION_NUMBER, number.toString())
            putValue(keys.STAN, number.toString().padStart(6, '0'))
            putValue(keys.TIMESTAMP, System.currentTimeMillis())
            putValue(keys.TARGET_LABEL, "0")
            putValue(keys.TRANSACTION_TYPE, type)
            putValue(keys.CVM, "CONSUMER_DEVICE")
            putValue(keys.TRANSACTION_STATE, state)
            putValue(keys.AID, aid())
            putValue(keys.AMOUNT, PersistableBundle().apply {
                putValue(Modules.PrefKeys.CounterKeys.MINOR, minor)
                putValue(Modules.PrefKeys.CounterKeys.CURRENCY, currency)
            })
            putValue(keys.STORE, store())
            putValue(keys.CARD, aid().apply {
                putValue(SchemeKeys.ID, SCHEME_ID)
                putValue(SchemeKeys.NAME, SCHEME_NAME)
                putValue(Modules.PrefKeys.CardInfoKeys.NUMBER, PARTIAL_PAN)
                putValue(Modules.PrefKeys.CardInfoKeys.LABEL, SCHEME_NAME)
                putValue(keys.TRANSACTION_TYPE, type)
                putValue(keys.CVM, "CONSUMER_DEVICE")
            })
            putValue(keys.TERMINAL_REF, PersistableBundle().apply {
                putValue(Modules.PrefKeys.ReceiptKeys.TERMINAL_ID, TERMINAL_ID)
                putValue(Modules.PrefKeys.BindingKeys.BINDING, PersistableBundle().apply {
                    putValue(Modules.PrefKeys.ReceiptKeys.TERMINAL_ID, TERMINAL_ID)
                })
            })
        }
        if (type == "PURCHASE" && state == "COMPLETED") payments[requestId] = transaction
        return linkedMapOf(TaskExtras.failureBundleKey to transaction, TaskExtras.posBundleKey to header())
    }

    /** Cancels the completed payment with the request's request id, or refuses an id it has none for. */
    private fun cancelReply(request: PersistableBundle?): Map<BundleKey<PersistableBundle>, PersistableBundle> {
        val requestId = request?.getValue(Modules.BundleKeys.UserKeys.REQUEST_ID)
        val payment = requestId?.let { payments.remove(it) } ?: return linkedMapOf(
            TaskExtras.taskBundleKey to PersistableBundle().apply {
                putValue(Modules.ErrorKeys.CODE, Failures.INVALID_ARGUMENT)
                putValue(Modules.ErrorKeys.MESSAGE, "no completed payment with request id $requestId")
            },
            TaskExtras.posBundleKey to header())
        val cancelled = PersistableBundle(payment).apply {
            putValue(Modules.PrefKeys.DiagnosticKeys.TRANSACTION_STATE, "CANCELLED")
        }
        return linkedMapOf(TaskExtras.failureBundleKey to cancelled, TaskExtras.posBundleKey to header())
    }

    /** The header every answer carries, as the client's messages do: this app's description. */
    private fun header() = PersistableBundle().apply {
        putValue(Modules.BundleKeys.descriptor, PersistableBundle().apply {
            putValue(Modules.BundleKeys.DeviceKeys.major, 1)
            putValue(Modules.BundleKeys.DeviceKeys.minor, 0)
            putValue(Modules.BundleKeys.DeviceKeys.patch, "0")
            putValue(Modules.BundleKeys.DeviceKeys.build, 1)
            putValue(Modules.BundleKeys.DeviceKeys.sdkName, "standin")
            putValue(Modules.BundleKeys.DeviceKeys.sdkVersion, "1.0.0")
            putValue(Modules.BundleKeys.DeviceKeys.appName, "Renbeza stand-in")
            putValue(Modules.BundleKeys.DeviceKeys.appVersion, "1.0.0")
        })
    }

    /** This device's terminal as the session names it: one acquirer terminal, the test card's AID. */
    private fun terminal() = PersistableBundle().apply {
        putValue(TerminalIdKeys.ID, TERMINAL_ID)
        putValue(TerminalIdKeys.NAME, "Stand-in terminal")
        putValue(TerminalIdKeys.ENABLED, true)
        putValue(TerminalIdKeys.TERMINALS, PersistableBundle().apply {
            putNestedBundle(0, PersistableBundle().apply {
                putValue(AcquirerTerminalKeys.PROCESSOR, PROCESSOR)
                putValue(AcquirerTerminalKeys.TERMINAL_ID, TERMINAL_ID)
                putValue(AcquirerTerminalKeys.STORE_ID, STORE_ID.toString())
                putValue(AcquirerTerminalKeys.DEFAULT, true)
                putValue(AcquirerTerminalKeys.AIDS, PersistableBundle().apply {
                    putNestedBundle(0, PersistableBundle().apply {
                        putValue(AidEntryKeys.AID, aid())
                        putValue(AidEntryKeys.INDEX, 0)
                        putValue(AidEntryKeys.COMPATIBLE, true)
                    })
                })
            })
        })
    }

    private fun aid() = PersistableBundle().apply {
        putValue(AidKeys.AID, AID)
        putValue(AidKeys.SCHEME, SCHEME_NAME)
    }

    private fun store() = PersistableBundle().apply {
        putValue(StoreKeys.ID, STORE_ID)
        putValue(StoreKeys.MERCHANT, "Stand-in merchant")
        putValue(StoreKeys.ACQUIRER_STORE_ID, STORE_ID.toString())
        putValue(StoreKeys.ACQUIRER_STORES, PersistableBundle().apply {
            putNestedBundle(0, PersistableBundle().apply {
                putValue(Modules.PrefKeys.AcquirerStoreKeys.PROCESSOR, PROCESSOR)
                putValue(Modules.PrefKeys.AcquirerStoreKeys.ACQUIRER_STORE_ID, STORE_ID.toString())
                putValue(Modules.PrefKeys.AcquirerStoreKeys.DEFAULT, true)
            })
        })
        putValue(StoreKeys.NAME, "Stand-in store")
        putValue(StoreKeys.ADDRESS, "1 Test Street")
        putValue(StoreKeys.POSTAL_CODE, "1000")
        putValue(StoreKeys.CITY, "Copenhagen")
        putValue(StoreKeys.COUNTRY, "DK")
    }
}
