@file:JvmName("TerminalUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ifAvailable
import java.util.Currency

/**
 * Returns the [LoyaltyPolicy] of this acquirer terminal.
 */
val AcquirerTerminal.loyaltyPolicyOf: LoyaltyPolicy? get() = loyaltyPolicy

/**
 * Returns the [RefundPolicy] of this acquirer terminal.
 */
val AcquirerTerminal.refundPolicyOf: RefundPolicy? get() = refundPolicy

/**
 * Returns the [ClientCompatibility] of this acquirer terminal.
 */
val AcquirerTerminal.compatibilityOf: ClientCompatibility? get() = compatibility

/**
 * Returns a map of zero or more application identifiers.
 * The map is keyed by application identifier and values are the [AcquirerAid] of the acquirer's
 * processor.
 */
fun Terminal?.configuredApplicationIdsByAcquirer(acquirer: Acquirer?): Map<String, AcquirerAid> {
    // A null terminal gives an empty map, and a null acquirer passes a null processor to
    // configuredApplicationIds rather than skipping the lookup, so callers never need to
    // null-check the result.
    return this?.configuredApplicationIds(acquirer?.processor) ?: emptyMap()
}

/**
 * Returns a map of zero or more application identifiers.
 * The map is keyed by application identifier and values are the [AcquirerAid] of the acquirer's
 * processor.
 */
fun Terminal?.configuredApplicationIdsByAid(acquirerAid: AcquirerAid?): Map<String, AcquirerAid> {
    // Same contract as the acquirer variant, keyed on the processor of the given AID; a null
    // terminal always yields an empty map.
    return this?.configuredApplicationIds(acquirerAid?.processor) ?: emptyMap()
}

/**
 * Returns a map of zero or more application identifiers.
 * The map is keyed by application identifier and values are the [AcquirerAid] of the acquirer's
 * processor.
 */
fun Terminal?.configuredApplicationIdsByAcquirerTerminal(acquirerTerminal: AcquirerTerminal?): Map<String, AcquirerAid> {
    // Same contract keyed on the acquirer terminal's processor; a null terminal always yields an
    // empty map.
    return this?.configuredApplicationIds(acquirerTerminal?.processor) ?: emptyMap()
}

/**
 * Returns the default currency of the country at this point of sale or null if no default is found.
 */
val Terminal?.storeCurrencyOf: Currency? get() = this?.store?.country?.currency()

/**
 * Returns the default currency of this point of sale or, if none, the currency resolved from [defaultAny].
 */
fun Terminal?.currencyOrDefault(defaultAny: Any?): Currency {
    // The terminal's own default currency wins, so defaultAny is only consulted when
    // defaultCurrency returns null, including when this terminal is null.
    return defaultCurrency() ?: Currencies.of(defaultAny)
}

/**
 * Returns whether the latest compatibility of this policy is at least partial when derived, or full otherwise.
 */
fun CancellationPolicy?.isCancellationLatestSupported(): Boolean {
    // Derived policies need only PARTIAL, others need FULL, which relies on ClientCompatibility
    // ordering PARTIAL below FULL. A null policy or a null latest value reads as unsupported.
    return this?.latest?.let { it >= if (derived) ClientCompatibility.PARTIAL else ClientCompatibility.FULL } ?: false
}

/**
 * Returns whether the linked compatibility of this policy is at least partial when derived, or full otherwise.
 */
fun RefundPolicy?.isRefundLinkedSupported(): Boolean {
    // Same threshold as for cancellation: PARTIAL suffices for a derived policy, FULL otherwise; a
    // null policy or null linked value gives false.
    return this?.linked?.let { it >= if (derived) ClientCompatibility.PARTIAL else ClientCompatibility.FULL } ?: false
}

/**
 * Null terminal gives null; a null acquirer still reaches loyaltyPolicy with a null processor.
 */
fun Terminal?.loyaltyPolicyByAcquirer(acquirer: Acquirer?): LoyaltyPolicy? {
    return this?.loyaltyPolicy(acquirer?.processor)
}

fun Terminal?.loyaltyPolicyByAid(acquirerAid: AcquirerAid?): LoyaltyPolicy? {
    return this?.loyaltyPolicy(acquirerAid?.processor)
}

fun Terminal?.loyaltyPolicyByAcquirerTerminal(acquirerTerminal: AcquirerTerminal?): LoyaltyPolicy? {
    return this?.loyaltyPolicy(acquirerTerminal?.processor)
}

/**
 * Returns the first payment processor whose available terminal prefix starts the given terminal identifier.
 */
fun processorByTerminalPrefix(terminalId: String?): PaymentProcessors? {
    // A null identifier yields null without scanning. Processors are tried in enum declaration
    // order, so when two prefixes match, the earlier constant wins, e.g. prefixes "AB" and "ABC"
    // both match "ABC123" and the first declared is returned.
    return terminalId?.let {
        // The prefix test ignores case, and a processor whose prefix is not available is treated
        // as no match rather than stopping the search.
        PaymentProcessors.values().find { processor ->
            processor.terminalPrefix.ifAvailable { prefix -> terminalId.startsWith(prefix, true) } ?: false
        }
    }
}

/**
 * Returns the payment processors associated with terminal.
 */
fun Terminal?.processorsOf(): List<PaymentProcessor?> {
    // Keeps one entry per acquirer terminal, so the list may hold nulls and duplicates when
    // terminals share or lack a processor.
    return this?.acquirerTerminals?.map { terminal -> terminal.processor } ?: emptyList()
}

fun Terminal?.refundPolicyByAcquirer(acquirer: Acquirer?): RefundPolicy? {
    return this?.refundPolicy(acquirer?.processor)
}

fun Terminal?.refundPolicyByAid(acquirerAid: AcquirerAid?): RefundPolicy? {
    return this?.refundPolicy(acquirerAid?.processor)
}

fun Terminal?.refundPolicyByAcquirerTerminal(acquirerTerminal: AcquirerTerminal?): RefundPolicy? {
    return this?.refundPolicy(acquirerTerminal?.processor)
}

/**
 * Returns whether the supported compatibility of this policy is at least partial when derived, or full otherwise.
 */
fun LoyaltyPolicy?.isLoyaltySupported(): Boolean {
    // PARTIAL suffices for a derived loyalty policy, FULL otherwise; a null policy or null
    // supported value gives false.
    return this?.supported?.let { it >= if (derived) ClientCompatibility.PARTIAL else ClientCompatibility.FULL } ?: false
}

/**
 * A null terminal gives an empty map, never null.
 */
fun Terminal?.supportedApplicationIdsByAcquirer(acquirer: Acquirer?): Map<String, Aid> {
    return this?.supportedApplicationIds(acquirer?.processor) ?: emptyMap()
}

fun Terminal?.supportedApplicationIdsByAcquirerTerminal(acquirerTerminal: AcquirerTerminal?): Map<String, Aid> {
    return this?.supportedApplicationIds(acquirerTerminal?.processor) ?: emptyMap()
}

fun Terminal?.cancellationPolicyByAcquirer(acquirer: Acquirer?): CancellationPolicy? {
    return this?.cancellationPolicy(acquirer?.processor)
}

fun Terminal?.cancellationPolicyByAid(acquirerAid: AcquirerAid?): CancellationPolicy? {
    return this?.cancellationPolicy(acquirerAid?.processor)
}

fun Terminal?.cancellationPolicyByAcquirerTerminal(acquirerTerminal: AcquirerTerminal?): CancellationPolicy? {
    return this?.cancellationPolicy(acquirerTerminal?.processor)
}

/**
 * A null policy gives null regardless of aid.
 */
fun TerminalPolicy?.configuredAidOrNull(aid: String?): AcquirerAid? {
    return this?.configuredOrNull(aid)
}

/**
 * Returns the latest compatibility of this cancellation policy.
 */
val CancellationPolicy.cancellationLatestOf: ClientCompatibility? get() = latest

/**
 * Returns the supported compatibility of this loyalty policy.
 */
val LoyaltyPolicy.loyaltySupportedOf: ClientCompatibility? get() = supported

/**
 * Returns the linked compatibility of this refund policy.
 */
val RefundPolicy.refundLinkedOf: ClientCompatibility? get() = linked

/**
 * Returns the processor of this acquirer terminal.
 */
val AcquirerTerminal.acquirerTerminalProcessorOf: PaymentProcessor? get() = processor

/**
 * Returns the configuration identifier of this terminal.
 */
val Terminal.configIdOf: String? get() = configId

/**
 * Returns the processor of this loyalty policy.
 */
val LoyaltyPolicy.loyaltyProcessorOf: PaymentProcessor? get() = processor

/**
 * Returns the processor of this refund policy.
 */
val RefundPolicy.refundProcessorOf: PaymentProcessor? get() = processor

/**
 * Returns the store of this terminal.
 */
val Terminal.storeOf: Store? get() = store

/**
 * Returns the interval of this cancellation policy.
 */
val CancellationPolicy.cancellationIntervalOf: Long? get() = interval

/**
 * Returns the terminal identifier of this acquirer terminal.
 */
val AcquirerTerminal.terminalIdOf: String? get() = terminalId

/**
 * Returns the deadline of this cancellation policy.
 */
val CancellationPolicy.cancellationDeadlineOf: CancellationPolicy.Deadline? get() = deadline

/**
 * Returns the acquirer terminal identifier of this acquirer terminal.
 */
val AcquirerTerminal.acquirerTerminalIdOf: String? get() = acquirerTerminalId

/**
 * Returns the acquirer terminals of this terminal.
 */
val Terminal.acquirerTerminalsOf get() = acquirerTerminals

/**
 * Returns whether this loyalty policy is derived.
 */
val LoyaltyPolicy.loyaltyDerivedOf: Boolean get() = derived

/**
 * Returns whether this refund policy is derived.
 */
val RefundPolicy.refundDerivedOf: Boolean get() = derived

/**
 * Returns the processor of this cancellation policy.
 */
val CancellationPolicy.cancellationProcessorOf: PaymentProcessor? get() = processor

/**
 * Returns the acquirer store identifier of this acquirer terminal.
 */
val AcquirerTerminal.acquirerStoreIdOf: String? get() = acquirerStoreId

/**
 * Returns the supported application identifiers of this terminal.
 */
val Terminal.terminalSupportedApplicationIdsOf get() = supportedApplicationIds

/**
 * Returns the supported application identifiers of this acquirer terminal.
 */
val AcquirerTerminal.acquirerTerminalSupportedApplicationIdsOf get() = supportedApplicationIds

/**
 * Returns the supported currencies of this terminal.
 */
val Terminal.supportedCurrenciesOf get() = supportedCurrencies

/**
 * Returns whether this cancellation policy is derived.
 */
val CancellationPolicy.cancellationDerivedOf: Boolean get() = derived

/**
 * Returns the [CancellationPolicy] of this acquirer terminal.
 */
val AcquirerTerminal.cancellationPolicyOf: CancellationPolicy? get() = cancellationPolicy

/**
 * Returns the partner identifier of this terminal.
 */
val Terminal.partnerIdOf: String? get() = partnerId
