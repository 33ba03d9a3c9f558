/*
 * Read-only session view: open and connected state, priority and action.
 */
package io.renbeza.client.meta.remote

interface ActionSession {

    val isOpen: Boolean
    val connected: Boolean

    val priority: Int

    val action: Action2

}
