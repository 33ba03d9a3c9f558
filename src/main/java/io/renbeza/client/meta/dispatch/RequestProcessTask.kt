/*
 * Moves a request into processing under the shared send lock. It validates the request; for a
 * non-chunked request without a parent it also primes options and checks for a failure. Then it
 * tries to store the request. The result is true only when the store accepts it and its record
 * moves to PROCESSING. Each other exit returns false, and all dispatched callbacks are issued
 * while sendLock is still held.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.meta.logging2.Log2
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

internal class RequestProcessTask<R, A : Action<R>>(
	private val sendLock: ReentrantLock,
	private val debug: Log2?,
	private val router: ActionRouter<A>,
	private val request: Request,
) : () -> Boolean {
	override fun invoke(): Boolean {
		val now = System.currentTimeMillis()
		var locked = false
		try {
			// Waits at most 1000 ms before treating the lock as contended.
			locked = sendLock.tryLock(1000L, TimeUnit.MILLISECONDS)
		} catch (ignored: InterruptedException) {
			Thread.currentThread().interrupt()
		}
		// An interrupt during tryLock is restored on the thread and leaves locked false, so the
		// code falls through to a plain lock() call.
		if (!locked) {
			// Report the slow wait, then block until the lock is free
			if (debug?.isEnabledAt(LOG_DEBUG) == true) {
				debug.event(IllegalStateException(), "__84bf43fd235228c36bb8c56e038b2d5e099f03645a240280564ff4d2e1270f01__%d__114e8b8e244b30c04b29030fb8186dafa2ff2c10a75d0b31efbca39ef1024955__", 1000L)
			}
			sendLock.lock()
		}
		try {
			var ex = router.validateRequest(request)
			if (ex != null) {
				val isFinal = request.state.final
				// Validation failure dispatches code 110 with a ResumeFailureTask; the third
				// argument is true only while the request's state is not final.
				router.dispatchCallback(request, 110, !isFinal, false, ResumeFailureTask(router, request, ex, isFinal))
				return false
			}
			// A Request that is not a Request2 makes this cast throw ClassCastException.
			val req = request as Request2
			if (!req.chunked && req.parent() == null) {
				router.primeOptions(req)
				// A request that is disposed once options are primed returns false with no
				// callback.
				if (req.disposed) return false
				ex = router.findFailure(req)
				if (ex != null) {
					router.dispatchCallback(req, 110, true, false, ResumeAbortTask(router, req, ex))
					return false

				}
			}
			if (router.requestStore.tryStore(req, RequestStoreCallback(router, req))) {
				var chunkCallback: ChunkCallbackTask<R>? = null
				if (req.needsChunkCallback()) {
					chunkCallback = ChunkCallbackTask<R>(req, router)
				}
				req.processedTime = router.updateRecord(req, RequestState.PROCESSING, chunkCallback = chunkCallback).timestamp
				val log = router.log
				if (log?.isEnabledAt(4) == true) {
					log.event("Request processing: %s", request)
				}
				return true
			} else {
				req.processedTime = router.updateRecord(req, RequestState.NOT_PROCESSED).timestamp
				if (!req.chunked) {
					// When the store refuses, only non-chunked requests get a completion callback
					// under code 350; chunked ones just get the NOT_PROCESSED record.
					router.dispatchCallback(req, 350, chunkCallback = RequestCompletionTask(router, req))
				}
				return false
			}
		} finally {
			sendLock.unlock()
			System.currentTimeMillis()
		}
	}
}
