package io.renbeza.client.config

import io.renbeza.client.domain.Store
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import io.renbeza.client.ifNotAvailable

/**
 * A reference to a [Store].
 *
 * @param T type of reference
 * @property reference (variable) reference
 * @property type type of reference
 * @property nullable reference is nullable
 * @see [Factory]
 * @see [StoreReferenceType]
 * @suppress
 */
@Suppress("MemberVisibilityCanBePrivate")
class StoreReference<T> private constructor(val reference: T, val type: StoreReferenceType, val nullable: Boolean) {

    /**
     * Leaves out the type prefix but keeps the trailing "?" for nullable references.
     */
    override fun toString(): String {
        return toString(false)
    }

    /**
     * Gets this reference as a string.
     *
     * @param includeType true if there should be a tag prefix of the [type]
     * @return this as a string
     */
    fun toString(includeType: Boolean): String {
        // For a nullable store ID of 42, toString(false) gives "42?". With includeType true, the
        // type's own string and a colon come first.
        return (if (includeType) "$type:$reference" else reference.toString()) + if (nullable) "?" else ""
    }

    override fun equals(other: Any?): Boolean {
        if (other !is StoreReference<*>) return false
        // The type is compared by identity, so equal references of different types never match.
        return other === this || reference == other.reference && type === other.type && nullable == other.nullable
    }

    override fun hashCode(): Int {
        // Only the reference is hashed. This agrees with equals, but equal values of different
        // types share a hash.
        return reference.hashCode()
    }

    /**
     * A factory that allows instances to be created with various, known, validations.
     *
     * @see [StoreReference]
     * @see [of]
     * @suppress
     */
    companion object Factory {

        /**
         * Allows instances to be created with various, known, validations.
         *
         * An ability to decide if it's nullable.
         * Direct store reference cannot be null.
         * Any other type of reference can be null.
         *
         * @param reference type reference
         * @param type type of reference
         * @param nullable false if the reference must not be null
         * @return a new instance
         * @throws IllegalArgumentException if the reference does not match the type
         */
        @JvmStatic
        @JvmOverloads
        fun <T> of(reference: Any, type: StoreReferenceType, nullable: Boolean = true): StoreReference<T> {
            // The cast to T is unchecked. A STORE reference is never nullable, whatever nullable
            // argument is passed.
            @Suppress("UNCHECKED_CAST")
            return StoreReference(when (type) {
                // Anything other than a Store instance is rejected with IllegalArgumentException.
                StoreReferenceType.STORE -> (reference as? Store ?: throw IllegalArgumentException("!store: '$reference'")) as T
                // Needs a boxed Long. An Int value fails the safe cast and throws.
                StoreReferenceType.STORE_ID -> (reference as? Long ?: throw IllegalArgumentException("!store id: '$reference'")) as T
                // The value must be a String, and ClientUtil.ifNotAvailable must accept it, or an
                // IllegalArgumentException is thrown.
                StoreReferenceType.ACQUIRER_STORE_ID -> (reference as? String ?: throw IllegalArgumentException("!acquirer store id: '$reference'")).ifNotAvailable() { throw IllegalArgumentException("!acquirer store id") } as T
                StoreReferenceType.PARTNER_ID -> (reference as? String ?: throw IllegalArgumentException("!partner store id: '$reference'")).ifNotAvailable() { throw IllegalArgumentException("!partner store id") } as T
            }, type, nullable && type !== StoreReferenceType.STORE)
        }
    }
}
