/*
 * Extension helpers over terminals, acquirer terminals and their policies: destructuring
 * operators, null-tolerant lookups per processor, and currency and processor helpers. Each lookup
 * overload reduces its Acquirer, AcquirerAid or AcquirerTerminal argument to a processor and
 * passes it to the matching Terminal method. A null terminal therefore gives null for policies and
 * an empty map for AID maps. All functions compile into the JVM facade class TerminalUtil.
 */
@file:JvmName("TerminalUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import java.util.Currency

/**
 * Destructuring order is configId, store, acquirerTerminals, supported AIDs, currencies,
 * partnerId; reordering these operators silently changes every destructuring call site.
 */
operator fun Terminal.component1(): String = configId

operator fun Terminal.component2(): Store = store

operator fun Terminal.component3(): Set<AcquirerTerminal> = acquirerTerminals

operator fun Terminal.component4(): Map<String, Aid> = supportedApplicationIds

operator fun Terminal.component5(): Set<Currency> = supportedCurrencies

operator fun Terminal.component6(): String? = partnerId

/**
 * Destructures in nine parts with the processor first and compatibility last.
 */
operator fun AcquirerTerminal.component1(): PaymentProcessor = processor

operator fun AcquirerTerminal.component2(): String? = id

operator fun AcquirerTerminal.component3(): String? = acquirerStoreId

operator fun AcquirerTerminal.component4(): String? = acquirerTerminalId

operator fun AcquirerTerminal.component5(): Map<String, Aid> = supportedApplicationIds

operator fun AcquirerTerminal.component6(): CancellationPolicy = cancellationPolicy

operator fun AcquirerTerminal.component7(): LoyaltyPolicy = loyaltyPolicy

operator fun AcquirerTerminal.component8(): RefundPolicy = refundPolicy

operator fun AcquirerTerminal.component9(): ClientCompatibility = compatibility

/**
 * In each policy type, derived is the last component and processor the one before it.
 */
operator fun CancellationPolicy.component1(): ClientCompatibility? = latest

operator fun CancellationPolicy.component2(): Long? = interval

operator fun CancellationPolicy.component3(): CancellationPolicy.Deadline? = deadline

operator fun CancellationPolicy.component4(): PaymentProcessor? = processor

operator fun CancellationPolicy.component5(): Boolean = derived

operator fun LoyaltyPolicy.component1(): ClientCompatibility? = supported

operator fun LoyaltyPolicy.component2(): PaymentProcessor? = processor

operator fun LoyaltyPolicy.component3(): Boolean = derived

operator fun RefundPolicy.component1(): ClientCompatibility? = linked

operator fun RefundPolicy.component2(): PaymentProcessor? = processor

operator fun RefundPolicy.component3(): Boolean = derived

/**
 * A null acquirer still calls the terminal with a null processor; only a null terminal
 * short-circuits to null here.
 */
fun Terminal?.cancellationPolicy(acquirer: Acquirer?): CancellationPolicy? =
    this?.cancellationPolicy(acquirer?.processor)

fun Terminal?.cancellationPolicy(aid: AcquirerAid?): CancellationPolicy? =
    this?.cancellationPolicy(aid?.processor)

fun Terminal?.cancellationPolicy(acquirerTerminal: AcquirerTerminal?): CancellationPolicy? =
    this?.cancellationPolicy(acquirerTerminal?.processor)

fun Terminal?.refundPolicy(acquirer: Acquirer?): RefundPolicy? =
    this?.refundPolicy(acquirer?.processor)

fun Terminal?.refundPolicy(aid: AcquirerAid?): RefundPolicy? =
    this?.refundPolicy(aid?.processor)

fun Terminal?.refundPolicy(acquirerTerminal: AcquirerTerminal?): RefundPolicy? =
    this?.refundPolicy(acquirerTerminal?.processor)

fun Terminal?.loyaltyPolicy(acquirer: Acquirer?): LoyaltyPolicy? =
    this?.loyaltyPolicy(acquirer?.processor)

fun Terminal?.loyaltyPolicy(aid: AcquirerAid?): LoyaltyPolicy? =
    this?.loyaltyPolicy(aid?.processor)

fun Terminal?.loyaltyPolicy(acquirerTerminal: AcquirerTerminal?): LoyaltyPolicy? =
    this?.loyaltyPolicy(acquirerTerminal?.processor)

/**
 * Unlike the policy helpers, the AID map helpers turn a null result into an empty map, so callers
 * can iterate without null checks.
 */
fun Terminal?.supportedApplicationIds(acquirer: Acquirer?): Map<String, Aid> =
    this?.supportedApplicationIds(acquirer?.processor) ?: emptyMap()

fun Terminal?.supportedApplicationIds(acquirerTerminal: AcquirerTerminal?): Map<String, Aid> =
    this?.supportedApplicationIds(acquirerTerminal?.processor) ?: emptyMap()

fun Terminal?.configuredApplicationIds(acquirer: Acquirer?): Map<String, AcquirerAid> =
    this?.configuredApplicationIds(acquirer?.processor) ?: emptyMap()

fun Terminal?.configuredApplicationIds(aid: AcquirerAid?): Map<String, AcquirerAid> =
    this?.configuredApplicationIds(aid?.processor) ?: emptyMap()

fun Terminal?.configuredApplicationIds(acquirerTerminal: AcquirerTerminal?): Map<String, AcquirerAid> =
    this?.configuredApplicationIds(acquirerTerminal?.processor) ?: emptyMap()

/**
 * Allows policy[aid] to give the configured AcquirerAid, matched by configuredOrNull after
 * uppercasing aid; it gives null for a null policy, a null aid or an unknown aid.
 */
operator fun TerminalPolicy?.get(aid: String?): AcquirerAid? = this?.configuredOrNull(aid)

/**
 * The receiver may be null and is passed on unchanged to the underlying check.
 */
fun CancellationPolicy?.latest(): Boolean = isCancellationLatestSupported()

fun RefundPolicy?.linked(): Boolean = isRefundLinkedSupported()

fun LoyaltyPolicy?.supported(): Boolean = isLoyaltySupported()

/**
 * The currency comes from the store's country; a null terminal gives null.
 */
fun Terminal?.defaultCurrency(): Currency? = this?.store?.country?.currency()

fun Terminal?.defaultCurrency(fallback: Any): Currency {
    // Resolution order: the store country's currency, then fallback itself if it is a Currency,
    // else Currency.getInstance(fallback.toString()), which throws for a non-ISO 4217 code. For a
    // null terminal, fallback "EUR" gives the euro.
    return (defaultCurrency()
        ?: (fallback as? Currency)
        ?: Currency.getInstance(fallback.toString()))
}

/**
 * The processors of the acquirer terminals of this terminal.
 */
fun Terminal?.processors(): List<PaymentProcessor> =
    this?.acquirerTerminals?.map { it.processor } ?: emptyList()

/**
 * Deduces the processor from the prefix of the given terminal id.
 *
 * @returns The matching processor or null, if no processor prefix matches.
 */
@Deprecated("As of 1.6.1, a PaymentProcessor cannot be reliably deduced from a terminal id")
fun processor(terminalPrefix: String?): PaymentProcessors? {
    // Returns the first enum constant in declaration order whose terminalPrefix starts the id,
    // ignoring case, so when prefixes overlap the earlier constant wins.
    return PaymentProcessors.values().firstOrNull {
        // A null id yields null here rather than false, so the comparison with true fails and
        // nothing matches.
        terminalPrefix?.startsWith(it.terminalPrefix, ignoreCase = true) == true
    }
}
