package io.renbeza.client

import java.util.concurrent.TimeUnit

/**
 * Local system readiness for payments.
 */
interface Readiness : Output, Comparable<Readiness> {

    /**
     * Redeclaring these abstract forces each implementation to define equality, hashing and text
     * instead of inheriting identity from Any.
     */
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
    override fun toString(): String

    /**
     * Each implementation must also supply its own ordering.
     */
    override fun compareTo(other: Readiness): Int

    /**
     * Whether the SDK is configured.
     */
    val configured : Boolean

    /**
     * Whether the SDK is authenticated.
     */
    val authenticated : Boolean

    /**
     * Whether this client is considered ready.
     */
    val ready : Boolean

    /**
     * Compatibility of the terminal.
     *
     * See [ClientCompatibility] for details.
     */
    val terminal: ClientCompatibility

    /**
     * Whether the SDK is locked.
     */
    val locked : Boolean

    /**
     * Whether the SDK is quarantined.
     */
    val quarantined : Boolean

    /**
     * Every shorter Output overload forwards here, defaulting alternate to true.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    /**
     * Age of this readiness instance in the given [unit].
     */
    fun age(unit : TimeUnit) : Long

    /**
     * Creation time of this readiness instance.
     */
    val created : Long

}
