package io.renbeza.client.meta.bundle3

import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.CapabilityView
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.meta.bundle.ReceiptStateCopier

/**
 * Receipt capability depends only on whether the first argument is present.
 */
internal object ReceiptRequiredFilter : (ActionInvocation<TransactionAction<*>>, CapabilityView) -> CapabilityView {
    override fun invoke(
        p1: ActionInvocation<TransactionAction<*>>,
        p2: CapabilityView
    ): CapabilityView {
        // A null first argument disables the receipt capability.
        return ReceiptStateCopier.copy(p2, p1.args[0] != null)
    }
}
