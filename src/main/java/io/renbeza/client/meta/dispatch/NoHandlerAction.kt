/*
 * Marks actions that opt out of the client's global handlers. ClientImpl falls back to no options
 * handler for them, so they handle their own failures through handleFailure and carry a minimum
 * log level and a direct flag.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.logging2.LevelRange

internal interface NoHandlerAction<R> : Action<R>, LevelRange {

    override val minLevel: Int

    val isDirect: Boolean

    /**
     * Handles a failure of this action.
     */
    @HandledThread
    fun handleFailure(manager: Manager<*>, request: Request?, failure: Failure, capabilities: ClientCapabilities?): Boolean
}
