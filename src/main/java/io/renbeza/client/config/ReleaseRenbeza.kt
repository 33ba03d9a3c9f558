package io.renbeza.client.config

import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.onRequest
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.meta.bundle.sendRequest

/**
 * To release renbeza.
 *
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
interface ReleaseRenbeza : ConfigAction<Capabilities>, ProcessingAction<Capabilities> {

    /**
     * To release renbeza convenience object.
     *
     * See [Action.Caller]
     *
     */
    companion object Caller : Action.Caller {

        /**
         * To release renbeza, processing by default.
         *
         * @see [CallerCallback]
         */
        @[Require(privileges = [Privileges.CONFIG_ADMIN]) JvmStatic WorkerThread]
        /**
         * Processes by default; passes true for the process flag.
         */
        fun call(manager: ConfigManager, @HandledThread callback: CallerCallback<Capabilities>): Request? {
            return call(manager, true, callback)
        }

        /**
         * To release renbeza, without a request code.
         *
         * @see [CallerCallback]
         */
        @[Require(privileges = [Privileges.CONFIG_ADMIN]) JvmStatic WorkerThread]
        /**
         * Passes a null request code, which also reaches toString below.
         */
        fun call(manager: ConfigManager, process: Boolean?, @HandledThread callback: CallerCallback<Capabilities>): Request? {
            return call(manager, process, null, callback)
        }

        /**
         * To release renbeza.
         *
         * @see ReleaseRenbeza
         * @see [CallerCallback]
         */
        @[Require(privileges = [Privileges.CONFIG_ADMIN]) JvmStatic WorkerThread]
        fun call(manager: ConfigManager, process: Boolean?, requestCode: Long?, @HandledThread callback: CallerCallback<Capabilities>): Request? {
            // The anonymous object is at once the signaling action, the ReleaseRenbeza action and
            // the request handler, so ConfigRequests.sendRequest gets one object that identifies
            // and handles the request.
            return manager.sendRequest(requestCode, process, object : SignalingAction<Capabilities>(), ReleaseRenbeza, RequestHandlerOnRequest {
                override fun onSuccess(request: Request, result: Capabilities) {
                    callback.invoke(result, null)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    // The inherited failure handling runs before the caller is told, so it
                    // completes first.
                    super.onFailure(manager, request, failure)
                    callback.invoke(null, failure)
                }

                override fun onRequest(request: Request) {
                    // Passes the created request on to the caller's callback before any result
                    // arrives.
                    callback.onRequest(request)
                }

                override fun toString(): String {
                    // The request code may be null here.
                    return buildMessage("ReleaseRenbeza.call", requestCode)
                }
            })
        }
    }
}
