package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.dispatch.CappedListAction
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.onRequest
import io.renbeza.client.meta.bundle.sendActionRequest
import io.renbeza.client.meta.dispatch.buildMessage

/**
 * A configuration request to obtain all matching stores.
 *
 * The request requires the [Privileges.CONFIG_ADMIN] or [Privileges.CONFIG_ADMIN_REMOTE] privilege.
 *
 * All stores matching the [query] and [linked] criteria are returned.
 *
 * This object can not be used to construct a request; use the [caller], instead.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
interface GetStores: ConfigAction<List<Store>> {

    /**
     * Exposes the Caller object as a static field, so Java code can reach it as GetStores.caller.
     */
    companion object {
        @JvmField val caller = Caller
    }

    /**
     * The search query, to execute against all store related information, including identifiers.
     */
    val query: String?

    /**
     * True if only stores linked to the user shall be included in the result; false if not linked, null for both.
     */
    val linked: Boolean?

    /**
     * Helper object for calling [GetStores] requests.
     */
    object Caller: Action.Caller {

        /**
         * Requests all matching [Store]s.
         *
         * The [callback] is invoked with the result of the operation.
         *
         * The [requestCode] can be used to correlate messages across asynchronous calls.
         *
         * @param manager the manager encapsulating the currently executing identity (either local or remote).
         * @param query the optional search query to execute against all store related information, including identifiers.
         * @param linked if true only stores linked to the user is returned; if false not linked stores; if null all.
         * @param callback the callback that handles the result of the operation.
         * @param requestCode the custom request code to use for this call.
         * @return true if the request was sent.
         */
        @JvmStatic @JvmOverloads @AnyThread
        @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
        fun call(manager: ConfigManager, query: String? = null, linked: Boolean? = null, requestCode: Long? = null, @HandledThread callback: CallerCallback<List<Store>>): Boolean {
            // Success and failure handling come from CappedListAction, which is given the
            // callback. This object adds only the criteria, onRequest and toString.
            return manager.sendActionRequest(requestCode, object: CappedListAction<Store>(callback), GetStores {
                // A null query and a null linked apply no filter. A null linked includes both
                // linked and unlinked stores.
                override val query: String? = query
                override val linked: Boolean? = linked
                override fun onRequest(request: Request) {
                    // The base-class onRequest runs before the caller is notified. Dropping the
                    // super call would skip whatever CappedListAction does when the request is
                    // made.
                    super.onRequest(request)
                    callback.onRequest(request)
                }
                override fun toString(): String {
                    // Only one criterion is logged, and query takes precedence. For query "abc"
                    // with linked true, only "query: 'abc'" appears. The linked value appears only
                    // when query is null.
                    val value = this.query?.let { "query: '$it'" } ?: this.linked?.let { "linked: $it" }
                    return buildMessage("GetStores.call", requestCode, value)
                }
            })
        }

    }

}
