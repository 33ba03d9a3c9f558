/*
 * Resolves the capability view for a transaction action from a tier: when one is found, the view
 * is copied with that tier's local flag; otherwise both GET_TRANSACTIONS and
 * GET_TRANSACTIONS_REMOTE privileges are required together.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.Entity
import io.renbeza.client.Privileges
import io.renbeza.client.Tier
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.CapabilityView
import io.renbeza.client.meta.dispatch.PrivilegeFactory
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.meta.bundle.ReceiptStateCopier

internal object TransactionPrivilegeResolver : (ActionInvocation<TransactionAction<*>>, CapabilityView) -> CapabilityView {
    override fun invoke(invocation: ActionInvocation<TransactionAction<*>>, capabilities: CapabilityView): CapabilityView {
        // The entity's tier wins; otherwise an explicit tier argument is used.
        val entity = invocation.args[2] as? Entity
        // as? turns a wrongly typed argument into null, and an Entity with no tier also falls back
        // to args[0].
        val tier: Tier? = entity?.tier ?: invocation.args[0] as? Tier

        return tier?.let { ReceiptStateCopier.copy(capabilities, it.local) }
            ?: PrivilegeFactory.and(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
    }
}
