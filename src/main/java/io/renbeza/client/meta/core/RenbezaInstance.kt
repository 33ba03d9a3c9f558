package io.renbeza.client.meta.core

import io.renbeza.client.meta.dispatch.ClientCapabilities
import io.renbeza.client.meta.dispatch.RemoteSdkMeta

/** The name the config mapper gives the capabilities of the Renbeza app the client is bound to. */
internal typealias RenbezaInstance = ClientCapabilities

/** The bound Renbeza app. */
internal val RenbezaInstance.app: RemoteSdkMeta get() = descriptor
