package io.renbeza.client.meta.bundle3

import android.os.PersistableBundle
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.meta.dispatch.ActionMeta
import io.renbeza.client.meta.dispatch.Request2
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.message.Packet

/**
 * Adapts a wrapper function and its parameter into a response-handler factory used when a request
 * is dispatched.
 */
internal class RequestMapper(
    private val request: Request2,
    private val wrapperFunction: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?,
    private val param: ActionMeta.Param
) : Function1<ResponseHandler<Amount>?, ResponseHandler<Amount>> {
    override fun invoke(
        handler: ResponseHandler<Amount>?
    ): ResponseHandler<Amount> {
        // The incoming handler is ignored, so every call builds a fresh amount handler (callback
        // 200, like the loyalty token it answers) around this request.
        return ResponseHandler(Amount::class.java, 200, false, 60000L, this.request, AmountRequestWrapper(this.wrapperFunction, this.param))
    }
}
