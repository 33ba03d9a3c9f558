package io.renbeza.client.domain

import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.terminal.AmountMath
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Locale
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads

/**
 * A minor unit amount.
 *
 * @param minor the value as a minor amount
 * @param currency the currency of this amount
 *
 * @property currency currency
 * @property major the value as a major amount
 * @property minor the value as a minor amount
 * @property value alias for minor
 * @property fractionDigits the number of digits for major values multiplied by ten-to-the-power-of-this
 */
class Amount(val minor: Long, val currency: Currency) : Comparable<Amount> {

    /**
     * The code is trimmed before lookup, so " USD " resolves the same as "USD".
     */
    constructor(value: Long, currencyCode: String) : this(value, Currencies.of(currencyCode.trim()))
    constructor(value: Long, locale: Locale) : this(value, Currencies.of(locale))

    /**
     * The major unit amount of this amount.
     *
     * It will be converted from minor to major using the number of digits for this amount.
     */
    val major: BigDecimal = AmountMath.run { toMajor() }

    /**
     * Taken from Currency.getDefaultFractionDigits: 2 for USD, 0 for JPY, and -1 for
     * pseudo-currencies such as XXX.
     */
    val fractionDigits: Int
        get() = currency.defaultFractionDigits

    /**
     * The same value as minor, kept as an alias.
     */
    val value: Long
        get() = minor

    /**
     * Returns a copy of this instance but with the specified minor amount and/or currency.
     */
    @JvmOverloads
    fun copy(minor: Long = this.minor, currency: Currency = this.currency): Amount {
        // Either argument may be left at its current value, so copy() with no arguments yields an
        // equal amount.
        return AmountMath.run { withMinor(minor, currency) }
    }

    /**
     * The argument is nullable; AmountMath.add passes null on as no change is handled.
     */
    operator fun plus(amount: Amount?): Amount {
        return AmountMath.run { add(amount) }
    }

    operator fun plus(minor: Long?): Amount {
        return AmountMath.run { addMinor(minor) }
    }

    operator fun minus(amount: Amount?): Amount {
        return AmountMath.run { subtract(amount) }
    }

    operator fun minus(minor: Long?): Amount {
        return AmountMath.run { subtractMinor(minor) }
    }

    @DelicateRenbezaApi operator fun times(multiplier: Number): Amount {
        return times(multiplier, RoundingMode.HALF_UP)
    }

    @DelicateRenbezaApi fun times(multiplier: Number, roundingMode: RoundingMode): Amount {
        return AmountMath.run { multiply(multiplier.toDouble(), roundingMode) }
    }

    @DelicateRenbezaApi operator fun div(divisor: Number): Amount {
        return div(divisor, RoundingMode.HALF_UP)
    }

    @DelicateRenbezaApi fun div(divisor: Number, roundingMode: RoundingMode): Amount {
        return AmountMath.run { divide(divisor.toDouble(), roundingMode) }
    }

    /**
     * The percentage is a Double and rounds HALF_UP unless another mode is given.
     */
    fun percent(percentage: Double, roundingMode: RoundingMode = RoundingMode.HALF_UP): Amount {
        return AmountMath.run { this@Amount.percentage(percentage, roundingMode) }
    }

    /**
     * Shows the ISO currency code unless one of the other DISPLAY_CURRENCY constants is passed.
     */
    @JvmOverloads
    fun forDisplay(displayLocale: Locale, displayCurrency: Int = DISPLAY_CURRENCY_ISO_CODE): String {
        return AmountMath.run { format(displayLocale, displayCurrency) }
    }

    /**
     * Constructs a formatted output of this amount, using the specified display country.
     *
     * @param displayCountry display country
     * @param displayCurrency none, iso code, or symbol (Default == [DISPLAY_CURRENCY_ISO_CODE])
     * @return a formatted string
     */
    @JvmOverloads
    fun forDisplay(displayCountry: Country, displayCurrency: Int = DISPLAY_CURRENCY_ISO_CODE): String {
        return forDisplay(displayCountry.locale(), displayCurrency)
    }

    /**
     * If this instance has a zero minor amount, itself, otherwise a new, negated instance.
     */
    @JvmName("negated") operator fun unaryMinus(): Amount {
        // Zero returns this same instance, so a zero amount is never copied.
        return if (0L == minor) this else Amount(-minor, currency)
    }

    /**
     * Comparison is only to denote order but is based on [AmountMath.compareAmounts].
     */
    override fun compareTo(other: Amount): Int {
        // Because ordering comes from AmountMath.compareAmounts, it may not be consistent with
        // equals.
        return AmountMath.run { compare(other) }
    }

    /**
     * A check for equality, see [AmountMath.equalsAmount].
     */
    override fun equals(other: Any?): Boolean {
        return AmountMath.run { equalsAmount(other) }
    }

    override fun hashCode(): Int {
        // Must stay consistent with AmountMath.equalsAmount used by equals.
        return AmountMath.run { hash() }
    }

    /**
     * To string of this instance in the following format:
     * `$minor $currency.currencyCode` (example: `1500 USD`).
     */
    override fun toString(): String {
        // Currency.toString() yields the ISO code, so 1500 minor USD prints "1500 USD".
        return "$minor $currency"
    }

    /**
     * Constants.
     */
    companion object {
        /**
         * These three values select how forDisplay shows the currency: not at all, as an ISO code,
         * or as a symbol.
         */
        const val DISPLAY_CURRENCY_NONE = 0x000
        const val DISPLAY_CURRENCY_ISO_CODE = 0x001
        const val DISPLAY_CURRENCY_SYMBOL = 0x002
    }
}
