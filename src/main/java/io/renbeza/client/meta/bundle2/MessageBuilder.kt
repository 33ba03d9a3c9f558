/*
 * Assembles the bundle map for one outgoing message: a header bundle, an encoded failure, optional
 * pos data and an optional action body. Factory hands out builders that are either new (create) or
 * tied to a received Packet (fromMessage). A builder tied to a Packet makes tryBuild send a reply
 * instead of a new request. Setters and applyRequest fill the state first, and then buildFields
 * runs once per builder. The built flag makes a second build raise failure code 310.
 */
package io.renbeza.client.meta.bundle2

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.RequestOptionsImpl
import io.renbeza.client.meta.keys.LevelSet
import io.renbeza.client.meta.keys.MessageType
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.message.BundleBuilder
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.putValue
import io.renbeza.client.meta.message.toBundleMap

/**
 * Mutable message with a config.
 */
internal class MessageBuilder<A : Action<*>> private constructor(

    private val headerMarshaller: MessageBundles,
    private val failureMarshaller: FailureCodec,
    private val marshaller: MessageGateway<A>?,

    private val messageId: ModuleId,
    override val protocol: ProtocolVersion

): BundleBuilder {

    /**
     * Delegates to the header marshaller, so logging follows whichever codec the factory supplied.
     */
    internal val log: Log2
        get() = headerMarshaller.log

    internal class Factory<A : Action<*>>(
        val headerMarshaller: MessageBundles,
        val failureMarshaller: FailureCodec,
        private val marshaller: MessageGateway<A>? = null,
    ) {

        /**
         * No gateway is passed here, so buildFields drops any action invocation set through
         * setInfo or applyRequest.
         */
        constructor(client: ClientImpl) : this(
            headerMarshaller = BundleReader.headerCodec(client),
            failureMarshaller = BundleReader.failureCodec(client),
        )

        /**
         * One gateway fills all three roles: header codec, failure codec and body marshaller.
         */
        constructor(marshaller: MessageGateway<A>) : this(marshaller, marshaller, marshaller)

        /**
         * Copies the packet's id and its sender as protocol. The packet's requestId then takes
         * priority in resolveRequestId, and the stored message makes tryBuild reply rather than
         * request.
         */
        fun fromMessage(message: Packet): MessageBuilder<A> {
            return MessageBuilder(
                headerMarshaller = headerMarshaller,
                failureMarshaller = failureMarshaller,
                marshaller = marshaller,
                messageId = message.id,
                protocol = message.sender,
            ).also { b ->
                b.requestId = message.requestId
                b.message = message
            }
        }

        /**
         * No message is stored, so tryBuild always issues a new request with this id and protocol.
         */
        fun create(messageId: ModuleId, protocol: ProtocolVersion): MessageBuilder<A> {
            return MessageBuilder(
                headerMarshaller = headerMarshaller,
                failureMarshaller = failureMarshaller,
                marshaller = marshaller,
                messageId = messageId,
                protocol = protocol,
            )
        }

    }

    //#region Initial state

    private var built: Boolean = false
    /**
     * Only ever replaced by a non-null value, from setSessionId or from buildFields' argument.
     */
    private var sessionId: String? = null

    private var requestId: Envelope? = null

    private var data: Any? = null

    private var failure: FailureImpl? = null

    var request: RequestImpl? = null
    private var options: RequestOptionsImpl? = null
    private var info: ActionInvocation<A>? = null

    private var posData: PersistableBundle? = null;

    // NOT null only when created by factory method
    var message: Packet? = null
        private set

    //#endregion Initial state

    fun setPosData(posData: PersistableBundle?): MessageBuilder<A> {
        this.posData = posData
        return this
    }

    /**
     * A null argument keeps the earlier value instead of clearing it.
     */
    fun setSessionId(sessionId: String?): MessageBuilder<A> {
        if (sessionId != null) {
            this.sessionId = sessionId
        }
        return this
    }

    /**
     * Precedence is the explicit requestId first, then the request's envelope, then the options'
     * requestKey. Null is returned only when none of them is set.
     */
    fun resolveRequestId(): Envelope? {

        // override
        if (requestId != null) return requestId

        if (request?.envelope != null) return request?.envelope

        if (options != null) return options!!.requestKey

        return null
    }

    override fun toString(): String {
        return "$messageId - $protocol"
    }

    fun setOptions(options: RequestOptionsImpl?): MessageBuilder<A> {
        // Options are stored only through lock, so setOptions and applyRequest keep the same
        // locked form.
        this.options = options?.lock(1, true)
        return this
    }

    /**
     * The invocation is always replaced, but data is replaced only by a non-null value.
     */
    fun setInfo(info: ActionInvocation<A>, data: Any? = null): MessageBuilder<A> {
        this.info = info
        if (data != null) {
            this.data = data
        }
        return this
    }

    fun setFailure(failure: FailureImpl?): MessageBuilder<A> {
        this.failure = failure
        return this
    }

    fun setData(data: Any?): MessageBuilder<A> {
        this.data = data
        return this
    }

    /**
     * Failure wins over everything else. For example, a set failure with the ack module id gives
     * FAILED. Otherwise the ack or status module gives ACK, and a null or any other id gives
     * SUCCEEDED.
     */
    fun statusFor(messageId: ModuleId? = null): MessageType {
        return when {
            failure != null -> MessageType.FAILED
            messageId?.identifier == LevelSet.ackModule.identifier -> MessageType.ACK
            messageId == null -> MessageType.SUCCEEDED
            messageId.identifier == LevelSet.statusModule.identifier -> MessageType.ACK
            else -> MessageType.SUCCEEDED
        }
    }

    /**
     * Passes no session id, so the stored sessionId is used; this call still uses up the builder's
     * single build.
     */
    override fun build(): Map<BundleKey<PersistableBundle>, PersistableBundle> {

        return buildFields()
    }

    //#region Request processing

    fun applyRequest(request: RequestImpl): MessageBuilder<A> {

        // Also replaces info, and it overwrites posData with the options' value. A setPosData call
        // made before applyRequest is therefore lost.
        this.request = request
        @Suppress("UNCHECKED_CAST")
        this.info = request.actionInvocation as ActionInvocation<A>

        val options = request.options

        this.setOptions(options)

        posData = options.posData

        return this
    }

    //#endregion Request processing

    fun tryBuild(connection: ClientConnection): Pair<Packet?, Exception?> = try {

        // Any Exception from building or sending is logged and returned as the second element
        // instead of thrown. The connection's target name replaces the stored sessionId when it is
        // non-null.
        val bundles = buildFields(connection.targetName)

        // A reply is addressed with the received packet's sender and tag.
        val response = message?.let {
            connection.protocolNegotiator.reply(it, bundles, it.sender, it.tag)
        }

        // This also runs when reply returns null, so a reply path can fall back to a fresh
        // request.
        val baseMessage = response ?: connection.protocolNegotiator.request(
            messageId,
            bundles,
            protocol,
            null)

        Pair(baseMessage, null)

    } catch (e: Exception) {
        log.e(e, "Could not build message: %s -> %s", this, connection)

        Pair(null, e)
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the built check.
     */
    @Synchronized
    private fun buildFields(sessionId: String? = null): Map<BundleKey<PersistableBundle>, PersistableBundle> {

        if (built) {
            FailureImpl(code = 310, message = "already built").raiseFailureException(
                request)
        }
        if (sessionId != null) {
            this.sessionId = sessionId
        }
        // Set before the bundles are made, so a build that throws later still cannot be retried.
        built = true

        // Header under posBundleKey, encoded failure under taskBundleKey, posData under
        // errorBundleKey.
        var base = toBundleMap(
            TaskExtras.posBundleKey to headerMarshaller.createRequestBundle(
                sessionId = this.sessionId,
                requestId = resolveRequestId(),
                request = request,
                options = options,
                requestType = statusFor(messageId),
                protocol = protocol
            ),
            TaskExtras.taskBundleKey to failureMarshaller.encodeFailure(failure, protocol),
            TaskExtras.errorBundleKey to posData
        )

        var actionBodyToBeConverted: Any? = null

        // When an invocation is set, only the gateway's output is used, and nothing is added
        // without a gateway. Raw data is used only when there is no invocation.
        if (info != null) {
            if (marshaller != null) {
                actionBodyToBeConverted = marshaller.buildMessage(messageId,
                    resolveRequestId(),
                    info!!,
                    data, protocol)
            }
        } else if (data != null) {

            actionBodyToBeConverted = data
        }

        if (actionBodyToBeConverted != null) {

            // Bundles go in as they are; any other value is wrapped under Modules.VALUE in a new
            // bundle.
            if (actionBodyToBeConverted is PersistableBundle) {
                base.put(TaskExtras.failureBundleKey, actionBodyToBeConverted)
            } else {

                val bundle = PersistableBundle()
                bundle.putValue(Modules.VALUE, actionBodyToBeConverted)
                base.put(TaskExtras.failureBundleKey, bundle)
            }
        }

        return base
    }

}
