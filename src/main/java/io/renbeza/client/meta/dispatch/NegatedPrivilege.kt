/*
 * Wraps a CapabilityView and inverts its supports answer. size, hashing and slicing all defer to
 * the wrapped view, and a slice is wrapped again so it stays negated.
 */
package io.renbeza.client.meta.dispatch

internal class NegatedPrivilege(val inner: CapabilityView) : CapabilityView {

    /** The negation of the inner view's slice. */
    override fun sliceView(left: Boolean, recursive: Boolean): CapabilityView = NegatedPrivilege(inner.sliceView(left, recursive))

    override val size: Int get() = inner.size
    override fun supports(capabilities: ClientCapabilities) = !inner.supports(capabilities)
    override fun hashCode() = inner.hashCode()
    /**
     * Two wrappers are equal only when their inner views are equal.
     */
    override fun equals(other: Any?): Boolean = other is NegatedPrivilege && when { other === this -> true; else -> other.inner == inner }
    override fun toString() = "!" + inner
}
