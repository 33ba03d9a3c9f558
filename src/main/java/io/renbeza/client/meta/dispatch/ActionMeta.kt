package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Privilege
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.util.Version
import java.util.function.BiPredicate

/**
 * What a manager knows of one action type: the message it is sent as, whether it only reads
 * ([readOnly]), its arguments ([Param], one per position, null when the action has none there),
 * the messages it may receive besides its result, its timeout and the privileges it needs.
 *
 * The transaction manager fills it by position and argument names (firstParam ... sixthParam,
 * query, privileges); the config manager by the names of its own version (implementation,
 * requestRate / requestSelector, callbackRate, outcome, onReceiptResponse ...), which the
 * second constructor maps onto the same fields.
 */
internal class ActionMeta<A : Action<*>>(
    val actionClass: Class<out A>,
    val internal: Boolean,
    val messageId: ModuleId?,
    val readOnly: Boolean,
    val firstParam: Param? = null,
    val secondParam: Param? = null,
    val thirdParam: Param? = null,
    val fourthParam: Param? = null,
    val fifthParam: Param? = null,
    val sixthParam: Param? = null,
    val query: Query? = null,
    val timeout: Long? = null,
    val timeoutMargin: Long? = null,
    val messages: Array<out Pair<ModuleId?, Any>> = emptyArray(),
    val privileges: CapabilityView? = null,
    val resultMapper: Any? = null,
    val responseMapper: Any? = null,
    val code: Int = 0,
    val requestSelector: ProtocolSelector? = null,
    val replyTo: Boolean? = true,
    val stateReducer: ((ActionInvocation<A>, CapabilityView) -> CapabilityView)? = null,
    val authorized: Boolean = true,
    val singleOnly: Boolean = false,
    val onRelease: ((RequestImpl) -> Unit)? = null,
    val fullHeader: Boolean = false,
) {

    constructor(
        code: Int = 0,
        implementation: Class<out A>,
        internal: Boolean,
        requestSelector: ProtocolSelector? = null,
        requestRate: ModuleId? = null,
        callbackRate: CapabilityView? = null,
        authorized: Boolean = true,
        replyTo: Boolean?,
        outcome: Query? = null,
        onReceiptResponse: Param? = null,
        onResponse: Param? = null,
        onMoreResponse: Param? = null,
        timeout: Long? = null,
        responseTimeouts: Array<out Pair<ModuleId?, Any>> = emptyArray(),
        singleOnly: Boolean = false,
        onRelease: ((RequestImpl) -> Unit)? = null,
        stateReducer: ((ActionInvocation<A>, CapabilityView) -> CapabilityView)? = null,
    ) : this(
        actionClass = implementation,
        internal = internal,
        messageId = requestRate,
        readOnly = outcome != null,
        firstParam = onReceiptResponse,
        secondParam = onResponse,
        thirdParam = onMoreResponse,
        query = outcome,
        timeout = timeout,
        messages = responseTimeouts,
        privileges = callbackRate,
        code = code,
        requestSelector = requestSelector,
        replyTo = replyTo,
        stateReducer = stateReducer,
        authorized = authorized,
        singleOnly = singleOnly,
        onRelease = onRelease,
    )

    /** The parameters by position, null where the action takes none. */
    val params: List<Param?> get() = listOf(firstParam, secondParam, thirdParam, fourthParam, fifthParam, sixthParam)

    /** The message id to send the action with under [protocol]. */
    fun messageIdFor(invocation: ActionInvocation<*>, protocol: ProtocolVersion): ModuleId? =
        requestSelector?.select(invocation, protocol) ?: messageId

    override fun toString(): String = "ActionMeta[${actionClass.simpleName}, $messageId${if (readOnly) ", read-only" else ""}]"

    /**
     * One argument of an action: its position, whether it must be given ([required]), the
     * bounds of its length ([min], [max]), the privilege that allows it, the protocol version
     * that knows it ([since]), whether it comes in chunks, and a check that tells when a value
     * completes it ([done]).
     */
    class Param(
        val index: Int,
        val required: Boolean,
        val min: Int? = null,
        val max: Int? = null,
        val privilege: Privilege? = null,
        val since: Comparable<*>? = null,
        val chunked: Boolean = false,
        val done: BiPredicate<Any?, Boolean>? = null,
        val deprecatedFor: ((Any?, ProtocolVersion) -> Boolean?)? = null,
    ) {
        override fun toString(): String = "Param[$index${if (required) ", required" else ""}]"

        companion object Factory {
            /** This factory, under the name the config manager reads it by. */
            val factory: Factory get() = this

            fun firstArgument(required: Boolean, min: Int? = null, max: Int? = null, privilege: Privilege? = null, since: Comparable<*>? = null) =
                Param(0, required, min, max, privilege, since)

            fun secondArgument(required: Boolean, min: Int? = null, max: Int? = null, privilege: Privilege? = null, since: Comparable<*>? = null) =
                Param(1, required, min, max, privilege, since)

            fun thirdArgument(required: Boolean, min: Int? = null, max: Int? = null, privilege: Privilege? = null, since: Comparable<*>? = null) =
                Param(2, required, min, max, privilege, since)

            fun fourthArgument(required: Boolean, min: Int? = null, max: Int? = null, privilege: Privilege? = null, since: Comparable<*>? = null) =
                Param(3, required, min, max, privilege, since)

            fun fifthArgument(required: Boolean, min: Int? = null, max: Int? = null, privilege: Privilege? = null, since: Comparable<*>? = null) =
                Param(4, required, min, max, privilege, since)

            fun sixthArgument(required: Boolean, min: Int? = null, max: Int? = null, privilege: Privilege? = null, since: Comparable<*>? = null) =
                Param(5, required, min, max, privilege, since)

            /** A value that arrives in a message of its own rather than as an argument. */
            fun messageArgument(required: Boolean = false) = Param(-1, required)

            /** A message that only tells that something happened; [required] when it must come. */
            fun createFlagParam(required: Boolean) = Param(-1, required)

            /**
             * A message answered by values until [done] accepts one (value, last flag);
             * [deprecatedFor] tells when a value is in a form the protocol version no longer takes.
             */
            fun createLazyParam1(done: BiPredicate<Any?, Boolean>, deprecatedFor: (Any?, ProtocolVersion) -> Boolean?) =
                Param(0, false, done = done, deprecatedFor = deprecatedFor)

            fun createParam1(required: Boolean, min: Int? = null, max: Int? = null, version: Comparable<*>? = null, chunked: Boolean = false) =
                Param(0, required, min, max, since = version, chunked = chunked)

            fun createParam2(required: Boolean, min: Int? = null, max: Int? = null, version: Comparable<*>? = null, chunked: Boolean = false) =
                Param(1, required, min, max, since = version, chunked = chunked)

            fun createParam3(required: Boolean, min: Int? = null, max: Int? = null, version: Comparable<*>? = null, chunked: Boolean = false) =
                Param(2, required, min, max, since = version, chunked = chunked)
        }
    }

    /** How a read-only action answers: a single result, or a [list] of them ([paged] when it comes in pages). */
    class Query(val list: Boolean, val paged: Boolean) {
        override fun toString(): String = "Query[list=$list, paged=$paged]"

        companion object {
            fun of(list: Boolean, paged: Boolean = false) = Query(list, paged)
        }
    }

    /** The config manager's name for [Query]: `Outcome2.factory.create(list, paged)`. */
    object Outcome2 {
        val factory: Outcome2 get() = this

        fun create(list: Boolean, paged: Boolean = false) = Query.of(list, paged)
    }
}
