/*
 * Adapts an ActionDelegate to GetStore with a Store result. The store reference is the first
 * argument, and both ids are read out of it by type.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.StoreReferenceType
import io.renbeza.client.config.reference
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.DelegatingAction

class StoreRequest(delegate: ActionDelegate) : DelegatingAction<Store>(delegate), GetStore {

    override val storeReference = delegate.arg1(StoreReference::class.java)

    /**
     * Recomputed on every read, and the safe cast turns a reference of the wrong class into null,
     * e.g. a Long stored under ACQUIRER_STORE_ID.
     */
    override val acquirerStoreId: String? get() = storeReference.reference(StoreReferenceType.ACQUIRER_STORE_ID) as? String

    override val storeId: Long? get() = storeReference.reference(StoreReferenceType.STORE_ID) as? Long

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) =
            delegate.callOnFailure(manager, request, failure)

}
