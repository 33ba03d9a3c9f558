/*
 * Copies a capability view through ReceiptStateCopier, passing whether the invocation's first
 * argument is non-null.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.CapabilityView
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.meta.bundle.ReceiptStateCopier

internal object PaymentReceiptFilter : (ActionInvocation<TransactionAction<*>>, CapabilityView) -> CapabilityView {
    override fun invoke(
        invocation: ActionInvocation<TransactionAction<*>>,
        capabilities: CapabilityView
    ): CapabilityView {
        // args must have at least one element; a null first argument passes false.
        return ReceiptStateCopier.copy(capabilities, invocation.args[0] != null)
    }
}
