/*
 * Adapts an ActionDelegate to GetStores as a chunked Store list. The query string comes from the
 * first argument, linked from the second, and failures return to the delegate.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.GetStores
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.ChunkedListAction2

class StoresRequest(delegate: ActionDelegate) : ChunkedListAction2<Store>(delegate), GetStores {

    override val query = delegate.arg1(String::class.java)
    override val linked = delegate.arg2(Boolean::class.java)

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
            delegate.callOnFailure(manager, request, failure)

}
