/*
 * Extends Named with an object that callers can synchronize on.
 */
package io.renbeza.client.meta.util

interface LockedNamed : Named {
    val lock: Any
}
