package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread

/**
 * Receives the stores from which a store can be chosen to configure Renbeza with.
 */
interface ConfigureRenbezaOnStore : Action.AwaitingCallbackMethod {

    /**
     * Called with the available [stores]; complete the request via [callback].
     */
    @HandledThread
    fun onStore(request: Request, stores: List<Store>, @AnyThread callback: ConfigureRenbezaOnStoreCallback)

}
