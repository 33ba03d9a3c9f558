/*
 * Maps a possibly null action to an ActionSession, or null.
 */
package io.renbeza.client.meta.remote

interface ActionResolver {
    fun resolve(action: Action2?): ActionSession?
}
