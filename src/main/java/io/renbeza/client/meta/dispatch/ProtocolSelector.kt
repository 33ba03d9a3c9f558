/*
 * Picks a module ID for an action invocation from a protocol version.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion

internal interface ProtocolSelector {

    fun select(info: ActionInvocation<*>, protocol: ProtocolVersion): ModuleId

}
