/*
 * Pairs a name with a lock object, falling back to itself when none is given.
 */
package io.renbeza.client.meta.util

internal class LockedNamedImpl(
    override val name: String,
    lock: Any?) : LockedNamed {

    override val lock: Any = lock ?: this

    override fun toString(): String = if (lock === this) "$name" else "$name:${System.identityHashCode(lock)}"
}
