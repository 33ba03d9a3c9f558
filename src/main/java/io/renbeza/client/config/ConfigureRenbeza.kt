/*
 * Declares a store-configuration action and four call entry points. Each call wraps the caller's
 * arguments in an anonymous SignalingAction and sends it with manager.sendRequest. That object is
 * both the action and its own handler. onRequest passes the created request to the caller. onStore
 * decides which store completes the request when stores are offered. onSuccess or onFailure
 * deliver the outcome to the caller's CallerCallback. The overloads differ in how the store is
 * picked: either a caller-supplied ConfigureRenbezaOnStore chooses, or a fixed StoreReference or
 * Store is used. The acquirerStoreId overload only forwards to the StoreReference overload.
 */
package io.renbeza.client.config

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle.sendRequest
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.supportedAction
import io.renbeza.client.onAbort
import io.renbeza.client.onRequest

/**
 * Configures Renbeza with a store, given either directly by the caller or chosen from the stores offered in
 * [onStore].
 */
@Require(privileges=[Privileges.CONFIG_ADMIN])
interface ConfigureRenbeza : ConfigAction<Store>, ProcessingAction<Store>, ConfigureRenbezaOnStore {

    /**
     * Optional query text, or null.
     */
    val query: String?

    /**
     * Called with the available [stores]; complete the request via [callback].
     */
    @HandledThread
    override fun onStore(request: Request, stores: List<Store>, @AnyThread callback: ConfigureRenbezaOnStoreCallback)

    /**
     * Helpers for [ConfigureRenbeza].
     */
    companion object Caller : Action.Caller {

        /**
         * @see ConfigureRenbeza
         */
        @Require(privileges=[Privileges.CONFIG_ADMIN])
        @WorkerThread
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                onStore: ConfigureRenbezaOnStore,
                query: String? = null,
                process: Boolean? = true,
                requestCode: Long? = null,
                @HandledThread
                callback: CallerCallback<Store>): Request? =

                manager.sendRequest(requestCode, process, object : SignalingAction<Store>(), ConfigureRenbeza, RequestHandlerOnRequest {

                    // Exposes the caller's optional query text unchanged; the same value also
                    // decides whether toString below mentions a query.
                    override val query: String? = query

                    // Success and failure reach the caller through one two-argument callback: here
                    // the result comes with a null failure, and onFailure sends a null result, so
                    // the caller tells them apart by which argument is null.
                    override fun onSuccess(request: Request, result: Store) = callback(result, null)

                    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                        // The base SignalingAction failure handling runs first, and the caller's
                        // callback is told only after it returns.
                        super.onFailure(manager, request, failure)
                        callback(null, failure)
                    }

                    // Passes the created request on to the caller's CallerCallback.
                    override fun onRequest(request: Request) = callback.onRequest(request)

                    // The choice is left to the caller-supplied onStore. The callback parameter
                    // here is the store-selection callback and shadows the outer CallerCallback of
                    // call.
                    override fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) =
                            onStore.onStore(request, stores, callback)

