package io.renbeza.client.meta.bundle2

import io.renbeza.client.Action
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.message.MessageBridge
import io.renbeza.client.meta.message.Packet

/**
 * Sends a dispatcher's requests to the payment app: builds their messages with the dispatcher's
 * [gateway], sends them over the client's [ClientConnection] and hands each answer, read back
 * through the gateway, to the dispatcher. It registers with the [ClientConnector] for the packets
 * of the dispatcher's module ([id]) that come without being asked for.
 */
internal open class RequestSender<A : Action<*>>(
    val dispatcher: RequestDispatcher<A>,
    val gateway: MessageGateway<A>
) {
    val client: ClientImpl get() = dispatcher.client

    /** Builds the messages of this dispatcher's actions. */
    val messageFactory = MessageBuilder.Factory(gateway)

    /** The module of the dispatcher's messages. */
    val id: Int get() = dispatcher.module

    private val connector: ClientConnector by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ClientConnector.register(this) { _: MessageBridge, packet: Packet?, error: Exception? ->
            packet?.let { requestOf(it) }?.let { receive(it, packet, error) }
        }
    }

    /**
     * Sends [request]'s action message once a connection is there; the request ends with the
     * failure when there is none. False when the connector could not take the request.
     */
    fun send(request: RequestImpl): Boolean = connector.useConnection(true) { connection, error ->
        if (connection == null) {
            dispatcher.complete(request, null, FailureImpl.from(error ?: IllegalStateException("no connection"), request.envelope))
            return@useConnection
        }
        val info = request.actionInvocation
        info.protocol = connection.protocol ?: connection.protocolNegotiator.defaultProtocol
        val messageId = info.messageId
        if (messageId == null) {
            dispatcher.complete(request, null, FailureImpl(code = 320, detailedCode = 950, message = "no message for ${info.action}"))
            return@useConnection
        }
        val message = messageFactory.create(messageId, info.protocol).applyRequest(request)
        connection.send(message, info.descriptor.timeout ?: ClientConnection.DEFAULT_TIMEOUT) { _, reply, exception ->
            receive(request, reply, exception)
        }
    }

    /** The request a packet of the app belongs to, by the envelope it carries. */
    private fun requestOf(packet: Packet): RequestImpl? {
        val name = packet.requestId?.name ?: return null
        return synchronized(dispatcher.requests.lock.lock) { dispatcher.requests.store.requests[name] }
    }

    /**
     * Reads the app's answer to [request] as its message builder laid it out (the failure in the
     * task bundle, the action body in the failure bundle, the header in the pos bundle) and hands
     * it to the dispatcher; no answer ends the request with [exception].
     */
    @Suppress("UNCHECKED_CAST")
    private fun receive(request: RequestImpl, reply: Packet?, exception: Exception?) {
        if (reply == null) {
            dispatcher.complete(request, null, FailureImpl.from(exception ?: IllegalStateException("no reply"), request.envelope))
            return
        }
        val failure = gateway.decodeFailure(null, reply.id, reply.getBundle(TaskExtras.taskBundleKey), reply.sender)
        val data = if (failure != null) null else gateway.buildResponse(reply.id, reply.requestId,
            request.actionInvocation.action as A, reply.getBundle(TaskExtras.failureBundleKey), null,
            reply.getBundle(TaskExtras.posBundleKey), reply.sender)
        dispatcher.onResponse(request, reply, data, failure)
    }
}

/** The sender of the config actions: the same sender with the config mapper as its gateway. */
internal typealias RequestSenderConfig<A> = RequestSender<A>
