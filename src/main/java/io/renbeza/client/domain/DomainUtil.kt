/*
 * Extension functions on the client's domain types: destructuring operators for each entity,
 * conversions between Android ICU currency amounts and Amount, clamping and summing of amounts,
 * and store lookups. The file annotations put these top-level functions into one DomainUtil class
 * for Java callers, shared with any other file that declares the same facade name. Amount values
 * are held as whole minor units of their Currency, so each conversion here either scales a decimal
 * up into that form or reads it back as a major value.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import android.icu.util.CurrencyAmount
import androidx.annotation.RequiresApi
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Entity
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.InternalRenbezaApi
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections
import java.util.Currency
import java.util.TimeZone

/**
 * # Amounts
 */

// Converts a decimal value into the minor units of the given currency.
private fun minorAmountOf(value: BigDecimal, currency: Currency, rounding: RoundingMode): Amount {
  // Currency.defaultFractionDigits returns -1 for pseudo-currencies, so the coercion treats those
  // as having no minor units; EUR gives 2, JPY gives 0.
  val digits = currency.defaultFractionDigits.coerceAtLeast(0)
  // Example: 12.345 EUR with HALF_UP rounds to 12.35 at scale 2, and moving the point right by 2
  // gives 1235. longValueExact throws ArithmeticException if the scaled value does not fit in a
  // Long.
  return Amount(value.setScale(digits, rounding).movePointRight(digits).longValueExact(), currency)
}

@JvmOverloads
public fun Amount.appendDigit(digit: Char, max: Long? = null): Amount =
  appendDigit(Character.digit(digit, 10), max)

/**
 * A null bound leaves the amount unchanged. The comparison uses minor units, and the receiver's
 * currency is kept, so 500 with a minimum of 1000 becomes Amount(1000, currency).
 */
public fun Amount.coerceAtLeast(minimum: Long?): Amount =
  if (minimum != null && value < minimum) Amount(minimum, currency) else this

/**
 * Mirrors coerceAtLeast: null means no upper limit, and a larger value is replaced by the maximum
 * in the receiver's currency.
 */
public fun Amount.coerceAtMost(maximum: Long?): Amount =
  if (maximum != null && value > maximum) Amount(maximum, currency) else this

/**
 * Together with component2 and component3 this allows val (value, currency, major) = amount.
 */
public operator fun Amount.component1(): Long =
  value

public operator fun Amount.component2(): Currency =
  currency

public operator fun Amount.component3(): BigDecimal =
  major

/**
 * The ICU number goes through its string form, so a Double enters as its printed decimal text
 * rather than its exact binary expansion before rounding to the currency's minor digits. The
 * android.icu classes need API 24.
 */
@RequiresApi(24)
@JvmOverloads
public fun CurrencyAmount.toAmount(rounding: RoundingMode = RoundingMode.HALF_UP): Amount =
  minorAmountOf(BigDecimal(number.toString()), currency.toCurrency(), rounding)

/**
 * Maps by ISO code; java.util.Currency.getInstance throws IllegalArgumentException for a code it
 * does not know.
 */
@RequiresApi(24)
public fun android.icu.util.Currency.toCurrency(): Currency =
  Currency.getInstance(currencyCode)

@RequiresApi(24)
public fun Currency.toIcuCurrency(): android.icu.util.Currency =
  android.icu.util.Currency.getInstance(currencyCode)

/**
 * Inverse of toAmount; it uses the major value directly, so no rounding step happens in this
 * direction.
 */
@RequiresApi(24)
public fun Amount.toCurrencyAmount(): CurrencyAmount =
  CurrencyAmount(major, currency.toIcuCurrency())

/**
 * # Aid
 */

public operator fun Aid.component1(): String =
  aid

public operator fun Aid.component2(): String =
  name

public operator fun Aid.component3(): String? =
  scheme

public operator fun AcquirerAid.component1(): Aid =
  aid

public operator fun AcquirerAid.component3(): AcquirerTerminal =
  acquirerTerminal

public operator fun AcquirerAid.component4(): ClientCompatibility =
  compatibility

/**
 * # Scheme
 */

public fun schemeOf(id: Int, name: String? = null): Scheme =
  Scheme.of(id, name)

public operator fun Scheme.component1(): Int =
  id

public operator fun Scheme.component2(): String? =
  name

public operator fun LoyaltyToken.component1(): String? =
  id

public operator fun LoyaltyToken.component2(): Scheme =
  scheme

public operator fun LoyaltyToken.component3(): String =
  token

public operator fun LoyaltyToken.component4(): Aid =
  aid

public operator fun LoyaltyToken.component5(): AcquirerAid? =
  acquirerAid

/**
 * # Batch
 */

public fun batchTypeOf(code: Char): BatchType =
  BatchType.of(code)

/**
 * Int.toChar keeps the low 16 bits as a UTF-16 code unit, so 65 maps to batchTypeOf('A').
 */
@Deprecated("As of 1.7.1, use batchTypeOf(char)", ReplaceWith("batchTypeOf(char)"))
public fun batchTypeOf(code: Int): BatchType =
  batchTypeOf(code.toChar())

public operator fun Batch.component2(): BatchType? =
  batchType

public operator fun Batch.component3(): Long =
  date

public operator fun Batch.component4(): Currency =
  currency

public operator fun Batch.component5(): Amount =
  amount

public operator fun Batch.component6(): Amount? =
  surcharges

