/*
 * Bundles the locale, date and time formatters, optional time zone, default country and display
 * currency used for formatting. The secondary constructors accept style ints, values of any type,
 * pattern strings or ready formatters. They turn a nullable currency number into a currency code
 * that falls back to 1, and all of them end in the primary constructor. On construction, a
 * non-null zone is pushed into both formatters. Equality compares every field, with the currency
 * compared by its code.
 */
package io.renbeza.client.meta.format

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class FormatOptions(
    val locale: Locale,
    val dateFormatter: DateFormat,
    val timeFormatter: DateFormat,
    val timeZone: TimeZone? = null,
    val defaultCountry: String = "dk",
    val displayCurrency: CurrencyCode = CurrencyCode { 1 },
) {

    // Int style constants such as DateFormat.MEDIUM are resolved into formatters through
    // Localiser; the currency has no default here, so this form needs a CurrencyCode.
    @JvmOverloads
    constructor(
        locale: Locale,
        dateFormat: Int = DateFormat.MEDIUM,
        timeFormat: Int = DateFormat.SHORT,
        timeZone: TimeZone? = null,
        defaultCountry: String = "dk",
        displayCurrency: CurrencyCode
    ) : this(
        locale,
        Localiser.dateFormatFor(locale, dateFormat),
        Localiser.timeFormatFor(locale, timeFormat),
        timeZone,
        defaultCountry,
        displayCurrency
    )


    // Takes a plain nullable currency number and wraps it into a CurrencyCode whose code() yields
    // that number, or 1 when it is null (null gives 1, 7 gives 7), then passes everything to the
    // constructor above.
    @JvmOverloads
    constructor(
        locale: Locale,
        dateFormat: Int = DateFormat.MEDIUM,
        timeFormat: Int = DateFormat.SHORT,
        timeZone: TimeZone? = null,
        defaultCountry: String = "dk",
        displayCurrency: Int? = null
    ) : this(
        locale,
        dateFormat,
        timeFormat,
        timeZone,
        defaultCountry,
        CurrencyCode { displayCurrency ?: 1 }
    )


    // Takes date and time specifications of any type and lets Localiser choose the formatters for
    // them; the currency is wrapped as in the Int form.
    @JvmOverloads
    constructor(
        locale: Locale, date: Any?, time: Any?,
        timeZone: TimeZone? = null,
        defaultCountry: String = "dk",
        displayCurrency: Int? = null
    ) : this(
        locale,
        Localiser.dateFormatFor(locale, date),
        Localiser.timeFormatFor(locale, time),
        timeZone,
        defaultCountry,
        CurrencyCode { displayCurrency ?: 1 }
    )


    // Pattern strings are handed to Localiser as given, including a null time pattern, and the
    // currency must already be a CurrencyCode.
    @JvmOverloads
    constructor(
        locale: Locale,
        datePattern: String?,
        timePattern: String? = null,
        timeZone: TimeZone? = null,
        defaultCountry: String = "dk",
        displayCurrency: CurrencyCode,
    ) : this(
        locale,
        Localiser.dateFormatFor(locale, datePattern),
        Localiser.timeFormatFor(locale, timePattern),
        timeZone,
        defaultCountry,
        displayCurrency
    )


    // Pattern form with a nullable currency number, wrapped with the fallback of 1 before it goes
    // to the CurrencyCode pattern constructor.
    @JvmOverloads
    constructor(
        locale: Locale,
        datePattern: String?,
        timePattern: String? = null,
        timeZone: TimeZone? = null,
        defaultCountry: String = "dk",
        displayCurrency: Int? = null,
    ) : this(
        locale,
        datePattern,
        timePattern,
        timeZone,
        defaultCountry,
        CurrencyCode { displayCurrency ?: 1 }
    )


    // Ready SimpleDateFormat instances are stored as given, not copied, so the init block below
    // sets the zone on the caller's own objects.
    @JvmOverloads
    constructor(
        locale: Locale,
        dateFormatter: SimpleDateFormat,
        timeFormatter: SimpleDateFormat,
        timeZone: TimeZone? = null,
        defaultCountry: String = "dk",
        displayCurrency: Int? = null,
    ) : this(
        locale,
        dateFormatter,
        timeFormatter,
        timeZone,
        defaultCountry,
        CurrencyCode { displayCurrency ?: 1 }
    )


    // Runs after every constructor, since all of them delegate to the primary one; when timeZone
    // is null the formatters keep whatever zone they already had.
    init {
        timeZone?.let {
            dateFormatter.timeZone = it
            timeFormatter.timeZone = it
        }
    }


    // Resolved on each read by calling code(), so it reflects whatever the currency code returns
    // at that moment.
    val currencyCode: Int get() = displayCurrency.code()


    // The display currency is compared by its resolved code, not by instance.
    override fun equals(other: Any?): Boolean {
        if (other is FormatOptions) {
            // The same instance counts as equal without checking any fields.
            if (other !== this) {
                // Formatters are compared with their own equals, so two distinct DateFormat
                // objects with equal settings can still match.
                if (locale != other.locale || dateFormatter != other.dateFormatter ||
                    timeFormatter != other.timeFormatter || timeZone != other.timeZone ||
                    defaultCountry != other.defaultCountry ||
                    displayCurrency.code() != other.displayCurrency.code()
                ) {
                    return false
                }
            }
            return true
        }
        return false
    }

    // Uses only the locale, which equals also compares, so equal options always share a hash;
    // options that differ only in other fields collide.
    override fun hashCode(): Int {
        return locale.hashCode()
    }

    // Prints only the locale, so options that differ in formatters, zone, country or currency
    // print alike.
    override fun toString(): String {
        return locale.toString()
    }

}
