package io.renbeza.client.config

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.Store

/**
 * Callback for [ConfigureRenbezaOnStore].
 */
interface ConfigureRenbezaOnStoreCallback : Action.ChunkableCallback<Store> {

    /**
     * Complete the [request] by configuring Renbeza with the store as indicated by [storeReference].
     *
     * This method is thread safe.
     *
     * @see ConfigureRenbeza
     */
    @AnyThread
    operator fun invoke(request: Request, storeReference: StoreReference<*>): Boolean

    /**
     * Complete the [request] by configuring Renbeza with the store as indicated by [storeReference], optionally
     * with [partnerTerminalId].
     *
     * This method is thread safe.
     *
     * @see ConfigureRenbeza
     */
    @AnyThread
    operator fun invoke(request: Request, storeReference: StoreReference<*>, partnerTerminalId: String?): Boolean

    /**
     * Complete the [request] by configuring Renbeza with the given [store], optionally with [partnerTerminalId].
     *
     * This method is thread safe.
     *
     * @see ConfigureRenbeza
     */
    @AnyThread
    operator fun invoke(request: Request, store: Store, partnerTerminalId: String?): Boolean

    /**
     * @see invoke
     */
    @Deprecated("As of 1.7.0, use invoke(request, acquirerStoreIdReferenceOf(acquirerStoreId))", ReplaceWith("callback(request, acquirerStoreIdReferenceOf(acquirerStoreId))"))
    operator fun invoke(request: Request, acquirerStoreId: String): Boolean
}
