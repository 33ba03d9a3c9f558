/*
 * Builds and reads StoreReference values for the ConfigUtil functions, and each builder passes a
 * value, a StoreReferenceType and a nullable flag to StoreReference.Factory.of. The two
 * nullability toggles return the input unchanged when it is null or already has the wanted flag.
 * Otherwise they build a new reference with the same value and type.
 */
package io.renbeza.client.config

import io.renbeza.client.domain.Store

/**
 * Implementation of the [StoreReference] utilities of the config package.
 *
 */
internal object ConfigUtilStoreReference {
    fun acquirerStoreIdReference(acquirerStoreId: String, nullable: Boolean): StoreReference<String> {
        return StoreReference.Factory.of(acquirerStoreId, StoreReferenceType.ACQUIRER_STORE_ID, nullable)
    }

    fun referenceValue(reference: StoreReference<*>): Any? {
        return reference.reference
    }

    fun typeOf(reference: StoreReference<*>): StoreReferenceType {
        return reference.type
    }

    fun isNullable(reference: StoreReference<*>): Boolean {
        return reference.nullable
    }

    fun <T : Any> nonNullable(reference: StoreReference<T>?): StoreReference<T>? {
        // Only a reference whose nullable flag is true is rebuilt with false, so a null input
        // stays null.
        return if (reference != null && reference.nullable) {
            StoreReference.Factory.of(
                reference!!.reference,
                reference!!.type,
                false
            )
        } else reference
    }

    fun <T : Any> nullable(reference: StoreReference<T>?): StoreReference<T>? {
        // This mirrors nonNullable: only a reference whose nullable flag is false is rebuilt with
        // true.
        return if (reference != null && !reference.nullable) {
            StoreReference.Factory.of(
                reference!!.reference,
                reference!!.type,
                true
            )
        } else reference
    }

    fun partnerStoreIdReference(partnerStoreId: String, nullable: Boolean): StoreReference<String> {
        return StoreReference.Factory.of(partnerStoreId, StoreReferenceType.PARTNER_ID, nullable)
    }

    fun referenceOfType(reference: StoreReference<*>?, type: StoreReferenceType): Any? {
        // Returns the value only on a type match, so a STORE_ID reference asked for PARTNER_ID
        // gives null, and so does a null reference.
        return if (reference?.type?.equals(type) == true) reference!!.reference else null
    }

    fun storeIdReference(storeId: Long, nullable: Boolean): StoreReference<Long> {
        return StoreReference.Factory.of(storeId, StoreReferenceType.STORE_ID, nullable)
    }

    /**
     * This uses the two-argument Factory.of, so no nullable flag is passed here, unlike the ID
     * builders.
     */
    fun storeReferenceOf(store: Store): StoreReference<Store> {
        return StoreReference.Factory.of(store, StoreReferenceType.STORE)
    }

    fun toStoreReference(store: Store?): StoreReference<Store>? {
        return if (store != null) storeReferenceOf(store) else null
    }
}
