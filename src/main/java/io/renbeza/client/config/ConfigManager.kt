/*
 * Declares the manager that handles ConfigAction requests, plus a companion helper that requests
 * an action and then processes the new request. The helper's callback triggers processing only
 * when the request is still in the CREATED state.
 */
package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestState
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.HandledThread
import kotlin.jvm.JvmStatic

/**
 * Performs configuration operations.
 *
 */
interface ConfigManager : Manager<ConfigAction<*>> {

    @AnyThread
    override fun process(request: Request): Boolean

    @AnyThread
    override fun requestFor(action: ConfigAction<*>, requestCode: Long?, @HandledThread callback: RequestHandlerOnRequest): Boolean
    @AnyThread
    fun clobber(credentials: RenbezaCredentials): RenbezaCredentials

    companion object Caller {
        fun processIfCreated(request: Request) {
            // Processing starts only from CREATED, so a request that is already past that state is
            // left alone here.
            if (request.state == RequestState.CREATED) {
                request.process()
            }
        }

        /**
         * Requests the given [action], processing the request once it has been created.
         *
         */
        @JvmStatic
        @AnyThread
        fun <A> ConfigManager.call(action: A, requestCode: Long? = null): Boolean where A : ConfigAction<*>, A : RequestHandler {
            // The action is both the ConfigAction and its RequestHandler, and the lambda is the
            // request callback. The Boolean that requestFor returns is passed straight back to the
            // caller.
            return requestFor(action, requestCode) { processIfCreated(it) }
        }
    }

}
