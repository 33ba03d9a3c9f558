/*
 * Adapts a seven-argument function to the six-argument callback type for Amount responses. The
 * response handler is dropped, and the fixed param and the request's posData are filled in.
 */
package io.renbeza.client.meta.bundle3

import android.os.PersistableBundle
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.meta.dispatch.ActionMeta
import io.renbeza.client.meta.dispatch.ResponseHandler
import io.renbeza.client.meta.message.Packet

internal class AmountRequestWrapper(
	private val function: ((Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?),
	private val param: ActionMeta.Param
) : (ResponseHandler<Amount>, Request, Packet?, Amount?, Any?, Boolean) -> Int {

	fun execute(
		responseHandler: ResponseHandler<Amount>,
		request: Request,
		packet: Packet?,
		amount: Amount?,
		data: Any?,
		flag: Boolean
	): Int {
		// A null result from function becomes 0, so callers always get an Int.
		return function.invoke(request, packet, amount, param, request.options.posData, data, flag) ?: 0
	}

	override fun invoke(responseHandler: ResponseHandler<Amount>, request: Request, packet: Packet?, amount: Amount?, data: Any?, flag: Boolean) =
		execute(responseHandler, request, packet, amount, data, flag)
}
