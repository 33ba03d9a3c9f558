/*
 * Callback contract handing an ActionReceiver to its implementer through accept.
 */
package io.renbeza.client.meta.remote

interface ActionCallback {
    fun accept(receiver: ActionReceiver)
}
