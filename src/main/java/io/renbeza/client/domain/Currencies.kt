package io.renbeza.client.domain

import android.os.Build
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Utility to obtain currency information.
 */
object Currencies {

    /** Reference date used to check currency availability. */
    @JvmField
    val referenceDate = Date()

    /** Cache for known and tested currency ISO numeric codes. */
    @JvmField
    val currencyCache = ConcurrentHashMap<Int, Currency>()

    /** Get according currency from cache, SDK, or null. */
    @JvmStatic
    fun get(numeric: Int): Currency? {

        // Only hits are cached, so an unknown numeric code scans the available currencies again on
        // every call.
        val currencyCached = currencyCache[numeric]
        if (currencyCached != null) return currencyCached

        // android.icu is used only above API 23; on older devices numeric lookup always yields
        // null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                // The first available currency whose ISO numeric code matches wins; the loop
                // returns from get directly.
                android.icu.util.Currency.getAvailableCurrencies().forEach { currencyIcu ->
                    val code = currencyIcu.currencyCode
                    val curIsoNumHit = currencyIcu.numericCode == numeric
                    // From and to are both referenceDate, so only currencies in use at class load
                    // time match, not withdrawn ones sharing the number.
                    if (
                        curIsoNumHit &&
                        android.icu.util.Currency.isAvailable(code, referenceDate, referenceDate))
                    {
                        // Any failure from here or from ICU falls through to the empty catch,
                        // giving null.
                        val currency = Currency.getInstance(code)
                        currencyCache[numeric] = currency
                        return currency
                    }
                }
            }
            catch (t: Throwable) {}
        }

        // Reached when nothing matched, on API 23 or lower, or after any exception.
        return null
    }


    /** Get according currency from cache, SDK, or throw. */
    @JvmStatic
    fun of(numeric: Int): Currency =
        get(numeric) ?: throw IllegalArgumentException("!$numeric")

    /** Get the default currency, or the currency of [code], or throw. */
    @JvmStatic
    fun defaultCurrency(code: Any): Currency =
        defaultCurrency() ?: of(code)


    /** Get ISO currency, or default. */
    @JvmStatic
    fun get(code: Any?, currency: DefaultCurrency? = null): Currency? {
        // Branch order matters: digit-only text is read as a numeric code before the alpha lookup,
        // e.g. "978" becomes get(978).
        return when {
            code is Currency -> code
            // A value too large for Int throws in toInt and yields null.
            code is CharSequence && code.digitsOnly() -> try {
                get(code.toString().toInt())
            } catch (t: Throwable) { null }
            // Other text must be a three-letter alpha code.
            code is CharSequence -> get(code.toString())
            // Fractional or wide numbers are truncated by toInt before the lookup.
            code is Number -> get(code.toInt())
            code is Locale -> try {
                // Currency.getInstance(Locale) throws for locales without a supported country;
                // that becomes null.
                Currency.getInstance(code)
            } catch (t: Throwable) { null }
            code is Country -> get(code.locale())
            // The ICU type is checked only above API 23, so older devices return null here.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.M -> if (code is android.icu.util.Currency) try {
                get(code.currencyCode)
            } catch (t: Throwable) { null } else null
            else -> null }
            ?: currency?.invoke()
    }

    /** Get ISO currency, or the given currency. */
    @JvmStatic
    fun get(code: Any?, currency: Currency?): Currency? =
        get(code) { currency }

    /** Get ISO currency, or default, or throw. */
    @JvmStatic
    fun of(code: Any?, currency: DefaultCurrency): Currency =
        get(code, currency) ?: throw IllegalArgumentException("!$code")

    /** Get ISO currency, or the given currency. */
    @JvmStatic
    fun of(code: Any?, currency: Currency): Currency =
        of(code) { currency }

    /** Get or null from ISO 4217 alpha code. */
    @JvmStatic
    fun get(alpha: String): Currency? =
        if (alpha.length == 3) {
            try {
                // Locale.US keeps the case mapping independent of the device locale, so "eur"
                // finds EUR.
                Currency.getInstance(alpha.uppercase(Locale.US))
            }
            catch (ex: IllegalArgumentException) {
                // unknown currency code
                null
            }
        } else {
            // Lengths other than three return null without a lookup.
            null
        }


    /** Get ISO currency or throw. */
    @JvmStatic
    fun of(code: Any?): Currency = of(code) { throw IllegalArgumentException("!$code") }

    /**
     * Obtain the currency (potentially null) of the default locale.
     */
    @JvmStatic
    fun defaultCurrency(): Currency? =
        get(Locale.getDefault())


    /**
     * Get or throw from ISO 4217 alpha code.
     */
    @JvmStatic
    fun of(alpha: String): Currency =
        get(alpha) ?: throw IllegalArgumentException("!$alpha")

}
