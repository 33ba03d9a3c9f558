/*
 * Wraps exactly one privilege as a capability view of size one that slices to itself and is
 * supported whenever the given capabilities contain that privilege.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Privileges

internal class PrivilegeSet(val privilege: Privileges) : CapabilityView {

    /** A single privilege has no sides: its slice is itself. */
    override fun sliceView(left: Boolean, recursive: Boolean): CapabilityView = this


    override val size: Int = 1

    override fun supports(capabilities: ClientCapabilities): Boolean {
        return capabilities.contains(privilege)
    }

    override fun equals(other: Any?): Boolean {
        // Equal only when both wrap the very same privilege instance, by reference rather than by
        // equals().
        return other is PrivilegeSet && (other === this || privilege === other.privilege)
    }

    override fun hashCode(): Int {
        return privilege.hashCode()
    }

    override fun toString(): String {
        return privilege.toString()
    }

}
