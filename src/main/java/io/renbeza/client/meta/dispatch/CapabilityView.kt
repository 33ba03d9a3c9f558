/*
 * Defines a view of client capabilities, with a size, a support check and slicing, plus an empty
 * view that requires nothing, accepts every client and slices to itself.
 */
package io.renbeza.client.meta.dispatch

/** The view that requires nothing: every client supports it. */
internal object EmptyCapabilityView : CapabilityView {
    override val size: Int get() = 0
    override fun supports(capabilities: ClientCapabilities): Boolean = true
    override fun sliceView(left: Boolean, recursive: Boolean): CapabilityView = this
    override fun toString(): String = "[]"
}

internal interface CapabilityView {

    val size: Int

    fun supports(capabilities: ClientCapabilities): Boolean

    fun sliceView(left: Boolean, recursive: Boolean): CapabilityView

}
