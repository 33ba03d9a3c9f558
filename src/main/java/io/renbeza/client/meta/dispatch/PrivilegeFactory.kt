package io.renbeza.client.meta.dispatch

import io.renbeza.client.Privileges
import io.renbeza.client.meta.dispatch.CapabilityExpression.Operator.AND
import io.renbeza.client.meta.dispatch.CapabilityExpression.Operator.OR
import io.renbeza.client.meta.dispatch.CapabilityExpression.Operator.XOR
import io.renbeza.client.meta.bundle2.VERSION_5
import io.renbeza.client.meta.message.ProtocolVersion

internal object PrivilegeFactory {

    /**
     * Return a [CapabilityView] for the given [privilege] and [negated] flag. If [negated]
     * is true, a logical negation is applied.
     */
    fun view(privilege: Privileges, negated: Boolean = false) = viewOf(PrivilegeSet(privilege), negated)

    /**
     * Return a [CapabilityView] for the given [privilege] and [negated] flag. If privilege is not
     * null and [negated] is true, a logical negation is applied.
     */
    fun viewOrNull(privilege: Privileges?, negated: Boolean = false) = privilege?.let { view(privilege, negated) }

    /**
     * Compose two capability views or capability values together using given [operator].
     */
    fun combine(operator: CapabilityExpression.Operator, view1: CapabilityView?, view2: CapabilityView?) = when {
        // An empty or null side drops out, so combining with nothing yields the other view, and
        // two nulls give EmptyCapabilityView.
        view1 == null || view1.size == 0 -> view2 ?: EmptyCapabilityView
        view2 == null || view2.size == 0 -> view1
        else -> if (view1 == view2 && operator != XOR) {
            view1
        }
        else {
            CapabilityExpression(operator, view1, view2)
        }
    }

    /**
     * Shorthand for [combine] (see).
     */
    fun or(view1: CapabilityView, view2: CapabilityView) = combine(OR, view1, view2)

    /**
     * Shorthand for [combine] (see).
     */
    fun or(view1: Privileges, view2: Privileges) = combine(OR, view(view1), view(view2))

    /**
     * Shorthand for [combine] (see).
     */
    fun xor(view1: CapabilityView, view2: CapabilityView) = combine(XOR, view1, view2)

    /**
     * Shorthand for [combine] (see).
     */
    fun xor(view1: Privileges, view2: Privileges) = combine(XOR, view(view1), view(view2))

    /**
     * Shorthand for [combine] (see).
     */
    fun xor(view1: Privileges, view2: CapabilityView) = combine(XOR, view(view1), viewOf(view2))

    /**
     * Shorthand for [combine] (see).
     */
    fun and(view1: CapabilityView, view2: CapabilityView) = combine(AND, view1, view2)

    /**
     * Shorthand for [combine] (see).
     */
    fun and(view1: Privileges, view2: Privileges) = combine(AND, view(view1), view(view2))

    /**
     * Shorthand for [combine] (see).
     */
    fun and(view1: Privileges, view2: CapabilityView) = combine(AND, view(view1), viewOf(view2))

    /**
     * If [capability] is instance of [NegatedPrivilege], return the inner capability if [negated]
     * is true and fall-back to [capability] otherwise.
     *
     * If [capability] is instance of any other capability and [negated] is true, return an instance
     * of [NegatedPrivilege] which wraps the given negated capability or value. If [negated] is
     * false, [capability] is returned.
     *
     * If [capability] is null, this function returns an [EmptyCapabilityView].
     */
    /** The view that requires [privilege]. */
    fun of(privilege: Privileges) = view(privilege)

    /** Requires [first] and [second]. */
    fun combine(first: Privileges, second: Privileges) = and(first, second)

    fun combine(first: Privileges, second: CapabilityView) = and(first, second)

    /** Requires [first] or [second]. */
    fun either(first: Privileges, second: Privileges) = or(first, second)

    /** Requires [first], which [second] stands in for. */
    fun including(first: Privileges, second: Privileges) = or(first, second)

    fun viewOf(capability: CapabilityView?, negated: Boolean = false): CapabilityView = when {
        // Negating an already negated privilege unwraps it instead of nesting a second
        // NegatedPrivilege; asking for a non-negated view of a NegatedPrivilege keeps it as
        // it is.
        capability == null -> EmptyCapabilityView
        capability is NegatedPrivilege -> if (negated) capability.inner else capability
        else -> if (negated) NegatedPrivilege(capability) else capability
    }

    /**
     * Protocol version 5 and later need only LOGIN; older protocols also need CONFIG.
     */
    fun privilegesFor(protocol: ProtocolVersion): List<Privileges> = if (protocol >= VERSION_5) {
        listOf(Privileges.LOGIN)
    }
    else {
        listOf(Privileges.LOGIN, Privileges.CONFIG)
    }
}
