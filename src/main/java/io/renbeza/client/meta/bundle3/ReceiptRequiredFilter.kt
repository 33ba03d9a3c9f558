/*
 * Builds the capability view by handing it to ReceiptStateCopier with a flag that is true when the
 * invocation's first argument is not null.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.CapabilityView
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.meta.bundle.ReceiptStateCopier

internal object ReceiptRequiredFilter : (ActionInvocation<TransactionAction<*>>, CapabilityView) -> CapabilityView {
    override fun invoke(
        invocation: ActionInvocation<TransactionAction<*>>,
        capabilities: CapabilityView
    ): CapabilityView {
        // Indexing throws if args is empty.
        return ReceiptStateCopier.copy(capabilities, invocation.args[0] != null)
    }
}
