/*
 * Runs a RequestHandler's onFinal as a deferred task and records how the run went. A disposed
 * source skips the call and only logs at debug level, unless the code is CALLBACK_ON_FAILURE. In
 * the running case, the code is added to the request's pending codes and the start time is taken.
 * After the call, every exit takes the dispatcher's stored exception, builds ExecStats from it,
 * removes the code via ExecStatsRecorder, records the stats on the client and calls
 * raiseSuppressed.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.RequestHandler
import io.renbeza.client.meta.CallbackIds
import io.renbeza.client.meta.util.isDisposedOr

internal class ExecFinalTask<R : Any, C : Action<R>, V : AppAction<R, C>>(
	private val source: Any,
	private val code: Int,
	private val cb: Request2?,
	private val recorded: Boolean,
	private val client: NamedHandler?,
	private val param: String,
	private val callback: RequestHandler,
	private val router: ActionRouter<*>,
	private val requestCode: Long?,
	private val value: Any?,
) : () -> Unit {
	override fun invoke() {
		val disposed = source.isDisposedOr(false)
		// A disposed source still runs the callback for CALLBACK_ON_FAILURE; every other code ends
		// here with at most a log event.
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
			cb?.pendingCodes()?.add(code)
			val startTime = System.currentTimeMillis()
			try {
				// onFinal receives null as its third argument; requestCode and value are passed on
				// as given, either may be null.
				callback.onFinal(router, requestCode, null, value)
			} catch (callbackError: Throwable) {
				try {
					// The pair's false comes back from takeException as rethrow and is handed to
					// raiseSuppressed.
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
					// Stats are recorded before storeError propagates, so a failure while storing
					// the error does not skip them.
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
				// The return keeps the success-path bookkeeping below from running a second time.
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
