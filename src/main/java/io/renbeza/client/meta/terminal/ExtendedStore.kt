/*
 * Adds to a store a flag that marks whether it is the primary store.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Store

internal interface ExtendedStore : Store {
    val isPrimary: Boolean
}
