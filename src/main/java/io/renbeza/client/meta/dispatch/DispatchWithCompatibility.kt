/*
 * Wraps a validateAll call on an action invocation as a deferred function that returns its pair. A
 * compatibility given here takes precedence over the client's configured one.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.ClientCompatibility

internal class DispatchWithCompatibility(
    private val invocation: ActionInvocation,
    private val dispatcher: RequestDispatcher,
    private val index: Int,
    private val value: Any?,
    private val param: ActionMeta.Param,
    private val capabilities: ClientCapabilities,
    private val compatibility: ClientCompatibility?
) : () -> Pair<Any?, Any?> {

    override fun invoke(): Pair<Any?, Any?> {
        val log = dispatcher.log
        return invocation.validateAll(log, index, value, param, capabilities, compatibility ?: dispatcher.client.clientOptions.compatibility)
    }

}
