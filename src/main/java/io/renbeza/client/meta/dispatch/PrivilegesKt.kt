/*
 * Flattens a capability tree into the privileges it names. A privilege set adds its privilege and
 * an expression recurses into both sides. Any other view is evaluated with privileges retained and
 * the result is walked again.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Privileges
import unnamed.evaluate

internal fun CapabilityView.toPrivilegeSet(): Set<Privileges> {
    val set = LinkedHashSet<Privileges>()
    collectPrivileges(this, set)
    // The set is sorted by the natural order of Privileges, with duplicates already removed. A
    // tree that names no privileges gives an empty set.
    return set.toSortedSet()
}

private fun collectPrivileges(capabilities: CapabilityView, out: MutableSet<Privileges>) {
    when (capabilities) {
        is PrivilegeSet -> {
            out += capabilities.privilege
        }
        is CapabilityExpression -> {
            collectPrivileges(capabilities.left, out)
            collectPrivileges(capabilities.right, out)
        }
        else -> {
            val expression = capabilities.evaluate(retainPrivileges = true)
            // Recursing only when evaluation changed the view prevents endless recursion on a view
            // that evaluates to itself. Such a view adds nothing.
            if (expression != capabilities) {
                collectPrivileges(expression, out)
            }
        }
    }
}

internal fun ClientCapabilities.hasPrivilege(privileges: CapabilityView): Boolean {
    return privileges.supports(this)
}
