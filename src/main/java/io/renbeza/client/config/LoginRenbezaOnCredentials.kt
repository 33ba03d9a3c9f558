package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.HandledThread

/**
 * Implementations must eventually answer through the callback, either with credentials or a
 * failure, since the login waits on it.
 */
interface LoginRenbezaOnCredentials : Action.AwaitingCallbackMethod {

    /**
     * Requests credentials through the [callback] in order to log in to Renbeza.
     *
     * @param request the login request
     * @param state why the credentials are requested
     * @param key the Renbeza key
     * @param callback for providing the credentials
     * @see RenbezaCredentials
     * @see LoginRenbeza.State
     * @see Action.Callback
     */
    @HandledThread
    fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, @AnyThread callback: Action.Callback<RenbezaCredentials>)

}
