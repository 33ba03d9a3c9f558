/*
 * Creates the client's log sink as a ClientLogger bound to this client.
 */
package io.renbeza.client.meta.logging

import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.logging2.Loggable

internal fun ClientImpl.createLogSink(): Loggable = ClientLogger(this)
