package io.renbeza.client.config

/**
 * What a store reference names: a store itself, or its store id, acquirer store id or partner id.
 */
enum class StoreReferenceType {
    STORE,
    STORE_ID,
    ACQUIRER_STORE_ID,
    PARTNER_ID
}
