/*
 * Runs a FailureHandler callback as a deferred task and records how that run went. If the source
 * is disposed and the code is anything but CALLBACK_ON_FAILURE, the callback is skipped and only a
 * debug event is logged. Otherwise the code is added to the request's pending codes and the
 * callback runs. On each exit, the dispatcher's stored exception is then taken, folded into an
 * ExecStats entry, given to the client's stats and passed to raiseSuppressed.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.FailureHandler
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

internal class ExecFailureTask(
	private val source: Any,
	private val code: Int,
	private val cb: Request2?,
	private val recorded: Boolean,
	private val client: NamedHandler?,
	private val param: String,
	private val callback: FailureHandler,
	private val router: ActionRouter<*>,
	private val failedRequest: Request2?,
	private val value: Failure2?,
) : () -> Unit {
	override fun invoke() {
		val disposed = source.isDisposedOr(false)
		if (disposed && code != CallbackIds.CALLBACK_ON_FAILURE) {
			val dispatcher = CallbackDispatcher.instance
			val log = CallbackDispatcher.getDebug(dispatcher)
			if (log != null && log.isEnabledAt(LOG_DEBUG)) {
				val description = source.toString()
				log.event(
					throwable = ErrorWrapper.wrap("!dispatch: $param ~ ${cb?.id ?: description}".toIllegalStateException(), CallbackDispatcher.getClient(dispatcher)),
					message = "Cannot dispatch, disposed: %s ~ %s",
					args = arrayOf(param, description)
				)
			}
		} else {
			// The code joins cb's pending codes before the call; afterwards recordFor(cb,
			// stats).remove(code) takes it out of the collection that call returns.
			cb?.pendingCodes()?.add(code)
			val startTime = System.currentTimeMillis()
			try {
				callback.onFailure(router, failedRequest, value)
			} catch (callbackError: Throwable) {
				try {
					// The throwable is parked on the dispatcher paired with false. takeException
					// hands that pair back, with the false surfacing as rethrow.
					CallbackDispatcher.setException(CallbackDispatcher.instance, callbackError to false)
				} catch (storeError: Throwable) {
						// NOTE: check if callback unexpectedly threw an Exception
						var dispatcher = CallbackDispatcher.instance
						var taken = dispatcher.takeException()
						var rethrow = taken.second
						var resumed = CallbackDispatcher.isClientResumed(dispatcher)
						val stats = ExecStats(code, startTime, "exec", resumed, recorded, disposed, taken.first)
						cb?.let { ExecStatsRecorder.recordFor(it, stats).remove(code) }
						client?.execStats?.record(stats)
						CallbackDispatcher.raiseSuppressed(dispatcher, code, taken.first, rethrow)
					// Even when parking the error fails, stats are recorded and raiseSuppressed
					// runs before storeError propagates.
					throw storeError
				}

				// NOTE: check if callback unexpectedly threw an Exception
				var dispatcher = CallbackDispatcher.instance
				var taken = dispatcher.takeException()
				var rethrow = taken.second
				var resumed = CallbackDispatcher.isClientResumed(dispatcher)
				val stats = ExecStats(code, startTime, "exec", resumed, recorded, disposed, taken.first)
				cb?.let { ExecStatsRecorder.recordFor(it, stats).remove(code) }
				client?.execStats?.record(stats)
				CallbackDispatcher.raiseSuppressed(dispatcher, code, taken.first, rethrow)
				// Returning here keeps the bookkeeping after the try from taking the exception and
				// recording stats a second time.
				return
			}
			// NOTE: check if callback unexpectedly threw an Exception
			var dispatcher = CallbackDispatcher.instance
			var taken = dispatcher.takeException()
			var rethrow = taken.second
			var resumed = CallbackDispatcher.isClientResumed(dispatcher)
			val stats = ExecStats(code, startTime, "exec", resumed, recorded, disposed, taken.first)
			cb?.let { ExecStatsRecorder.recordFor(it, stats).remove(code) }
			client?.execStats?.record(stats)
			CallbackDispatcher.raiseSuppressed(dispatcher, code, taken.first, rethrow)
		}
	}
}
