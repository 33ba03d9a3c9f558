package io.renbeza.client.meta.bundle

import io.renbeza.client.meta.dispatch.CapabilityView

/**
 * Narrows a required-capability expression to the side an invocation needs: the left side when
 * [left] is true (e.g. GetStore without a store reference needs only CONFIG), the right side
 * otherwise. A view that is no expression slices to itself.
 */
internal object ReceiptStateCopier {

    fun copy(state: CapabilityView, left: Boolean): CapabilityView = state.sliceView(left, false)
}
