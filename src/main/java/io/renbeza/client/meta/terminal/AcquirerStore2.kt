package io.renbeza.client.meta.terminal

import io.renbeza.client.meta.domain.AcquirerStoreImpl

/**
 * The acquirer store as the payment app describes it (row id, processor, acquirer store id, and
 * whether it is the store's primary one): the meta.domain class, under the name these callers use.
 */
internal typealias AcquirerStore2 = AcquirerStoreImpl
