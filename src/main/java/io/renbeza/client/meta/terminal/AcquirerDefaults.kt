/*
 * Store helpers: an ExtendedStore is wrapped once in a PartnerStore with the given terminal id,
 * and the id checks test whether acquirerStoreId equals the store id as a string.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Store
import io.renbeza.client.ifAvailable

internal fun ExtendedStore.withPartnerTerminal(partnerTerminalId: String?): ExtendedStore =
        when (this) {
            is PartnerStore -> this
            else ->
                partnerTerminalId.ifAvailable() { PartnerStore(this, it) } ?: this
        }

fun Store.defaultedAcquirerStoreId() = id.toString() == acquirerStoreId
internal fun AcquirerStore2.defaultedAcquirerStoreId() = id.toString() == acquirerStoreId
