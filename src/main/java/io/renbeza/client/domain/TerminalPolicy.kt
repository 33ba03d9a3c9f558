package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility

/**
 * Policy that determines how [AcquirerAid]s are configured.
 */
interface TerminalPolicy : Policy {

    /**
     * The policy that defines the current scheme compatibility.
     */
    val compatibility: ClientCompatibility

    /**
     * The cancellation policy.
     */
    val cancellationPolicy: CancellationPolicy

    /**
     * The refund policy.
     */
    val refundPolicy: RefundPolicy

    /**
     * The loyalty policy.
     */
    val loyaltyPolicy: LoyaltyPolicy

    /**
     * The set of supported application identifiers (AID) for this terminal.
     */
    val supportedApplicationIds: Map<String, Aid>

    /**
     * The set of configured application identifiers. An AID may be supported,
     * but not configured, in which case the AID cannot be used.
     */
    val configuredApplicationIds: Map<String, AcquirerAid>

    /**
     * The supported application identifier; fails, if [aid] is not supported.
     */
    fun supported(aid: String?): Aid = requireNotNull(supportedOrNull(aid))

    /**
     * The supported application identifier or the given [fallback].
     */
    fun supported(aid: String?, fallback: Aid): Aid = requireNotNull(supportedOrNull(aid) ?: fallback)

    /**
     * The supported application identifier or null.
     */
    fun supportedOrNull(aid: String?): Aid? = aid?.let { supportedApplicationIds[it.uppercase()] }

    /**
     * The configured application identifier; fails, if [aid] is not configured.
     */
    fun configured(aid: String?): AcquirerAid = requireNotNull(configuredOrNull(aid))

    /**
     * The configured application identifier or the given [fallback].
     */
    fun configured(aid: String?, fallback: AcquirerAid): AcquirerAid = requireNotNull(configuredOrNull(aid) ?: fallback)

    /**
     * The configured application identifier or null.
     */
    fun configuredOrNull(aid: String?): AcquirerAid? = aid?.let { configuredApplicationIds[it.uppercase()] }

}
