/*
 * Declares the credential-based login action, the reasons credentials can be requested, and two
 * families of worker-thread entry points. In one family the caller supplies a
 * LoginRenbezaOnCredentials that the request consults whenever credentials are needed. In the
 * other the caller supplies a single RenbezaCredentials value, and LoginRenbezaCredentialsRequest
 * answers such requests from it. Both families send their request object through sendRequest with
 * the process flag and return the resulting Request, which may be null. The action is itself a
 * LoginRenbezaOnCredentials, so each request object implements onCredentials.
 */
package io.renbeza.client.config

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle.sendRequest
import kotlin.jvm.JvmStatic

/**
 * Logs in to Renbeza.
 */
@Require(privileges = [ Privileges.LOGIN ])
interface LoginRenbeza : ConfigAction<Boolean>, ProcessingAction<Boolean>, LoginRenbezaOnCredentials {

    /**
     * In the fixed-credentials family this is the effective value, which can be true even when the
     * caller passed false.
     */
    val force: Boolean

    /**
     * Both request classes implement this: one delegates to the caller's handler, and the other
     * answers from fixed credentials.
     */
    @HandledThread
    override fun onCredentials(request: Request, state: State, key: RenbezaKey, @AnyThread callback: Action.Callback<RenbezaCredentials>)

    /**
     * Identifies why credentials are requested from a client.
     */
    enum class State {
        // LoginRenbezaCredentialsRequest answers only this state with its stored credentials; for
        // every other state it fails the credential callback.
        ENTER_CREDENTIALS,

        INVALID_CREDENTIALS,

        INCOMPLETE,

        RENBEZA_LOCKED;
    }

    /**
     * Two call families: one asks a LoginRenbezaOnCredentials for credentials on demand, the other
     * supplies fixed RenbezaCredentials up front.
     */
    companion object Caller : Action.Caller {

        /**
         * Logs in to Renbeza.
         *
         * @param manager the config manager to call
         * @param callback receives the call result
         * @see LoginRenbezaOnCredentials
         * @see CallerCallback
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, @HandledThread onCredentials: LoginRenbezaOnCredentials, force: Boolean = false, process: Boolean? = true, requestCode: Long? = null, @HandledThread callback: CallerCallback<Boolean>): Request? {
            // The constructor order is force, callback, then the credentials handler, which
            // differs from the parameter order of call. No options hook is passed, so this family
            // sets no locale.
            return manager.sendRequest(requestCode, process, LoginRenbezaCallRequest(force, callback, onCredentials, requestCode))
        }

        //
        // call variants
        //

        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, @HandledThread credentials: LoginRenbezaOnCredentials, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, credentials, force = false, process = true, requestCode = null, callback = callback)

        /**
         * Overloads are chosen by the static type of the second argument: a
         * LoginRenbezaOnCredentials selects this family, and a RenbezaCredentials selects the one
         * further down.
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, @HandledThread credentials: LoginRenbezaOnCredentials, force: Boolean, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, credentials, force = force, process = true, requestCode = null, callback = callback)

        /**
         * The only short form of this family that forwards process, which may be null.
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, @HandledThread credentials: LoginRenbezaOnCredentials, force: Boolean, process: Boolean?, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, credentials, force = force, process = process, requestCode = null, callback = callback)

        /**
         * Logs in to Renbeza.
         *
         * @param manager the config manager to call
         * @param callback receives the call result
         * @see LoginRenbeza
         * @see CallerCallback
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, credentials: RenbezaCredentials, force: Boolean = false, process: Boolean? = true, requestCode: Long? = null, @HandledThread callback: CallerCallback<Boolean>): Request? {
            // The force passed here is only the requested value; the request object raises it to
            // true when the credentials carry a non-empty unlock token.
            return manager.sendRequest(requestCode, process, LoginRenbezaCredentialsRequest(force, credentials, callback, requestCode))
        }

        //
        // call variants
        //

        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, credentials: RenbezaCredentials, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, credentials, force = false, process = true, requestCode = null, callback = callback)

        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, credentials: RenbezaCredentials, force: Boolean, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, credentials, force = force, process = true, requestCode = null, callback = callback)

        /**
         * Mirrors the first family's process-forwarding overload for fixed credentials.
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, credentials: RenbezaCredentials, force: Boolean, process: Boolean?, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, credentials, force = force, process = process, requestCode = null, callback = callback)

    }
}
