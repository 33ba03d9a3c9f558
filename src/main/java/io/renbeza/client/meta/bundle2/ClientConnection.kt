package io.renbeza.client.meta.bundle2

import android.app.Application
import android.content.ComponentName
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import io.renbeza.client.ClientStickiness
import io.renbeza.client.FailureException
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.Tier
import io.renbeza.client.meta.connection.ServiceBinding
import io.renbeza.client.meta.dispatch.ClientCapabilities
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.MessageBridge
import io.renbeza.client.meta.message.MessageHandler
import io.renbeza.client.meta.message.MessageOptions
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolSet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.SequenceTag
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.util.formatNamed

/**
 * The bound connection to the payment app's service (see [ClientConnector]): the target app, the
 * [MessageBridge] its packets go through over the service's [Messenger], the protocol agreed on
 * connect and the capabilities the app reported then. It is also the [MessageHandler] of its own
 * packet codec.
 */
internal class ClientConnection(
    val connector: ClientConnector,
    private val messages: MessageBuilder.Factory<*>,
    val app: RenbezaTargetApp,
    override val binder: IBinder
) : ServiceBinding, MessageHandler {

    private val client get() = connector.client

    override val log: Log2 = connector.log + "con"
    override val tag: String get() = log.tag
    override val value: Int get() = log.value
    override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
    override fun getApplication(): Application = client.clientOptions.application

    override val component: ComponentName = app.toComponentName()
    override val name: String get() = component.packageName

    /** The package of the app on the other side. */
    val targetName: String get() = component.packageName

    /** The client's side of the protocol: the versions it speaks and the codec of its packets. */
    val protocolNegotiator: ProtocolSet = ProtocolSet.create(1, "client", SUPPORTED.map { it.version }, this)

    /** The protocols this side offers on connect. */
    val peer: ProtocolSet get() = protocolNegotiator

    /** The protocol the app answered the connect request with; null until then. */
    override var protocol: ProtocolVersion? = null
        private set

    /** The capabilities the app reported on connect. */
    var capabilities: ClientCapabilities? = null
        private set

    /** How long the app may keep the client connected while idle; set on connect. */
    var stickiness: ClientStickiness = ClientStickiness.NONE
        private set

    private val remote = Messenger(binder)

    // Packets that are no reply to a request go to the receiver the connector registered for
    // their module.
    private val bridge = MessageBridge(protocolNegotiator, null) { bridge, packet, error ->
        ClientConnector.receiverFor(packet)?.invoke(bridge, packet, error)
    }

    private val lock = Any()
    private var failure: FailureImpl? = null

    override val looper: Looper? get() = null
    override fun getOptions(messageId: ModuleId): MessageOptions? = null
    override val timeout: Long get() = DEFAULT_TIMEOUT
    override val isAsync: Boolean get() = true
    override val isConnected: Boolean get() = connected

    override val isBound: Boolean get() = !disposed
    override val isStarted: Boolean get() = true
    override val connected: Boolean get() = !disposed && bridge.isConnectionAlive
    override val disposed: Boolean get() = synchronized(lock) { failure != null }

    /** Whether requests are waiting for their replies, so the connection is in use. */
    val isOpen: Boolean get() = !bridge.isQueueEmpty

    /** When a packet last went either way. */
    val lastActivity: Long get() = bridge.lastActivity

    /** A new message to the app, in the agreed protocol. */
    fun newMessage(id: ModuleId): MessageBuilder<*> = messages.create(id, protocol ?: protocolNegotiator.defaultProtocol)

    /**
     * Builds [message] and sends it; [onReply] gets the reply, the timeout or the error. Null when
     * nothing was sent (then [onReply] already had the error).
     */
    fun send(message: MessageBuilder<*>, timeout: Long, onReply: (MessageBridge, Packet?, Exception?) -> Unit): SequenceTag? {
        val (packet, error) = message.tryBuild(this)
        if (packet == null) {
            onReply(bridge, null, error)
            return null
        }
        return bridge.sendWithTimeout(packet, remote, timeout, onReply)
    }

    /**
     * Sends [message] and hands the value of [key] in the reply's body (the failure bundle, as the
     * message builder lays it out) to [callback], or the failure the request ended with.
     */
    fun <T> request(message: MessageBuilder<*>, key: BundleKey<T>, timeout: Long = DEFAULT_TIMEOUT, callback: (T?, FailureException?) -> Unit): SequenceTag? =
        send(message, timeout) { _, reply, error ->
            when {
                error != null -> callback(null, connector.toFailure(error))
                else -> callback(reply?.getBundle(TaskExtras.failureBundleKey)?.getValue(key), null)
            }
        }

    /** Sends the message [create] builds without waiting for a reply. */
    fun sendFrom(create: (ClientConnection) -> MessageBuilder<*>): SequenceTag? {
        val (packet, _) = create(this).tryBuild(this)
        return packet?.let { bridge.sendAsync(it, remote) }
    }

    /**
     * Takes the connect reply: the agreed protocol, the app's description and its session. A
     * failure when the reply does not describe the app; null when the connection is ready.
     */
    fun createCapabilities(remoteProtocol: ProtocolVersion, response: Packet, stickiness: ClientStickiness, checkProduction: Boolean): FailureImpl? {
        val codec = BundleReader.headerCodec(client)
        // The reply's header carries the app's descriptor and its session flags in the nested
        // bundles of a request header.
        val header = response.posData
        val meta = codec.parseConnectedApp(header?.getValue(Modules.BundleKeys.descriptor), remoteProtocol, app.packageName, app)
            ?: return FailureImpl(code = 410, detailedCode = 67, origin = Tier.REMOTE, message = "no app description: $targetName")
        val session = codec.parseSession(header?.getValue(Modules.BundleKeys.flagsKey), targetName, meta, true, remoteProtocol)
            ?: return FailureImpl(code = 410, detailedCode = 68, origin = Tier.REMOTE, message = "no session: $targetName")
        synchronized(lock) {
            protocol = remoteProtocol
            capabilities = session
            this.stickiness = stickiness
        }
        return null
    }

    /** Fails the connection with [failure]: pending requests get it and the bridge closes. */
    fun fail(failure: Exception) {
        synchronized(lock) {
            if (this.failure == null) this.failure = FailureImpl.from(failure)
        }
        bridge.fail(failure)
    }

    fun failWith(code: Int, detailedCode: Int, reason: String, remote: Boolean) =
        fail(FailureImpl(code = code, detailedCode = detailedCode, origin = if (remote) Tier.REMOTE else Tier.LOCAL, message = reason).asFailureException())

    /** Closes the connection for [failure] without failing the requests still pending. */
    fun dispose(failure: FailureImpl) {
        synchronized(lock) {
            if (this.failure == null) this.failure = failure
        }
        bridge.failWith(failure.message)
    }

    /** The failure this connection ended with; with [clear] it is taken off the connection. */
    fun takeFailure(clear: Boolean): FailureImpl? = synchronized(lock) {
        failure.also { if (clear) failure = null }
    }

    fun checkFailure(): FailureImpl? = takeFailure(false)

    override fun toString() = formatNamed(this, "ClientConnection", arrayOf(targetName, protocol, failure), failure != null)

    companion object {
        /** The timeout of a request to the app, and of the connect handshake. */
        const val DEFAULT_TIMEOUT = 20000L

        /** The protocols this client speaks. */
        val SUPPORTED = listOf(VERSION_1, VERSION_2, VERSION_3, VERSION_4, VERSION_5, VERSION_6, VERSION_7, VERSION_8, VERSION_9,
            VERSION_10, VERSION_15, VERSION_20, VERSION_21, VERSION_30)
    }
}
