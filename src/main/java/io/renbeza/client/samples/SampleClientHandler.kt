/*
 * Logs each request, failure and client disposal, and records non-successful outcomes in
 * SampleRunner.results keyed by request code. Each final callback passes its produced value to
 * SampleRunner.scheduleNext so the next sample runs, except when the request did not succeed and
 * the client manager is already disposed. A disposal while suites are still queued restarts
 * scheduling on a newly created client.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.ClientHandler
import io.renbeza.client.Failure
import io.renbeza.client.FailureHandler
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestState
import io.renbeza.client.meta.CallbackStats

/**
 * A demo client, failure and request handler for use with sample suites.
 */
class SampleClientHandler : RequestHandler, FailureHandler, ClientHandler {

    override fun onRequest(request: Request) {
        request.log("SampleRunner - sample request available: %s = %s", request.requestCode, request)
    }

    override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
        manager.log("SampleRunner - sample completed: %s = %s: <%s>", requestCode, request, produced)
        // Stage timings are logged only when the stage recorded at least one call, and nothing is
        // logged when the manager has no processed entry for the id.
        manager.processed(request?.id)?.let { processed ->
            fun logStats(stats: CallbackStats) {
                if (stats.count > 0) {
                    manager.log("SampleRunner - sample request %s stats: %s", stats.name, stats)
                }
            }
            logStats(processed.waitStats)
            logStats(processed.execStats)
            logStats(processed.respStats)
        }
        // A null request also counts as not succeeded here.
        if (request?.state != RequestState.SUCCEEDED) {
            if (request != null) {
                val code = request.requestCode?.toLong()
                // Only the first outcome per code is kept, so an entry already stored by onFailure
                // is not replaced by the final state.
                if (code != null && SampleRunner.results?.get(code) == null) {
                    SampleRunner.results?.put(code, request.state)
                }
            }
            // A disposed client is not reused for the next sample.
            if (manager.client.clientManager.disposed) {
                return
            }
        }
        SampleRunner.scheduleNext(manager.client, produced)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        manager.log(failure.error, "SampleRunner - failure: %s = %s -> %s", request?.requestCode ?: "no code", request, failure)
        // Unlike onFinal, this overwrites any earlier entry for the code.
        request?.requestCode?.let { code -> SampleRunner.results?.put(code, failure) }
    }

    override fun onDispose(client: Client, pending: List<Request>) {
        client.log.err(null, "SampleRunner - client disposed, pending samples may not complete normally: %s -> %s: %s", client, SampleRunner, pending)
        // suites is null before the first add and after finish, so a disposal after a completed
        // run schedules nothing.
        if (SampleRunner.suites != null) {
            SampleRunner.scheduleNext(null, null)
        }
    }

}