                    // The query segment is built only when query is non-null; otherwise null is
                    // passed in its place.
                    override fun toString() = buildMessage(
                            "ConfigureRenbeza.call",
                            requestCode,
                            query?.let { "query: '$query'" })

                })

        /**
         * Configures Renbeza with the store indicated by [storeReference], optionally with a partner terminal id.
         *
         * @see ConfigureRenbeza
         */
        @Require(privileges=[Privileges.CONFIG_ADMIN])
        @WorkerThread
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                storeReference: StoreReference<*>,
                partnerTerminalId: String? = null,
                process: Boolean? = true,
                requestCode: Long? = null,
                @HandledThread
                callback: CallerCallback<Store>): Request? =

                manager.sendRequest(requestCode, process, object : SignalingAction<Store>(), ConfigureRenbeza, RequestHandlerOnRequest, RequestHandlerOnAbort {

                    // Safe cast: a reference wrapping a String becomes the query. Any other
                    // reference type yields null, so such references carry no query text.
                    override val query = storeReference.reference as? String

                    override fun onSuccess(request: Request, result: Store) = callback(result, null)

                    // Only this overload also implements RequestHandlerOnAbort, so only callers
                    // passing a StoreReference get abort notifications, with the aborted flag and
                    // optional failure passed through unchanged.
                    override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) =
                            callback.onAbort(request, aborted, failure)

                    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                        // As in the first overload, the base handling precedes the caller's
                        // failure callback.
                        super.onFailure(manager, request, failure)
                        callback(null, failure)
                    }

                    override fun onRequest(request: Request) = callback.onRequest(request)

                    // The offered stores are ignored. The request is always completed with the
                    // reference and partner terminal id given to call.
                    override fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) {
                        // Here callback is the store-selection callback given to onStore, not the
                        // caller's CallerCallback; partnerTerminalId may be null.
                        callback(request, storeReference, partnerTerminalId)
                    }

                    // The partner terminal id segment is appended only when it is non-null. For
                    // example, id "T1" adds "; partner-terminal-id: 'T1'", while null makes the
                    // elvis yield an empty string.
                    override fun toString() = buildMessage(
                            "ConfigureRenbeza.call",
                            requestCode,
                            "store-reference: '${storeReference.toString(true)}'${partnerTerminalId?.let { "; partner-terminal-id: '$partnerTerminalId'" } ?: ""}")

                })

        /**
         * Configures Renbeza with the given [store], optionally with a partner terminal id. The acquirer store id
         * of the store is used as query.
         *
         * @see ConfigureRenbeza
         */
        @Require(privileges=[Privileges.CONFIG_ADMIN])
        @WorkerThread
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                store: Store,
                partnerTerminalId: String? = null,
                process: Boolean? = true,
                requestCode: Long? = null,
                @HandledThread
                callback: CallerCallback<Store>): Request? =

                manager.sendRequest(requestCode, process, object : SignalingAction<Store>(), ConfigureRenbeza, RequestHandlerOnRequest {

                    // The query is always the store's acquirerStoreId, so unlike in the other
                    // overloads it is not nullable here.
                    override val query: String = store.acquirerStoreId

                    override fun onSuccess(request: Request, result: Store) = callback(result, null)

                    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                        super.onFailure(manager, request, failure)
                        callback(null, failure)
                    }

                    override fun onRequest(request: Request) {
                        // Any supported level other than FULL is overwritten with PARTIAL in the
                        // request options. This happens before the caller's onRequest runs, so the
                        // caller sees the adjusted value. Only this overload changes
                        // compatibility.
                        if (request.supportedAction() != ClientCompatibility.FULL)
                            request.options.compatibility = ClientCompatibility.PARTIAL

                        callback.onRequest(request)
                    }

                    override fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) {
                        // Completes with the Store overload of invoke, passing the whole store
                        // object rather than a reference to it.
                        callback(request, store, partnerTerminalId)
                    }

                    // The store is rendered through its own toString; the partner terminal id
                    // suffix follows the same null rule as in the StoreReference overload.
                    override fun toString() = buildMessage(
                            "ConfigureRenbeza.call",
                            requestCode,
                            "store: $store${partnerTerminalId?.let { "; partner-terminal-id: '$partnerTerminalId'" } ?: ""}")

                })

        /**
         * @see ConfigureRenbeza
         */
        @Require(privileges=[Privileges.CONFIG_ADMIN])
        @Deprecated("As of 1.7.0, use call(.., storeReference, ..)", ReplaceWith("call(manager, acquirerStoreIdReferenceOf(acquirerStoreId), null, process, requestCode, callback"))
        @WorkerThread
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                acquirerStoreId: String,
                process: Boolean? = true,
                requestCode: Long? = null,
                @HandledThread
                callback: CallerCallback<Store>): Request? =

                call(manager, acquirerStoreIdReferenceOf(acquirerStoreId), null, process, requestCode, callback)
    }

}
