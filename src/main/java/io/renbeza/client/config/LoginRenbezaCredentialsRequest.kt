/*
 * Answers credential requests from one fixed RenbezaCredentials value instead of asking the
 * caller. Outcomes reach the CallerCallback just as in the handler-based request.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.buildMessage
import io.renbeza.client.onRequest

/**
 * Effective force when the request is false: a null token gives false, because null == true is
 * false; an empty token gives false; a non-empty token gives true. A requested true always stays
 * true.
 */
internal class LoginRenbezaCredentialsRequest(private val requestedForce: Boolean, private val credentials: RenbezaCredentials, private val callback: CallerCallback<Boolean>, private val requestCode: Long?) : SignalingAction<Boolean>(), LoginRenbeza, RequestHandlerOnRequest {

    //Always force the login request when providing an unlock token
    override val force: Boolean = requestedForce || credentials.unlockToken?.isNotEmpty() == true

    override fun onSuccess(request: Request, result: Boolean) {
        callback.invoke(result, null)
    }

    /**
     * Here callback is the Action.Callback parameter, which shadows the CallerCallback field, so
     * both answers below go to the credential requester.
     */
    override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
        if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
            callback.invoke(request, credentials)
        } else {
            // The else branch also catches any State added later, which would then map to 2100;
            // ENTER_CREDENTIALS never reaches this when.
            val code: Int = when (state) {
                // Each non-entry state maps to its own failure code: invalid 2000, incomplete
                // 2200, and the remaining state, RENBEZA_LOCKED, 2100.
                LoginRenbeza.State.INVALID_CREDENTIALS -> 2000
                LoginRenbeza.State.INCOMPLETE          -> 2200
                else                    -> 2100
            }
            callback.fail(request, code, state)
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        super<SignalingAction>.onFailure(manager, request, failure)
        callback.invoke(null, failure)
    }

    override fun onRequest(request: Request) {
        callback.onRequest(request)
    }

    override fun toString(): String {
        // Logs requestedForce and whether the token is non-null. With requested false and an empty
        // token it prints force: false; unlock-token: true, while the effective force stays false.
        return buildMessage("LoginRenbeza.call", requestCode, "force: $requestedForce; unlock-token: ${credentials.unlockToken != null}")
    }

}
