package io.renbeza.client.meta.dispatch

/**
 * A sized view of capabilities that can be checked and sliced.
 */
internal interface CapabilityView {

    val size: Int

    fun supports(capabilities: ClientCapabilities): Boolean

    fun sliceView(left: Boolean, recursive: Boolean): CapabilityView

}
