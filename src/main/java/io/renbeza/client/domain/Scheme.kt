package io.renbeza.client.domain

import io.renbeza.client.notAvailable

/**
 * The card scheme for a payment, identified by its [id] and with an optional [name].
 */
class Scheme private constructor(

        /**
         * The Renbeza scheme identifier.
         */
        val id: Int,

        /**
         * The scheme name, if available.
         */
        val name: String?

) {

    /**
     * NO_SCHEME is shared, so any Scheme with id 0 compares equal to it whatever its name.
     */
    companion object {

        /**
         * Id 0 is reserved for this instance; of() never builds another Scheme with id 0.
         */
        @JvmField
        val NO_SCHEME = Scheme(0, "N/A")

        /**
         * Creates a scheme, or returns [NO_SCHEME] for id `0`.
         */
        @JvmStatic
        @JvmOverloads
        fun of(id: Int, name: String? = null): Scheme =
                if (id == 0) NO_SCHEME else Scheme(id, name)
    }

    /**
     * Equality uses only id, so two schemes with the same id but different names are equal.
     */
    override fun equals(other: Any?): Boolean =
            when {
                // A null other is not a Scheme, so equals(null) is false.
                other !is Scheme -> false
                other === this -> true
                else -> id == other.id
            }

    /**
     * The hash is the id itself, which stays consistent with equals.
     */
    override fun hashCode(): Int =
            id

    /**
     * The name is shown only when ClientUtil treats it as available; otherwise the output is only
     * the id, for example "7" rather than "7:name".
     */
    override fun toString(): String =
            if (name.notAvailable()) Integer.toString(id) else "$id:$name"
}
