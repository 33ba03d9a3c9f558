@file:JvmName("ConfigUtil")

package io.renbeza.client.config

import io.renbeza.client.domain.Store

/**
 * Range of the failure codes used for configuration failures, see [ConfigFailures].
 *
 */
const val CONFIG_FAILURE_CODE_MIN = 2000

/**
 * Inclusive upper bound; a code such as 2960 is a config failure, 3000 is not.
 */
const val CONFIG_FAILURE_CODE_MAX = 2999

/**
 * Constructs a [StoreReference] from the given store identifier.
 *
 */
fun storeIdReferenceOf(storeId: Long, nullable: Boolean = true): StoreReference<Long> {
    // By default the reference is marked nullable; pass false to mark it as non-empty.
    return ConfigUtilStoreReference.storeIdReference(storeId, nullable)
}

/**
 * Constructs a [StoreReference] from the given acquirer store identifier.
 *
 */
fun acquirerStoreIdReferenceOf(acquirerStoreId: String, nullable: Boolean = true): StoreReference<String> {
    return ConfigUtilStoreReference.acquirerStoreIdReference(acquirerStoreId, nullable)
}

/**
 * Constructs a [StoreReference] from the given partner store identifier.
 *
 */
fun partnerStoreIdReferenceOf(partnerStoreId: String, nullable: Boolean = true): StoreReference<String> {
    return ConfigUtilStoreReference.partnerStoreIdReference(partnerStoreId, nullable)
}

/**
 * Constructs a [StoreReference] from the given store.
 *
 */
fun storeReferenceOf(store: Store): StoreReference<Store> {
    return ConfigUtilStoreReference.storeReferenceOf(store)
}

/**
 * Constructs a [StoreReference] from the given store, or `null` if there is no store.
 *
 */
fun Store?.toStoreReference(): StoreReference<Store>? {
    // A null store gives a null reference rather than one holding null.
    return ConfigUtilStoreReference.toStoreReference(this)
}

/**
 * Gets the value of the given [StoreReference] given the referenced [StoreReferenceType].
 *
 */
@Suppress("UNCHECKED_CAST")
fun <T> StoreReference<T>?.reference(type: StoreReferenceType): T? {
    // Yields null both for a null reference and for one of a different type, so a STORE_ID
    // reference asked for PARTNER_ID gives null.
    return ConfigUtilStoreReference.referenceOfType(
        this,
        type
    ) as T?
}

/**
 * Destructuring operator for [StoreReference].
 *
 */
operator fun <T> StoreReference<T>.component1(): T {
    // Unchecked cast to T; the stored value is returned as it is.
    return ConfigUtilStoreReference.referenceValue(this) as T
}

/**
 * Destructuring operator for [StoreReference].
 *
 */
operator fun StoreReference<*>.component2(): StoreReferenceType {
    return ConfigUtilStoreReference.typeOf(this)
}

/**
 * Destructuring operator for [StoreReference].
 *
 */
operator fun StoreReference<*>.component3(): Boolean {
    return ConfigUtilStoreReference.isNullable(this)
}

/**
 * Returns the [StoreReference] marked as not containing an empty (null) reference.
 *
 */
fun <T : Any> StoreReference<T>?.nonNullable(): StoreReference<T>? {
    // A null reference stays null; only the nullable flag changes.
    return ConfigUtilStoreReference.nonNullable(this)
}

/**
 * Returns the [StoreReference] marked as possibly containing an empty (null) reference.
 *
 */
fun <T : Any> StoreReference<T>?.nullable(): StoreReference<T>? {
    // Same as nonNullable but sets the flag to true.
    return ConfigUtilStoreReference.nullable(this)
}
