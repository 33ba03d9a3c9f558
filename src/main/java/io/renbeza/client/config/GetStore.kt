package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import unnamed.GetStoreCalls
import io.renbeza.client.ifAvailable
import io.renbeza.client.onRequest
import io.renbeza.client.meta.bundle.sendActionRequest
import io.renbeza.client.meta.dispatch.buildMessage

/**
 * A configuration request to obtain a specific store.
 *
 * The request requires the [Privileges.CONFIG] privilege, except if a [storeReference] is provided, then it must have [Privileges.CONFIG_ADMIN] or [Privileges.CONFIG_ADMIN_REMOTE] privilege.
 *
 * This object can not be used to construct a request; use the [caller], instead.
 */
@Require(privileges = [Privileges.CONFIG, Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
interface GetStore: ConfigAction<Store> {

    /**
     * Exposes the Caller object as a static field, so Java code can reach it as GetStore.caller.
     */
    companion object {
        @JvmField val caller = Caller
    }

    /**
     * The identity of the [Store] towards the acquirers.
     *
     * Can only be used as a search criteria if [Privileges.CONFIG_ADMIN] or [Privileges.CONFIG_ADMIN_REMOTE] privilege.
     */
    val acquirerStoreId: String?

    /**
     * The identity of the [Store].
     *
     * Can only be used as a search criteria if [Privileges.CONFIG_ADMIN] or [Privileges.CONFIG_ADMIN_REMOTE] privilege.
     */
    val storeId: Long?

    /**
     * The reference for the [Store] to return
     *
     * If absent, the default and only store, if any, should be returned.
     */
    val storeReference: StoreReference<*>?

    /**
     * Helper object for calling [GetStore] requests.
     */
    object Caller: Action.Caller {

        /**
         * Requests the [Store] with the provided parameters.
         *
         * The [callback] is invoked with the result of the operation.
         *
         * The [requestCode] can be used to correlate messages across asynchronous calls.
         *
         * @param manager the manager encapsulating the currently executing identity (either local or remote).
         * @param storeReference the reference optionally identifying the [Store] to return; if absent the default and only [Store] is returned.
         * @param callback the callback that handles the result of the operation.
         * @param requestCode the custom request code to use for this call.
         * @return true if the request was sent.
         */
        @JvmStatic @JvmOverloads @AnyThread
        @Require(privileges = [Privileges.CONFIG])
        fun call(manager: ConfigManager, @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) storeReference: StoreReference<*>? = null, requestCode: Long? = null, @HandledThread callback: CallerCallback<Store>): Boolean {
            // The request object also handles its own outcome. Only storeReference comes from this
            // call's arguments.
            return manager.sendActionRequest(requestCode, object: GetStore, RequestHandlerOnRequest {
                // These are computed from this request on every read through GetStoreCalls, not
                // stored. This overload accepts no acquirerStoreId or storeId directly.
                override val acquirerStoreId: String? get() = GetStoreCalls.storeName(this)
                override val storeId: Long? get() = GetStoreCalls.storeIdOf(this)
                override val storeReference: StoreReference<*>? = storeReference
                // The result type is nullable here, so success can reach the callback with both
                // the store and the failure null.
                override fun onSuccess(request: Request, result: Store) = callback(result, null)
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)
                override fun onRequest(request: Request) = callback.onRequest(request)
                // The store reference is added to the log text only when one was given. A request
                // for the default store logs only its name and request code.
                override fun toString(): String = buildMessage("GetStore.call", requestCode, this.storeReference?.let { "store-reference: '${it.toString(true)}'" })
            })
        }

        /**
         * Requests the [Store] with the provided parameters.
         *
         * The [callback] is invoked with the result of the operation.
         *
         * The [requestCode] can be used to correlate messages across asynchronous calls.
         *
         * @param manager the manager encapsulating the currently executing identity (either local or remote).
         * @param acquirerStoreId the optional identity of the [Store] towards the acquirer, if any; if not null takes priority over the internal id.
         * @param storeId the optional identity of the [Store] to return, if any.
         * @param callback the callback that handles the result of the operation.
         * @param requestCode the custom request code to use for this call.
         * @return true if the request was sent.
         */
        @Deprecated("As of 1.7.0, use call(.., storeReference, ..)",
                replaceWith = ReplaceWith("storeReference = ",
                        imports = []))
        // This overload has no @JvmOverloads. Both overloads would otherwise generate a Java
        // call(manager, callback) with the same JVM signature, and the class would not compile.
        @JvmStatic @AnyThread
        @Require(privileges = [Privileges.CONFIG])
        fun call(manager: ConfigManager, @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) acquirerStoreId: String? = null, @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) storeId: Long? = null, requestCode: Long? = null, @HandledThread callback: CallerCallback<Store>): Boolean {
            // If ClientUtil.ifAvailable yields a reference from acquirerStoreId, storeId is
            // ignored. Otherwise storeId is converted, so acquirerStoreId null and storeId 42 uses
            // storeIdReferenceOf(42). If neither gives a reference, null is passed and the default
            // store is requested.
            return call(manager, acquirerStoreId.ifAvailable { acquirerStoreIdReferenceOf(it) } ?: storeId?.let { storeIdReferenceOf(it) }, requestCode, callback)

        }

    }

}
