/*
 * Maps a pending transaction request to 0, 2 or 3 from its state and the message id in
 * requestMeta, compared against MessageIdRegistry.STANDARD.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.RequestState
import io.renbeza.client.meta.dispatch.PendingRequest
import io.renbeza.client.meta.keys.MessageIdRegistry
import io.renbeza.client.transaction.TransactionAction

internal object ActionStateResolver : (PendingRequest<out TransactionAction<*>>, Int, Int) -> Int? {
    override fun invoke(
        request: PendingRequest<out TransactionAction<*>>,
        p2: Int,
        p3: Int
    ): Int {
        var ret: Int
        // Requests still CREATED or NOT_PROCESSED give 0 whatever their message id.
        if (request.state == RequestState.CREATED || request.state == RequestState.NOT_PROCESSED) {

            ret = 0
        } else {
            val req = request.requestMeta
            val requestMessage = MessageIdRegistry.STANDARD
            if (req == requestMessage.message1000 || req == requestMessage.message2000) {
                ret = 3
            } else if (req == requestMessage.message3000 || req == requestMessage.message4000) {
                // Example: a message3000 request in PROCESSING gives 3, and the same request once
                // SUCCEEDED gives 2.
                ret = if (request.state == RequestState.PROCESSING) 3 else 2
            } else if (req == requestMessage.message8000 &&
                (request.state == RequestState.PROCESSING || request.state == RequestState.SUCCEEDED)
            ) {
                ret = 2
            } else {
                // message8000 outside PROCESSING or SUCCEEDED, and any unlisted id, give 0.
                ret = 0
            }
        }
        return ret
    }
}
