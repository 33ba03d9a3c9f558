/*
 * Formats dates, times, integers, percentages and money amounts for one set of FormatOptions, and
 * works out the field order and separators of a locale's date and time formats. Instances come
 * from the companion's forLocale/forOptions cache, or from withLayout, which derives a localiser
 * with other options. Formatting calls use the options' formatters, or build and cache an
 * alternative for each requested format. Shared DateFormat and NumberFormat objects are only used
 * inside blocks synchronized on the object itself, because the JDK formatters hold mutable state.
 * Pattern discovery formats one fixed sample calendar, finds each field's digits in the output,
 * and returns a FormatPattern from which SimpleDateFormat patterns can be assembled.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.ReceiptLayout
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Formatter
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.math.pow

/** Locale-aware formatting for dates, numbers, amounts, and field labels used in receipts. */
public open class Localiser(
    public val options: FormatOptions,
) {
    /**
     * Describes the locale's SHORT date style, not options.dateFormatter, and is computed on first
     * read.
     */
    public val datePattern: FormatPattern by lazy(NONE) { datePatternFor(locale, DateFormat.SHORT) }
    /**
     * Describes the locale's MEDIUM time style, not options.timeFormatter.
     */
    public val timePattern: FormatPattern by lazy(NONE) { timePatternFor(locale, DateFormat.MEDIUM) }
    public val numberFormat: NumberFormat by lazy(NONE) { NumberFormat.getNumberInstance(options.locale) }
    /**
     * The percent instance multiplies by 100 when it prints, which is why formatPercent divides
     * its argument by 100 first.
     */
    public val percentFormat: NumberFormat by lazy(NONE) {
        NumberFormat.getPercentInstance(options.locale).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
    }
    /**
     * Filled only by formatTimeUsing and keyed by Pair(isDateFormat, requestedFormat), so the same
     * requested value used for a date and for a time gets two separate entries.
     */
    private val formatCache: ConcurrentHashMap<Any, DateFormat> = ConcurrentHashMap()
    /**
     * Holds the pattern of options.dateFormatter when it is a SimpleDateFormat, and null for any
     * other DateFormat; see patternText.
     */
    public val dateSkeleton: String? by lazy(NONE) { patternText(dateFormat) }
    public val timeSkeleton: String? by lazy(NONE) { patternText(timeFormat) }

    public val dateFormat: DateFormat get() = options.dateFormatter
    public val timeFormat: DateFormat get() = options.timeFormatter
    public val locale: Locale get() = options.locale

    /** Country of the default locale, or the configured country when the default locale has none. */
    public val defaultCountry: String
        get() {
            // A JVM default locale with no country, such as plain "en", falls back to
            // options.defaultCountry.
            val country = Locale.getDefault().country
            return if (!country.isNullOrBlank()) country else options.defaultCountry
        }

    public fun formatDate(time: Long): String = formatDate(time, null)
    public open fun formatDate(time: Long, format: Any?): String = formatTimeUsing(time, format, dateFormat)
    public fun formatTime(time: Long): String = formatTime(time, null)
    public open fun formatTime(time: Long, format: Any? = null): String = formatTimeUsing(time, format, timeFormat)

    /**
     * Formats with defaultFormat unless a format is requested. A requested format is built once,
     * cached, and reused on later calls. If building it throws, the default format is used
     * silently.
     */
    public fun formatTimeUsing(time: Long, format: Any?, defaultFormat: DateFormat): String {
        var formatToUse = defaultFormat
        if (format != null) {
            try {
                // Whether defaultFormat is the options' date formatter decides two things: whether
                // the cache key is marked as a date, and whether dateFormatFor or timeFormatFor
                // builds the format.
                val key = (defaultFormat == options.dateFormatter) to format
                var cached: DateFormat? = formatCache[key]
                if (cached == null) {
                    cached = if (defaultFormat == options.dateFormatter) dateFormatFor(options.locale, format, options.timeZone) else timeFormatFor(options.locale, format, options.timeZone)
                    formatCache[key] = cached
                }
                formatToUse = cached
            } catch (e: Throwable) {
                // Keep the default format when the requested one cannot be built
            }
        }
        // DateFormat.format(Object) treats a Number as epoch milliseconds. The lock serialises use
        // of formats that the cache and the options share between threads.
        return synchronized(formatToUse) { formatToUse.format(time) }
    }

    public open fun formatInteger(number: Long): String {
        // One NumberFormat instance is shared by all callers, so every format call holds its lock.
        synchronized(numberFormat) { return numberFormat.format(number) }
    }

    public open fun formatAmountDefault(amount: Amount2): String? = formatAmount(amount, null)
    /**
     * Returns only the currency label (code or symbol) for the amount's currency, not the number;
     * formatAmountIn formats the value. The display choice is the argument if given, then the
     * amount's own choice, then the options' default through resolveDisplayCurrency.
     */
    public open fun formatAmount(amount: Amount2, displayCurrency: Int?): String? = currencyText(amount.currency, displayCurrency ?: amount.displayCurrency(this))
    /**
     * A null value gives an empty string. For example, 12.5 becomes 0.125 and prints with exactly
     * two decimals, as 12.50%.
     */
    public open fun formatPercent(value: Double?): String = if (value == null) "" else synchronized(percentFormat) { percentFormat.format(value / 100) }
    public open fun formatField(field: String, value: Any?): String? = value?.toString()
    public open fun formatName(field: String, name: Any?): String? = name?.toString()
    /**
     * Each call returns a new java.util.Formatter bound to this locale, so callers share no
     * formatter state.
     */
    public fun newFormatter(): Formatter = Formatter(locale)
    public open fun formatAmountIn(amount: Amount2): String = formatAmountIn(amount, null)
    /**
     * amount.value is passed as a minor-unit count, so an Amount2 value of 12345 in a two-decimal
     * currency prints as 123.45.
     */
    public open fun formatAmountIn(amount: Amount2, displayCurrency: Int?): String = formatCurrencyIn(amount.value, amount.currency, displayCurrency ?: amount.displayCurrency(this))
    public open fun currencySymbol(currency: Currency): String? = currencyText(currency, null)

    /** Display currency 1 shows the currency code, 2 the currency symbol. */
    public open fun currencyText(currency: Currency, displayCurrency: Int?): String? = when (resolveDisplayCurrency(displayCurrency)) {
        1 -> currency.currencyCode
        // The symbol is looked up for a locale that always has a country, because
        // Currency.getSymbol can return a different symbol depending on the country.
        2 -> currency.getSymbol(ensureCountry())
        else -> null
    }

    /**
     * Passing null makes the options' display currency decide between code, symbol or no label.
     */
    public open fun formatCurrencyValue(monetaryValueInMinorUnit: Long, currency: Currency): String = formatCurrencyIn(monetaryValueInMinorUnit, currency, null)

    /**
     * Prints the amount with the locale's currency NumberFormat. That format always shows the
     * locale's own currency symbol, so the symbol is then swapped for the requested currency's
     * code or symbol, or removed.
     */
    public open fun formatCurrencyIn(monetaryValueInMinorUnit: Long, currency: Currency, displayCurrency: Int?): String {
        val locale = ensureCountry()
        // The minor-unit scale comes from the currency, not the locale. For example, a currency
        // with 2 default fraction digits divides 12345 by 10^2 to get 123.45.
        val digits = currency.defaultFractionDigits

        // A new NumberFormat is built on every call, so it needs no lock. Only the maximum number
        // of fraction digits is changed to match the currency.
        val format = NumberFormat.getCurrencyInstance(locale).apply {
            maximumFractionDigits = digits
        }

        val displayCurrency = resolveDisplayCurrency(displayCurrency)
        val currencySymbolText = currencyText(currency, displayCurrency) ?: ""

        // This is the symbol the locale's NumberFormat will print. If the locale's country has no
        // currency, the requested label is used, and the replacement below then does nothing.
        val symbol = Currency.getInstance(locale)?.getSymbol(locale) ?: currencySymbolText

        // Non-breaking spaces that some locales use between the number and the symbol become plain
        // spaces.
        var text = format.format((monetaryValueInMinorUnit.toDouble() / 10.0.pow(digits)))
            .replace('\u00a0', ' ')

        // The symbol is replaced when codes are requested, or when the locale's symbol differs
        // from the requested label. For example, with no label the text is "", which differs from
        // the locale's symbol, so the symbol is removed.
        if (displayCurrency == 1 || symbol != currencySymbolText) {
            // Labels longer than one character, such as a three-letter code, get padded with
            // spaces. Any doubled or edge spaces left by this are trimmed on return.
            val value = if (currencySymbolText.length > 1) " $currencySymbolText " else currencySymbolText
            text = text.replace(symbol, value)
        }

        if (monetaryValueInMinorUnit < 0 && text.startsWith("(")) {
            text = text.replace(Regex(""), "(")
            text = text.replace(Regex(""), ")")
        }

        return text.replace(Regex(""), " ").trim()
    }

    public fun resolveDisplayCurrency(displayCurrency: Int?): Int {
        // Returns the explicit value when given, otherwise the code of the options' display
        // currency.
        return displayCurrency ?: options.displayCurrency.code()
    }

    /** Returns the locale itself when it has a country, else the same language with the default country. */
    public fun ensureCountry(locale: Locale = options.locale): Locale {
        // A locale such as Locale("de") with a blank country becomes Locale("de", defaultCountry).
        // A locale that already has a country is returned unchanged.
        val country = locale.country
        if (!country.isNullOrBlank()) return locale
        return Locale(locale.language, defaultCountry)
    }

    /** Returns a localiser for the layout's locale, formats and display currency, or this one when nothing differs. */
    public fun withLayout(layout: ReceiptLayout?): Localiser {
        // A null layout, or a layout whose locale, formats and display currency all match the
        // current options, returns this same instance.
        if (layout != null) {
            val layoutLocale = layout.locale
            // Layout formats are built for the layout's locale if it has one, otherwise for this
            // locale. The time zone always comes from the current options.
            val layoutDateFormat = layout.dateFormat?.let { dateFormatFor(layoutLocale ?: options.locale, it, options.timeZone) }
            val layoutTimeFormat = layout.timeFormat?.let { timeFormatFor(layoutLocale ?: options.locale, it, options.timeZone) }
            val layoutDisplayCurrency = layout.displayCurrency?.code()
            // The built formats are compared with DateFormat.equals against the options'
            // formatters. A layout pattern that gives the same format as the options therefore
            // counts as no change.
            if ((layoutLocale == null || layoutLocale == options.locale) &&
                (layoutDateFormat == null || layoutDateFormat == options.dateFormatter) &&
                (layoutTimeFormat == null || layoutTimeFormat == options.timeFormatter)
            ) {
                if (layoutDisplayCurrency == null || layoutDisplayCurrency == options.displayCurrency.code()) return this
            }
            // The new instance comes from withOptions, not the companion cache, so each call with
            // a differing layout builds a fresh localiser.
            return withOptions(
                FormatOptions(
                    layoutLocale ?: options.locale,
                    layoutDateFormat ?: options.dateFormatter,
                    layoutTimeFormat ?: options.timeFormatter,
                    options.timeZone,
                    options.defaultCountry,
                    layout.displayCurrency ?: options.displayCurrency,
                )
            )
        }
        return this
    }

    override fun toString(): String = locale.toString()

    /** Equality checks the format options of this formatter. */
    override fun equals(other: Any?): Boolean {
        // The type check comes first, so a null or foreign object returns false before the
        // identity check runs.
        if (other !is Localiser) return false
        if (other === this) return true
        return options == other.options
    }

    /**
     * Overridable so that subclasses can return their own type from withLayout.
     */
    public open fun withOptions(options: FormatOptions): Localiser = Localiser(options)

    /**
     * Hashes only the locale, so localisers with equal options also hash equally.
     */
    override fun hashCode(): Int = locale.hashCode()

    public interface TimeValue {
        public val time: Long
        public fun format(localiser: Localiser): Any?
    }

    /**
     * value is a count in the currency's minor unit. displayCurrency may return null to defer to
     * the localiser's default.
     */
    public interface Amount2 {
        public val value: Long
        public val currency: Currency
        public fun displayCurrency(localiser: Localiser): Int?
    }

    public companion object {
        /**
         * One calendar shared by all pattern discovery. Only the fields below are fixed; any field
         * not set keeps the value of the moment of creation.
         */
        private val calendar: Lazy<GregorianCalendar> = lazy(NONE) {
            // Sample instant whose distinct digits reveal where each field lands in formatted output
            GregorianCalendar().also { c ->
                c.set(Calendar.DAY_OF_MONTH, 15)
                c.set(Calendar.MONTH, Calendar.NOVEMBER)
                c.set(Calendar.YEAR, 3344)
                c.set(Calendar.HOUR_OF_DAY, 22)
                c.set(Calendar.MINUTE, 55)
                c.set(Calendar.SECOND, 0)
            }
        }

        /**
         * Keyed by FormatOptions and filled by forOptionsWith; clear empties it.
         */
        private val instances: ConcurrentHashMap<FormatOptions, Localiser> = ConcurrentHashMap()

        @JvmStatic
        public fun forLocale(locale: Locale): Localiser = forOptions(FormatOptions(locale))

        @JvmStatic
        public fun forOptions(options: FormatOptions): Localiser = forOptionsWith(options) { _, existing -> existing ?: Localiser(options) }

        @JvmStatic
        public fun forOptionsWith(
            options: FormatOptions,
            factory: OptionsFormatter,
        ): Localiser {
            // The factory gets the cached localiser for these options, or null, and whatever it
            // returns replaces the cached entry.
            val localiser = factory.format(options, instances[options])
            instances[options] = localiser
            return localiser
        }

        /**
         * Empties the cache, so the next forOptions call builds a new localiser.
         */
        @JvmStatic
        public fun clear(): Unit = instances.clear()

        @JvmStatic
        @JvmOverloads
        public fun datePatternFor(locale: Locale, dateFormatOrPattern: Any = DateFormat.SHORT, timeZone: TimeZone? = null, includeNonPresent: Boolean = true): FormatPattern {
            return patternFor(true, locale, dateFormatOrPattern, timeZone, includeNonPresent)
        }

        @JvmStatic
        @JvmOverloads
        public fun timePatternFor(locale: Locale, timeFormatOrPattern: Any = DateFormat.MEDIUM, timeZone: TimeZone? = null, includeNonPresent: Boolean = true): FormatPattern {
            return patternFor(false, locale, timeFormatOrPattern, timeZone, includeNonPresent)
        }

        /** Formats the sample calendar and locates each field in the output to derive its order and separators. */
        public fun patternFor(date: Boolean, locale: Locale, formatOrPattern: Any, timeZone: TimeZone?, includeNonPresent: Boolean): FormatPattern {
            // dateFormatFor and timeFormatFor build a new format on each call, so setting its time
            // zone below affects no shared object.
            val format = if (date) {
                dateFormatFor(locale, formatOrPattern, timeZone)
            } else {
                timeFormatFor(locale, formatOrPattern, timeZone)
            }

            // The sample is printed in its own zone, so its fields read as set whatever zone the
            // format was given.
            val sample = synchronized(format) {
                format.timeZone = calendarNow().timeZone
                format.format(calendarNow().timeInMillis)
            }

            // A month name is only looked for when the format is an Int style. For string patterns
            // a spelled-out month is not found and is treated as absent.
            val style = styleOf(formatOrPattern)
            val monthName = if (style != null) {
                try {
                    calendarNow().getDisplayName(Calendar.MONTH, style, locale)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            // The four-digit year marks 'Y'. If it is missing, the last two digits mark a
            // two-digit year 'y'. If neither appears, the year keeps position -1 and adds nothing
            // to the descriptor.
            var yearIndex = sample.indexOf("3344")
            var yearChar = 'Y'
            if (yearIndex == -1) {
                yearIndex = sample.indexOf("44")
                if (yearIndex != -1) yearChar = 'y'
            }
            val year = Calendar.YEAR to yearIndex

            // The sample month is November, which prints as "11" in numeric form. If "11" is not
            // found, a match of the month name gives 'm'; if neither matches, the month gets
            // sentinel -2.
            var monthIndex = sample.indexOf("11")
            var monthChar = 'M'
            if (monthIndex == -1) {
                val nameIndex = if (monthName != null) sample.indexOf(monthName) else -1
                if (nameIndex != -1) {
                    monthIndex = nameIndex
                    monthChar = 'm'
                } else {
                    monthIndex = -2
                }
            }
            val month = Calendar.MONTH to monthIndex

            val dayIndex = sample.indexOf("15")
            val day = Calendar.DAY_OF_MONTH to (if (dayIndex == -1) -3 else dayIndex)

            // The sample hour 22 prints as "22" on a 24-hour clock ('H') and as "10" on a 12-hour
            // clock ('h').
            var hourIndex = sample.indexOf("22")
            var hourChar = 'H'
            if (hourIndex == -1) {
                hourIndex = sample.indexOf("10")
                if (hourIndex == -1) hourIndex = -4 else hourChar = 'h'
            }
            val hour = Calendar.HOUR_OF_DAY to hourIndex

            val minuteIndex = sample.indexOf("55")
            val minute = Calendar.MINUTE to (if (minuteIndex == -1) -5 else minuteIndex)

            val secondIndex = sample.indexOf("00")
            val second = Calendar.SECOND to (if (secondIndex == -1) -6 else secondIndex)

            // Missing fields get distinct negatives, -6 for second up to -1 for year, so they sort
            // before every found field in a fixed order. associateBy keeps that sorted order,
            // which is the order iteration over components and FormatPattern later follows.
            val components = listOf(day, month, year, hour, minute, second)
                .filter { includeNonPresent || it.second >= 0 }
                .sortedBy { it.second }
                .associateBy { it.first }

            // Only found year, month and hour fields add letters, in position order. For example,
            // "Nov 15, 3344" gives the month at 0, the day at 4 and the year at 8, so the
            // descriptor is "mY".
            var descriptor = ""
            for ((field, position) in components.values) {
                if (position >= 0) {
                    val char: Any = when (field) {
                        Calendar.YEAR -> yearChar
                        Calendar.MONTH -> monthChar
                        Calendar.DAY_OF_MONTH -> ""
                        Calendar.HOUR_OF_DAY -> hourChar
                        Calendar.MINUTE -> ""
                        Calendar.SECOND -> ""
                        else -> ""
                    }
                    descriptor += char
                }
            }

            val dayPosition = components[Calendar.DAY_OF_MONTH]?.second?.takeIf { it >= 0 }
            val monthPosition = components[Calendar.MONTH]?.second?.takeIf { it >= 0 }
            val hourPosition = components[Calendar.HOUR_OF_DAY]?.second?.takeIf { it >= 0 }
            val minutePosition = components[Calendar.MINUTE]?.second?.takeIf { it >= 0 }

            // The separator is the text between the two fields. Numeric fields are two characters
            // wide, and a month name uses its own length. For example, "Nov 15, 3344" gives the
            // text from index 3 up to index 4, which is " ".
            val betweenSeparatorDate = if (dayPosition != null && monthPosition != null) {
                if (dayPosition < monthPosition) {
                    sample.substring(dayPosition + 2, monthPosition)
                } else if (monthChar == 'm' && monthName != null) {
                    sample.substring(monthPosition + monthName.length, dayPosition)
                } else {
                    sample.substring(monthPosition + 2, dayPosition)
                }
            } else {
                null
            }

            // For example, "22:55:00" has the hour at 0 and the minute at 3, so the separator is
            // the text from index 2 to 3, which is ":".
            val betweenSeparatorTime = if (hourPosition != null && minutePosition != null) {
                if (hourPosition < minutePosition) {
                    sample.substring(hourPosition + 2, minutePosition)
                } else {
                    sample.substring(minutePosition + 2, hourPosition)
                }
            } else {
                null
            }

            return FormatPattern(formatOrPattern, components, descriptor, betweenSeparatorDate, betweenSeparatorTime)
        }

        public fun calendarNow(): GregorianCalendar = calendar.value

        @JvmStatic
        @JvmOverloads
        public fun dateFormatFor(locale: Locale, dateFormatOrPattern: Any?, timeZone: TimeZone? = null): DateFormat {
            // Turns a style, pattern or format into a DateFormat. Strings first go through the
            // "custom" syntax in namedPattern, then parseStyle, and are finally used as a raw
            // pattern.
            fun dateFormat(pattern: String?) = SimpleDateFormat(pattern, locale)
            // Anything that throws inside runCatching becomes null. That includes an invalid style
            // number, a non-SimpleDateFormat (whose pattern text is null), or a bad raw pattern.
            var format: DateFormat? = dateFormatOrPattern?.runCatching {
                when (this) {
                    is Int -> DateFormat.getDateInstance(this, locale)
                    is DateFormat -> dateFormat(patternText(this))
                    is String -> try {
                        namedPattern(locale, this, timeZone)?.let { dateFormat(it) } ?: DateFormat.getDateInstance(parseStyle(this), locale)
                    } catch (e: Exception) {
                        dateFormat(this)
                    }
                    else -> dateFormat(this.toString())
                }
            }?.getOrNull()

            // Every failure or null input ends up as the locale's MEDIUM date format, and the time
            // zone is applied only when one is given.
            format = format ?: DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
            if (timeZone != null) format.timeZone = timeZone
            return format
        }

        /**
         * Maps DateFormat styles to Calendar display-name styles: SHORT and MEDIUM give
         * abbreviated month names, while LONG and FULL give full ones. A non-Int value returns
         * null.
         */
        public fun styleOf(dateFormat: Any?): Int? = when {
            dateFormat is Int && dateFormat == DateFormat.SHORT -> Calendar.SHORT
            dateFormat is Int && dateFormat == DateFormat.MEDIUM -> Calendar.SHORT
            dateFormat is Int && dateFormat == DateFormat.LONG -> Calendar.LONG
            dateFormat is Int && dateFormat == DateFormat.FULL -> Calendar.LONG
            else -> null
        }

        /**
         * Mirrors dateFormatFor for times. The "custom" strings go through defaultPattern, and the
         * fallback is the locale's SHORT time format, not MEDIUM.
         */
        @JvmStatic
        @JvmOverloads
        public fun timeFormatFor(locale: Locale, timeFormatOrPattern: Any?, timeZone: TimeZone? = null): DateFormat {
            fun dateFormat(pattern: String?) = SimpleDateFormat(pattern, locale)
            var format: DateFormat? = timeFormatOrPattern?.runCatching {
                when (this) {
                    is Int -> DateFormat.getTimeInstance(this, locale)
                    is DateFormat -> dateFormat(patternText(this))
                    is String -> try {
                        defaultPattern(locale, this, timeZone)?.let { dateFormat(it) } ?: DateFormat.getTimeInstance(parseStyle(this), locale)
                    } catch (e: Exception) {
                        dateFormat(this)
                    }
                    else -> dateFormat(this.toString())
                }
            }?.getOrNull()

            format = format ?: DateFormat.getTimeInstance(DateFormat.SHORT, locale)
            if (timeZone != null) format.timeZone = timeZone
            return format
        }

        /**
         * Returns a SimpleDateFormat's pattern, a String as it is, or an Int style as decimal
         * text, and null for anything else.
         */
        public fun patternText(format: Any?): String? = (format as? SimpleDateFormat)?.toPattern() ?: (format as? String) ?: (format as? Int)?.toString()

        public fun defaultPattern(locale: Locale, value: String, timeZone: TimeZone? = null): String? = when {
            // Only values starting with "custom" are handled; anything else returns null. The
            // style name is read from index 7 up to the first ':' or the end. For example,
            // "custom.long" gives "long", and a value too short for a style uses MEDIUM.
            value.startsWith("custom") -> value.indexOf(':').let { pos ->
                val (end, attr) = if (pos == -1) {
                    value.length to emptyMap<String, String>()
                } else {
                    pos to value.substring(pos + 1).split(*charArrayOf()).map { it.split(*charArrayOf(), limit = 2) }.associate { it[0] to it[1] }
                }
                timePatternFor(locale, if (end >= 7) parseStyle(value.substring(7, end)) else DateFormat.MEDIUM, timeZone).toTimePattern(attr[""], attr[""])
            }

            else -> null
        }

        public fun namedPattern(locale: Locale, value: String, timeZone: TimeZone? = null): String? = when {
            // Works like defaultPattern but for dates. It derives through datePatternFor and
            // toDatePattern, and a value too short to contain a style uses SHORT.
            value.startsWith("custom") -> value.indexOf(':').let { pos ->
                val (end, attr) = if (pos == -1) {
                    value.length to emptyMap<String, String>()
                } else {
                    pos to value.substring(pos + 1).split(*charArrayOf()).map { it.split(*charArrayOf(), limit = 2) }.associate { it[0] to it[1] }
                }
                datePatternFor(locale, if (end < 7) DateFormat.SHORT else parseStyle(value.substring(7, end)), timeZone).toDatePattern(attr[""], attr[""], attr[""])
            }

            else -> null
        }

        /**
         * Matching ignores case, and "default" means MEDIUM. Any other text must be a decimal
         * style number, such as "3", or a NumberFormatException is thrown, which the callers
         * catch.
         */
        public fun parseStyle(value: String): Int = when (value.lowercase(Locale.US)) {
            "full" -> DateFormat.FULL
            "long" -> DateFormat.LONG
            "medium" -> DateFormat.MEDIUM
            "short" -> DateFormat.SHORT
            "default" -> DateFormat.MEDIUM
            else -> value.toInt(10)
        }
    }

    /** Order and position of date and time fields in a format, keyed by calendar field. */
    public class FormatPattern(
        public val format: Any,
        public val components: Map<Int, Pair<Int, Int>>,
        public val descriptor: String,
        public val dateSeparator: String?,
        public val timeSeparator: String?,
    ) : Iterable<Pair<Int, Int>> {

        @JvmOverloads
        public fun toTimePattern(descriptor: String? = null, separator: String? = null): String {
            val descriptor = descriptor ?: ""
            // The separator comes from the argument first, then the one found in the sample, then
            // ":".
            val separator = separator ?: timeSeparator ?: ":"

            var pattern = ""
            for ((field, position) in this) {
                if (position >= 0) {
                    val char = when (field) {
                        Calendar.HOUR_OF_DAY -> if (!descriptor.contains("") && !descriptor.contains("")) {
                            if (descriptor.contains("") || !descriptor.contains("") && this.descriptor.contains("")) "HH" else "hh"
                        } else {
                            ""
                        }
                        Calendar.MINUTE -> if (!descriptor.contains("") && !descriptor.contains("")) "mm" else ""
                        Calendar.SECOND -> if (!descriptor.contains("") && !descriptor.contains("")) "ss" else ""
                        else -> ""
                    }

                    // A separator goes only between two non-empty parts, so skipped fields leave
                    // no doubled or leading separators.
                    if (char.isNotEmpty() && pattern.isNotEmpty()) pattern += separator
                    pattern += char
                }
            }

            return if (pattern.contains("hh")) pattern + "" else pattern
        }

        @JvmOverloads
        public fun toDatePattern(descriptor: String? = null, separator: String? = null, yearSeparator: String? = null): String {
            val descriptor = descriptor ?: ""
            var currentSeparator = separator ?: dateSeparator ?: "."

            var pattern = ""

            for ((field, position) in this) {
                if (position >= 0) {
                    val char = when (field) {
                        Calendar.DAY_OF_MONTH -> if (!descriptor.contains("") && !descriptor.contains("")) "dd" else ""
                        Calendar.MONTH -> if (!descriptor.contains("") && !descriptor.contains("")) {
                            if (descriptor.contains("") || (!descriptor.contains("") && this.descriptor.contains(""))) {
                                "MM"
                            } else {
                                "MMM"
                            }
                        } else {
                            ""
                        }

                        Calendar.YEAR -> {
                            // yearSeparator applies only to the single join next to the year. If
                            // the year follows another field, it goes before the year and is reset
                            // at once. If the year comes first, it stays pending and joins the
                            // year to the next field.
                            if (yearSeparator != null) currentSeparator = yearSeparator

                            if (!descriptor.contains("") && !descriptor.contains("")) {
                                if (descriptor.contains("") || (!descriptor.contains("") && this.descriptor.contains(""))) {
                                    "yyyy"
                                } else {
                                    "yy"
                                }
                            } else {
                                ""
                            }
                        }

                        else -> ""
                    }

                    if (char.isNotEmpty() && pattern.isNotEmpty()) {
                        pattern += currentSeparator
                        // After each join the separator goes back to the normal one, so only the
                        // year's join can use yearSeparator.
                        currentSeparator = separator ?: dateSeparator ?: "."
                    }

                    pattern += char
                }
            }

            return pattern
        }

        @JvmOverloads
        public fun toFullPattern(descriptor: String? = null, dateSeparator: String? = null, yearSeparator: String? = null, timeSeparator: String? = null, dateTimeSeparator: String = ", "): String {
            val datePattern = toDatePattern(descriptor, dateSeparator, yearSeparator)
            val timePattern = toTimePattern(descriptor, timeSeparator)

            return if (datePattern.isNotEmpty()) {
                // components is in position order, so the first non-negative entry is the field
                // printed first in the sample.
                val firstComponent = components.values.firstOrNull { it.second >= 0 }?.first
                when {
                    timePattern.isEmpty() -> datePattern
                    firstComponent == Calendar.DAY_OF_MONTH -> datePattern + dateTimeSeparator + timePattern
                    firstComponent == Calendar.MONTH -> datePattern + dateTimeSeparator + timePattern
                    firstComponent == Calendar.YEAR -> datePattern + dateTimeSeparator + timePattern
                    else -> timePattern + dateTimeSeparator + datePattern
                }
            } else {
                timePattern.ifEmpty { "" }
            }
        }

        @JvmOverloads
        public fun componentForChar(char: Char, includeNonPresent: Boolean = true): Pair<Int, Int>? {
            val field = when (char) {
                'y', 'Y' -> Calendar.YEAR
                'M', 'm' -> Calendar.MONTH
                'D', 'd' -> Calendar.DAY_OF_MONTH
                'H', 'h' -> Calendar.HOUR_OF_DAY
                'N', 'n' -> Calendar.MINUTE
                'S', 's' -> Calendar.SECOND
                else -> null
            }

            return field?.let { componentForField(it, includeNonPresent) }
        }

        /**
         * Iterates the values in the order they were inserted into components, which for
         * patternFor results is sample position order.
         */
        public override fun iterator(): Iterator<Pair<Int, Int>> = components.values.iterator()

        public override fun toString(): String = "$format=$descriptor"

        @JvmOverloads
        public fun componentForField(field: Int, includeNonPresent: Boolean = true): Pair<Int, Int>? {
            val pos = components[field]
            if (pos != null && (includeNonPresent || pos.second >= 0)) return pos
            return null
        }

        /**
         * Any argument left out keeps this instance's value; the components map is shared with the
         * copy, not copied.
         */
        public fun copy(
            format: Any = this.format,
            components: Map<Int, Pair<Int, Int>> = this.components,
            descriptor: String = this.descriptor,
            dateSeparator: String? = this.dateSeparator,
            timeSeparator: String? = this.timeSeparator,
        ): FormatPattern = FormatPattern(format, components, descriptor, dateSeparator, timeSeparator)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FormatPattern) return false

            if (format != other.format) return false
            if (components != other.components) return false
            if (descriptor != other.descriptor) return false
            if (dateSeparator != other.dateSeparator) return false
            if (timeSeparator != other.timeSeparator) return false

            return true
        }

        override fun hashCode(): Int {
            var result = format.hashCode()
            result = 31 * result + components.hashCode()
            result = 31 * result + descriptor.hashCode()
            result = 31 * result + (dateSeparator?.hashCode() ?: 0)
            result = 31 * result + (timeSeparator?.hashCode() ?: 0)
            return result
        }

        /**
         * component1 to component5 allow destructuring, as in val (format, components) = pattern.
         */
        public operator fun component1(): Any {
            return format
        }

        public operator fun component2(): Map<Int, Pair<Int, Int>> {
            return components
        }

        public operator fun component3(): String {
            return descriptor
        }

        public operator fun component4(): String? {
            return dateSeparator
        }

        public operator fun component5(): String? {
            return timeSeparator
        }
    }
}
