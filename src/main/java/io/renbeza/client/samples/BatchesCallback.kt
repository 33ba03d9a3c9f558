/*
 * Reports the outcome of a batch listing through the injected requestFor function, then releases
 * the client's manager. onSuccess and onFailure each pass their own callback name and the thread
 * held in threadRef to requestFor. onFinal disposes clientManager without checking which outcome
 * came first.
 */
package io.renbeza.client.samples

import android.os.Handler
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.domain.Batch
import io.renbeza.client.transaction.GetBatches
import kotlin.jvm.internal.Ref

class BatchesCallback (
        private val requestFor: (Int, String, Any?, String, Handler?) -> Logger,
        private val threadRef: Ref.ObjectRef<Thread>,
        private val handler: Handler,
        private val client: Client
) : GetBatches, RequestHandler {

    /**
     * The batch list is not read, and threadRef.element is read only when the callback fires.
     */
    override fun onSuccess(request: Request, result: List<Batch>) {
        requestFor(
                4,
                "requestFor",
                threadRef.element,
                "onSuccess",
                handler
        )
    }

    override fun onFailure(
            manager: Manager<*>,
            request: Request?,
            failure: Failure
    ) {
        requestFor(
                4,
                "requestFor",
                threadRef.element,
                "onFailure",
                handler
        )
    }

    override fun onFinal(
            manager: Manager<*>,
            requestCode: Long?,
            request: Request?,
            produced: Any?
    ) {
        client.clientManager.dispose()
    }
}
