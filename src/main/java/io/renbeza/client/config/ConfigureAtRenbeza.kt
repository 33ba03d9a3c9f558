/*
 * Declares the action that configures at Renbeza and yields the configured Store, and it requires
 * the CONFIG_ADMIN_REMOTE privilege. Its companion call sends an anonymous SignalingAction through
 * the manager's sendRequest, and that action also implements this interface and the request and
 * abort handlers. Every event is routed to one CallerCallback: success passes the store with a
 * null failure, and failure passes a null store with the failure. The options block sets the app
 * locale only when a locale is given.
 */
package io.renbeza.client.config

import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.dispatch.SignalingAction
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onAbort
import io.renbeza.client.onRequest
import io.renbeza.client.meta.bundle.sendRequest
import io.renbeza.client.meta.dispatch.buildMessage

/**
 * Configures at Renbeza, resulting in the configured [Store].
 *
 */
@Require(privileges = [Privileges.CONFIG_ADMIN_REMOTE])
interface ConfigureAtRenbeza : ConfigAction<Store>, MustRemainInBackground<Store> {

    /**
     * This defaults to null, and the anonymous action built in call does not override it.
     */
    val query: String? get() = null

    companion object Caller : Action.Caller {

        /**
         * Configures at Renbeza and calls back [callback] with the resulting [Store] or failure.
         *
         * The [locale], if given, is used as the app locale of the request.
         *
         */
        @Require(privileges = [Privileges.CONFIG_ADMIN_REMOTE])
        @JvmStatic
        @JvmOverloads
        @WorkerThread
        fun call(
                manager: ConfigManager,
                locale: Locale? = null,
                process: Boolean? = true,
                requestCode: Long? = null,
                @HandledThread callback: CallerCallback<Store>
        ): Request? = manager.sendRequest(requestCode, process, object : SignalingAction<Store>(), ConfigureAtRenbeza, RequestHandlerOnRequest, RequestHandlerOnAbort {

                    override fun onSuccess(request: Request, result: Store) {
                        callback.invoke(result, null)
                    }

                    override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
                        callback.onAbort(request, aborted, failure)
                    }

                    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                        // The inherited failure handling runs first, and only then does the
                        // caller's callback see the failure.
                        super.onFailure(manager, request, failure)
                        callback.invoke(null, failure)
                    }

                    override fun onRequest(request: Request) {
                        callback.onRequest(request)
                    }

                    override fun toString(): String {
                        // The message is built from the caller's name and the request code, which
                        // may be null.
                        return buildMessage("ConfigureAtRenbeza.call", requestCode)
                    }

                }) { request, options ->
            locale?.let { options.appLocale = it }
        }

    }

}
