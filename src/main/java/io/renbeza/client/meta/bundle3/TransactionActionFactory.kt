package io.renbeza.client.meta.bundle3

import io.renbeza.client.Manager
import io.renbeza.client.transaction.TransactionAction

/**
 * The transaction counterpart of the config manager's wrapAction: gives the action the manager
 * builds its invocation from. Transaction actions reach the manager as they are (this tree has no
 * delegate wrappers for them), so the action is returned unchanged.
 */
internal object TransactionActionFactory {

    fun createAction(action: TransactionAction<*>, manager: Manager<TransactionAction<*>>): TransactionAction<*>? = action
}
