package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType

/**
 * An acquirer terminal, which is different configurations of [Terminal]s.
 *
 * @property id ID of the acquirer terminal
 * @property acquirerTerminalId the acquirer's terminal ID
 * @property processor the processor
 * @property terminalId the terminal ID, if any
 * @property acquirerStoreId the acquirer's store ID, if any
 * @property derived true if this instance corresponds to a specific AID
 */
@Suppress("MemberVisibilityCanBePrivate")
interface AcquirerTerminal : TerminalPolicy, Policy, Output, Iterable<Aid> {
    /**
     * As an Iterable of Aid, a loop over a terminal visits its AIDs. Both IDs may be null.
     */
    val id: String?
    val acquirerTerminalId: String?
    override val processor: PaymentProcessor
    /**
     * Null when there is no associated terminal ID.
     */
    val terminalId: String?
    val acquirerStoreId: String?

    override val derived: Boolean

    /**
     * The result is nullable, so callers must handle a null output.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun toString(): String
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
}
