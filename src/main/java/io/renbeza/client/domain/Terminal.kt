package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import java.util.Currency

/**
 * A terminal with its store and acquirer configurations.
 */
interface Terminal :
        TerminalPolicy,
        Output,
        Iterable<AcquirerTerminal> {

    /**
     * The configuration ID of this terminal.
     */
    val configId: String

    /**
     * The id of this terminal or null. Use [AcquirerTerminal.id] to query the
     * acquirer-specific id of an acquirer processing for this terminal.
     */
    val id: String?

    /**
     * The user-assigned partner ID or null.
     */
    val partnerId: String?

    /**
     * The store that hosts this terminal.
     */
    val store: Store

    /**
     * The set of [Acquirer] configurations of this terminal.
     */
    val acquirerTerminals: Set<AcquirerTerminal>

    /**
     * The set of currencies supported by any processor configuration of this
     * terminal.
     */
    val supportedCurrencies: Set<Currency>

    /**
     * This terminal-wide policy is never null, like processor-independent refundPolicy and
     * loyaltyPolicy below. For one acquirer, use cancellationPolicy(processor), which gives null
     * when that processor has no configuration.
     */
    override val cancellationPolicy: CancellationPolicy

    /**
     * The last update timestamp (in ms since epoch) or null.
     */
    val changed: Long?

    /**
     * The creation timestamp (in ms since epoch) or null.
     */
    val created: Long?

    /**
     * True, if this terminal is ready for operation.
     */
    val ready: Boolean

    /**
     * The cancellation policy for the given [processor].
     *
     * @return The acquirer policy or null, if no such configuration exists.
     */
    fun cancellationPolicy(processor: PaymentProcessor?): CancellationPolicy?

    /**
     * The refund policy for the given [processor] or null.
     */
    fun refundPolicy(processor: PaymentProcessor?): RefundPolicy?

    /**
     * The loyalty policy for the given [processor] or null.
     */
    fun loyaltyPolicy(processor: PaymentProcessor?): LoyaltyPolicy?

    /**
     * The set of supported application identifiers (AID) for the given [processor] or null.
     */
    fun supportedApplicationIds(processor: PaymentProcessor?): Map<String, Aid>?

    /**
     * The set of configured application identifiers for the given [processor] or null.
     * An AID may be supported, but not configured, in which case the AID cannot
     * be used.
     */
    fun configuredApplicationIds(processor: PaymentProcessor?): Map<String, AcquirerAid>?

    /**
     * The acquirer terminal for the given [aid] or null.
     */
    fun acquirerTerminal(aid: String?): AcquirerTerminal?

    /**
     * The acquirer terminal for the given [processor] or null.
     */
    fun acquirerTerminal(processor: PaymentProcessor?): AcquirerTerminal?

    override fun iterator(): Iterator<AcquirerTerminal> = acquirerTerminals.iterator()

    /**
     * The payment processor or null.
     */
    override val processor: PaymentProcessor?

    /**
     * The refund policy.
     */
    override val refundPolicy: RefundPolicy

    /**
     * The loyalty policy.
     */
    override val loyaltyPolicy: LoyaltyPolicy

    /**
     * Output rendering of this terminal. The interface declares it without a default, so each
     * implementation supplies its own.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun toString(): String

    override fun hashCode(): Int

    override fun equals(other: Any?): Boolean

    override fun immutable(): Boolean

}
