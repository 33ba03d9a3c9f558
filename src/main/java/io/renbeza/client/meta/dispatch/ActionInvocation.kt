package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion

/**
 * One call of an action: the [action], what its manager knows of its type ([descriptor]), the
 * [operation] (the call's id) and the arguments read from the action, by position.
 */
internal class ActionInvocation<A : Action<*>>(
    val action: A,
    val descriptor: ActionMeta<out A>,
    val operation: Int,
    vararg args: Any?,
) {

    /** The arguments, by position; an argument the action left out is null. */
    val args: Array<out Any?> = args

    /** The id the call is known by in its messages. */
    val id: Int get() = operation

    /** The protocol version of the connection the call is sent over, once known. */
    var protocol: ProtocolVersion = ProtocolVersion(1)

    /** Counts the messages sent for this call. */
    var sequence: Int = 0

    /** Set when the call goes on without its caller waiting for the result. */
    var detached: Boolean = false

    /** Set when the arguments must be given exactly as the parameters require. */
    var isStrict: Boolean = false

    private val deprecated = BooleanArray(args.size)

    private val failures = ArrayList<Any>()

    fun args(): Array<out Any?> = args

    fun spec(): ActionMeta<out A> = descriptor

    val messageId: ModuleId? get() = descriptor.messageIdFor(this, protocol)

    /** Marks the argument at [index] as given through a form that is deprecated. */
    fun setDeprecated(index: Int, deprecated: Boolean) {
        if (index in this.deprecated.indices) this.deprecated[index] = deprecated
    }

    /** One digit per argument, first argument first: 1 when it is given. */
    val presenceMask: String get() = args.joinToString("") { if (it != null) "1" else "0" }

    /** One digit per argument, first argument first: 1 when it was given in a deprecated form. */
    val validityMask: String get() = deprecated.joinToString("") { if (it) "1" else "0" }

    /** The failures found in the answers to this call (replaces any earlier ones). */
    fun setFailures(failures: Collection<Any>?) {
        synchronized(this.failures) {
            this.failures.clear()
            failures?.let { this.failures.addAll(it) }
        }
    }

    fun addFailures(failures: Collection<Any>?) {
        synchronized(this.failures) { failures?.let { this.failures.addAll(it) } }
    }

    fun markFailed(errors: Collection<Any>?) = addFailures(errors)

    val failed: List<Any> get() = synchronized(failures) { ArrayList(failures) }

    override fun toString(): String = "${descriptor.actionClass.simpleName}#$operation${args.contentToString()}"
}
