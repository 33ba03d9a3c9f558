/*
 * Extension functions on Amount that do arithmetic on whole minor units, checking currency for
 * two-operand operations. Multiply, percentage and divide go through BigDecimal and return to
 * minor units via fromMajor, which applies the rounding mode at the currency's default fraction
 * digits. Every failure is rethrown as a ResponseException with code 320 and its own detailed
 * code.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.meta.dispatch.Failure2
import io.renbeza.client.meta.dispatch.ResponseException
import io.renbeza.client.meta.format.Localiser
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Locale
import java.util.Objects
import kotlin.math.sign

/**
 * Core amount manipulation operations.
 */
internal object AmountMath {

    /**
     * Uses the same two fields as equalsAmount, so equal amounts hash equally.
     */
    internal fun Amount.hash() = Objects.hash(minor, currency)

    /**
     * Yields -1, 0 or 1: comparing 500 with 1200 in one currency gives -1. A different currency
     * throws before comparing.
     */
    internal fun Amount.compare(other: Amount) = (requireSameCurrency(other).minor - other.minor).sign

    /**
     * The currency check runs first, so a mismatch throws before any arithmetic. A null other
     * skips the check.
     */
    internal fun Amount.subtract(other: Amount?) = requireSameCurrency(other).minus(other?.minor)

    /**
     * Returns the same instance when nothing would change, avoiding a new Amount.
     */
    internal fun Amount.withMinor(minor: Long, currency: Currency) =
            if (this.minor == minor && this.currency == currency) this else Amount(minor, currency)

    /**
     * Null or zero returns this unchanged; otherwise 250 plus 100 gives a copy holding 350.
     */
    internal fun Amount.addMinor(minor: Long?) = if (minor == null || minor == 0L) this else copy(minor = minor + this.minor)

    internal fun Amount.multiply(multiplier: Double, roundingMode: RoundingMode) = try {
        // The Double goes through its decimal string, so 0.1 is taken as exactly 0.1 rather than
        // its binary expansion.
        major.multiply(BigDecimal(multiplier.toString())).let { majorValue ->
            fromMajor(majorValue, currency, roundingMode)
        }
    } catch (e: Exception) {
        throw ResponseException.of(Failure2(code = 320, detailedCode = 1023, message = "cannot $this * $multiplier", cause = e))
    }

    /**
     * Null or zero returns this unchanged; 250 minus 100 gives a copy holding 150.
     */
    internal fun Amount.subtractMinor(minor: Long?) = if (minor == null || minor == 0L) this else copy(minor = this.minor - minor)

    /**
     * Shifts the decimal point by the currency's fraction digits: 1235 with two digits gives
     * 12.35.
     */
    internal fun Amount.toMajor(): BigDecimal = BigDecimal.valueOf(minor).movePointLeft(currency.defaultFractionDigits)

    /**
     * A null locale falls back to Denmark's locale.
     */
    internal fun Amount.format(displayLocale: Locale?, displayCurrency: Int) =
            Localiser.forLocale(displayLocale ?: Country.Denmark.locale())
                    .formatCurrencyIn(minor, currency, displayCurrency)

    internal fun Amount.percentage(percentage: Double, roundingMode: RoundingMode): Amount {
        // Negative percentages are rejected before any arithmetic.
        if (percentage < 0.0) throw ResponseException.of(Failure2(code = 320, detailedCode = 1025, message = "$percentage < 0"))
        return try {
            // movePointLeft(2) divides by 100: 200.00 at 15.0 gives 30.00000, and fromMajor rounds
            // that to the currency scale.
            major.movePointLeft(2).multiply(BigDecimal(percentage.toString())).let { majorValue ->
                fromMajor(majorValue, currency, roundingMode)
            }
        } catch (e: Exception) {
            throw ResponseException.of(Failure2(code = 320, detailedCode = 1025, message = "cannot $this / 100 * $percentage", cause = e))
        }
    }

    /**
     * Checks the type first, then identity, then both fields.
     */
    internal fun Amount.equalsAmount(other: Any?): Boolean {
        if (other !is Amount) return false
        if (this === other) return true
        return minor == other.minor && currency == other.currency
    }

    /**
     * Returns this so the call can be chained; a null other passes.
     */
    internal fun Amount.requireSameCurrency(other: Amount?): Amount {
        if (other != null && currency != other.currency) throw ResponseException.of(Failure2(code = 320, detailedCode = 1020, message = "invalid amount: $other != $this"))
        return this
    }

    internal fun Amount.divide(divisor: Double, roundingMode: RoundingMode): Amount {
        // A zero divisor is rejected up front with its own detailed code.
        if (divisor == 0.0) throw ResponseException.of(Failure2(code = 320, detailedCode = 1021, message = "divide by zero: $this"))
        return try {
            // Dividing at the currency's scale keeps non-terminating quotients finite: 10.00 / 3.0
            // with HALF_UP gives 3.33, stored as 333.
            major.divide(BigDecimal(divisor.toString()), currency.defaultFractionDigits, roundingMode).let { majorValue ->
                fromMajor(majorValue, currency, roundingMode)
            }
        } catch (e: Exception) {
            throw ResponseException.of(Failure2(code = 320, detailedCode = 1022, message = "cannot $this / $divisor", cause = e))
        }
    }

    internal fun fromMajor(value: BigDecimal, currency: Currency, roundingMode: RoundingMode): Amount =
            try {
                // The sign is kept apart and the digits are built from the absolute value.
                val multiplier = if (value.signum() >= 0) 1L else (-1L)

                // For -12.345 in a two-digit currency with HALF_UP: 12.35 splits into 12 and 0.35.
                var (major, minor) = value.setScale(currency.defaultFractionDigits, roundingMode).abs()
                        .divideAndRemainder(BigDecimal.ONE)

                var minorString = if (major.compareTo(BigDecimal.ZERO) == 0) {
                    // With no whole part, the fraction digits alone are used: 0.05 gives "05",
                    // which is 5.
                    if (minor.compareTo(BigDecimal.ZERO) == 0) "0" else minor.toString().substring(2)
                } else {
                    if (minor.compareTo(BigDecimal.ZERO) == 0) {
                        // A zero fraction is padded with zeros: 12.00 gives "1200". With zero
                        // fraction digits it gives just "12".
                        major.toBigInteger().toString() + "".padEnd(currency.defaultFractionDigits, '0')
                    } else {
                        // The whole and fraction digits are joined: 12 and 0.35 give "1235", and
                        // the sign turns that into -1235.
                        major.toBigInteger().toString() + minor.toString().substring(2)
                    }
                }

                Amount(multiplier * minorString.toLong(), currency)

            } catch (e: Exception) {
                throw ResponseException.of(Failure2(code = 320, detailedCode = 1024, message = "invalid amount: ($value, $currency) - ${e.message}", cause = e))
            }

    /**
     * Same currency check as subtract, then plus on the other's minor value.
     */
    internal fun Amount.add(other: Amount?) = requireSameCurrency(other).plus(other?.minor)

}
