package io.renbeza.client.meta.bundle2

import io.renbeza.client.Action
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.RequestDispatcher

/**
 * Sends a dispatcher's requests to the payment app: builds their messages with the dispatcher's
 * [gateway] and registers with the [ClientConnector] for the packets of the dispatcher's module
 * ([id]), which the connector hands to [receiver].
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
}

/** The sender of the config actions: the same sender with the config mapper as its gateway. */
internal typealias RequestSenderConfig<A> = RequestSender<A>
