/*
 * Builds amounts from major or minor values and resolves the currency through Currencies.of, which
 * throws on unknown codes. Also edits minor units digit by digit, for keypad-style entry, and
 * bridges to ICU currency types.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import android.icu.util.CurrencyAmount
import io.renbeza.client.meta.terminal.AmountMath
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import kotlin.math.abs

/** Obtain amount from major value. */
fun amountOf(major: Double, currencyCode: Any?, roundingMode: RoundingMode): Amount =
    amountOf(BigDecimal(major.toString()), currencyCode, roundingMode)

/** Amount in currency. */
fun amountOf(minor: Long, currencyCode: Any?): Amount = Amount(minor, Currencies.of(currencyCode))

/** Amount in currency. */
fun amountOf(major: BigDecimal, currencyCode: Any?, roundingMode: RoundingMode): Amount =
    AmountMath.fromMajor(major, Currencies.of(currencyCode), roundingMode)

/** Returns minor appended with given digit. */
@JvmOverloads
fun Amount.appendDigit(digit: Int, maxValue: Long? = null): Amount {
    // For example, minor 123 with digit 4 gives "1234", so 1234. A Long overflow or a negative
    // digit, such as -3 giving "123-3", fails to parse and leaves the amount unchanged.
    val amount = try {
        copy(minor = "$minor".plus(digit % 10).toLong())
    } catch (ex: NumberFormatException) {
        /* the digit cannot be appended */
        this
    }
    // The result is always passed through coerceAtMost with maxValue.
    return amount.coerceAtMost(maxValue)
}

/**
 * The currency is checked through AmountMath first; the bound is then applied as minor units, and
 * is null when minValue is null.
 */
fun Amount.coerceAtLeast(minValue: Amount?): Amount =
    AmountMath.run { requireSameCurrency(minValue) }.coerceAtLeast(minValue?.minor)

fun Amount.coerceAtMost(maxValue: Amount?): Amount =
    AmountMath.run { requireSameCurrency(maxValue) }.coerceAtMost(maxValue?.minor)

/** Returns minor with its last digit deleted. */
@JvmOverloads
fun Amount.deleteDigit(minValue: Long? = null): Amount {
    // Zero and negative amounts are returned as they are.
    if (minor <= 0) return this else {
        // For example, 1234 becomes "123", and 7 becomes "", which is replaced by "0".
        val minorAsStringDelLast = minor
            .toString()
            .dropLast(1)
            .ifBlank { "0" }
        return copy(minor = minorAsStringDelLast.toLong())
            .coerceAtLeast(minValue)
    }
}

/**
 * Resolved through the currency code; this throws IllegalArgumentException on SDK M or lower, or
 * when the code is unknown.
 */
val android.icu.util.Currency.currency: Currency get() = Currencies.of(this)

fun Amount.toIcuCurrencyAmount(): CurrencyAmount = CurrencyAmount(major, currency.toIcuCurrency())

/**
 * A non-BigDecimal number is converted through its Double text, so a Long 5 becomes 5.0.
 */
val CurrencyAmount.decimal get() = if (number is BigDecimal) number as BigDecimal else number.toDouble().toString().toBigDecimal()
