/*
 * Joins MessageBundles and FailureCodec into one contract for a single Action type. Implementers
 * build request bundles from an ActionInvocation and turn response bundles, with any failure, back
 * into results.
 */
package io.renbeza.client.meta.bundle2

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.RequestOptionsImpl
import io.renbeza.client.meta.keys.MessageType
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion

internal interface MessageGateway<A : Action<*>> : MessageBundles, FailureCodec {

    val retryLimit: Int

    // building of messages
    fun buildMessage(messageId: ModuleId, requestId: Envelope?, info: ActionInvocation<A>, data: Any?, protocol: ProtocolVersion): PersistableBundle

    /**
     * Both data and failure may be null, and callers must handle a thrown exception.
     */
    @Throws(Exception::class)
    fun buildResponse(messageId: ModuleId, requestId: Envelope?, action: A, data: PersistableBundle?, failure: FailureImpl?, posData: PersistableBundle?, protocol: ProtocolVersion): Any?

    /**
     * The header codec's request bundle; a gateway adds its action's fields to it by overriding.
     */
    override fun fillRequestBundle(sessionId: String?, requestId: Envelope?, request: RequestImpl?, options: RequestOptionsImpl?, requestType: MessageType, header: PersistableBundle, protocol: ProtocolVersion): PersistableBundle =
        super.fillRequestBundle(sessionId, requestId, request, options, requestType, header, protocol)

    /**
     * This single property serves as the log that FailureCodec uses to record decode errors.
     */
    override val log: Log2
}
