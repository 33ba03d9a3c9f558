package io.renbeza.client

import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Terminal
import io.renbeza.client.domain.TippingVariant
import java.util.Currency
import java.util.Locale

/**
 * Snapshot of [Client] capabilities: target, identity, authentication, locking, context and compatibilities.
 */
public interface Capabilities : Output {

    /** The targeted client: the target of the targeted app. */
    public val target: RenbezaTarget get() = targetApp.target

    /** The targeted app. */
    public val targetApp: RenbezaTargetApp

    /** The descriptor of the target. */
    public val descriptor: Descriptor

    /** The readiness of the target. */
    public val readiness: Readiness

    /** Supported actions and their compatibility. */
    public val supportedActions: Map<Class<out Action<*>>, ClientCompatibility>

    /** Supported EMV applications, by application identifier. */
    public val supportedApplicationIds: Map<String, Aid>

    /** Supported schemes. */
    public val supportedSchemes: Set<Scheme>

    /** Supported localised text identifiers. */
    public val supportedLocalisedTextIds: Set<Int>

    /** Supported currencies. */
    public val supportedCurrencies: Set<Currency>

    /** Supported locales. */
    public val supportedLocales: Set<Locale>

    /** Supported tipping variants. */
    public val supportedTippingVariants: Set<TippingVariant>

    /** Partner identifier, if available. */
    public val partnerId: String?

    /** A configuration describing the store settings, if available. */
    public val store: Store?

    /** A configuration describing the terminal settings, if available. */
    public val terminal: Terminal?

    /** Descriptor of the acquirer, if available. */
    public val acquirer: Acquirer?

    /** Descriptor of the default scheme, if available. */
    public val defaultScheme: Scheme?

    /** Descriptor of the payment service provider, if available. */
    public val paymentServiceProvider: PaymentServiceProvider?

    /** Identifier of the terminal configuration, if available. */
    public val terminalConfigId: String?

    /** Identifier of the terminal, if available: that of [terminal]. */
    public val terminalId: String? get() = terminal?.id

    /** Cancellation interval, in milliseconds. */
    public val cancellationInterval: Long

    /**
     * Returns information about a given application, if available.
     *
     * @param aid EMV application identifier.
     * @return The application on the target, `null` otherwise.
     */
    public operator fun get(aid: String?): Aid?

    /**
     * Returns information about a given application, or the given [default] value.
     *
     * @param aid EMV application identifier.
     * @param default What will be returned if no application.
     * @return The application on the target, or [default].
     */
    public operator fun get(aid: String?, default: Aid): Aid

    /**
     * Returns information about the given EMV [schemeId], if available.
     *
     * @param schemeId The scheme ID to lookup.
     * @return The scheme on the target, `null` otherwise.
     */
    public operator fun get(schemeId: Int?): Scheme?

    /**
     * Returns information about the given EMV [schemeId], or the given [default] value.
     *
     * @param schemeId The scheme ID to lookup.
     * @param default What will be returned if no scheme.
     * @return The scheme on the target, or [default].
     */
    public operator fun get(schemeId: Int?, default: Scheme): Scheme

    /** Whether this client can issue [privilege]. */
    public fun contains(privilege: Privilege?): Boolean

    /** Whether [action] is supported by this client. */
    public fun contains(action: Class<out Action<*>>?): Boolean

    /**
     * Returns whether this bound [Client] is authenticated.
     *
     * Note when this value is `null`, it is not known.
     */
    public val authenticated: Boolean?

    /**
     * Returns whether this bound [Client] is locked.
     *
     * Note when this value is `null`, it is not known.
     */
    public val locked: Boolean?

    /** The client privileges. */
    public val privileges: Set<Privilege>

    /** Level of feature support. */
    public val compatibility: ClientCompatibility

    /**
     * Every field above may be rendered; alternate, index, logLevel and tag are passed through
     * unchanged and a null result is allowed when a type cannot be produced.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

}
