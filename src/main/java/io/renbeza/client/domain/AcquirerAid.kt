package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Output
import io.renbeza.client.OutputType

/**
 * An acquirer AID, which is different configurations of [Aid] for each pairing of an [AcquirerTerminal] and an [Aid].
 */
interface AcquirerAid : Output, Comparable<AcquirerAid> {

    /**
     * The terminal half of the pairing this configuration belongs to.
     */
    val acquirerTerminal: AcquirerTerminal

    /**
     * The AID half of the pairing.
     */
    val aid: Aid

    val priority: Int

    val compatibility: ClientCompatibility

    /**
     * The order is left to implementations. It is declared so instances can be sorted.
     */
    override fun compareTo(other: AcquirerAid): Int

    /**
     * Creates a derived instance.
     */
    fun extended(aid: Aid?): AcquirerAid?

    /**
     * Creates a derived instance from an AID, if any.
     */
    fun extended(aid: String?): AcquirerAid?

    override fun immutable(): Boolean

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun toString(): String

    /**
     * Equality is by value, so hashCode must agree with it.
     */
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
}