public operator fun Batch.component7(): Amount? =
  tips

/**
 * # CardData
 */

public operator fun CardData.component1(): Aid =
  aid

public operator fun CardData.component2(): AcquirerAid =
  acquirerAid

public operator fun CardData.component3(): Boolean =
  consumerDevice

public operator fun CardToken.component1(): String =
  token

public operator fun CardToken.component2(): PaymentServiceProvider =
  provider

public operator fun PaymentServiceProvider.component1(): String =
  id

public operator fun PaymentServiceProvider.component2(): String? =
  name

public operator fun Integrator.component1(): String =
  id

public operator fun Integrator.component2(): String =
  merchant

public operator fun Integrator.component3(): IntArray =
  secret

public operator fun Integrator.component4(): IntegratorEnvironment =
  environment

public operator fun Integrator.component5(): RenbezaTarget =
  target

public operator fun Integrator.component6(): List<RenbezaTargetApp?>? =
  targetApps

public operator fun Integrator.component7(): String? =
  label

/**
 * A null store or a null acquirerStores list yields an empty set. The LinkedHashSet drops
 * duplicate IDs and keeps the order in which they first appear.
 */
public fun Store?.acquirerStoreIds(): Set<String> =
  this?.acquirerStores?.mapTo(LinkedHashSet()) { it.acquirerStoreId } ?: emptySet()

/**
 * Acquirer stores whose processor is null are skipped by mapNotNullTo rather than added as null
 * entries.
 */
public fun Store?.processors(): Set<PaymentProcessor> =
  this?.acquirerStores?.mapNotNullTo(LinkedHashSet()) { it.processor } ?: emptySet()

public operator fun Store.component1(): Long =
  id

public operator fun Store.component2(): String =
  acquirerStoreId

public operator fun Store.component3(): String =
  name

public operator fun Store.component4(): String? =
  businessRegistrationNumber

public operator fun Store.component5(): String? =
  phone

public operator fun Store.component6(): Country =
  country

public operator fun Store.component7(): String =
  address

public operator fun Store.component8(): String =
  city

public operator fun Store.component9(): String =
  zip

public operator fun Store.component10(): TimeZone? =
  timeZone

public operator fun Store.component11(): String? =
  partnerId

public operator fun AcquirerStore.component1(): PaymentProcessor? =
  processor

public operator fun AcquirerStore.component2(): String =
  acquirerStoreId

public operator fun AcquirerStore.component3(): Long =
  id

public operator fun ReceiptToken.component1(): String =
  token

public operator fun ReceiptToken.component2(): Scheme =
  scheme

/**
 * # Tip
 */

public operator fun Tip.component1(): Amount =
  amount

public operator fun Tip.component2(): String? =
  employeeReference

/**
 * Wraps the optional variance label; with no argument it builds the options with a null label.
 */
public fun renbezaAppTippingOptionsOf(
  varianceLabel: String? = null,
): TippingRemoteOptions =
  TippingRemoteOptions(varianceLabel)

public operator fun TippingVariant.component1(): String =
  name

public operator fun TippingVariant.component2(): Boolean? =
  total

public operator fun TippingVariant.component3(): Boolean? =
  beforeTap

public operator fun TippingVariant.component4(): Boolean =
  unknown

/**
 * # Transaction
 */

public operator fun Transaction.component1(): Entity =
  entity

public operator fun Transaction.component2(): String? =
  requestId

public operator fun Transaction.component3(): String =
  auditNumber

public operator fun Transaction.component4(): Long =
  date

public operator fun Transaction.component5(): Aid =
  aid

public operator fun Transaction.component6(): String? =
  posReferenceNumber

public operator fun Transaction.component7(): Amount =
  amount

public operator fun Transaction.component8(): TransactionType =
  type

public operator fun Transaction.component9(): TransactionState =
  state

public operator fun TransactionCvm.component1(): String =
  name

public operator fun TransactionCvm.component2(): Boolean =
  unknown

public operator fun TransactionState.component1(): String =
  name

public operator fun TransactionState.component2(): Boolean =
  final

/**
 * True only when the state's name equals COMPLETED's name, so a state created separately with that
 * same name also counts as completed.
 */
public operator fun TransactionState.component3(): Boolean =
  name == TransactionStates.COMPLETED.name

public operator fun TransactionType.component1(): String =
  name

/**
 * Compares by name in the same way, so any type named like REFUND reads as a refund.
 */
public operator fun TransactionType.component2(): Boolean =
  name == TransactionTypes.REFUND.name

/**
 * Gives null when the receiver is null or no transaction has a tip. Otherwise the minor values are
 * added, and the result takes the currency of the first tip, so tips of 150 and 250 give 400.
 */
public fun Collection<Transaction>?.tips(): Amount? =
  this?.mapNotNull { it.amountTip }?.reduceOrNull { acc, tip -> Amount(acc.value + tip.value, acc.currency) }

/**
 * # Credentials
 */

/**
 * Adding a char array sets the unlock token, so credentials + token is the same as
 * withUnlockToken(token).
 */
public operator fun RenbezaCredentials.plus(other: CharArray?): RenbezaCredentials =
  withUnlockToken(other)

/**
 * # Util
 */

@InternalRenbezaApi
public fun <T> unmodifiableSetOf(vararg values: T): Set<T> =
  Collections.unmodifiableSet(linkedSetOf(*values))
