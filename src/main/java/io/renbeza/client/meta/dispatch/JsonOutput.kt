/*
 * Renders values as JSON text and accumulates named fields into one shared StringBuilder.
 * writeField passes each field to appendField, which asks formatValue for a complete
 * `prefix"name":value` fragment and appends it only after the fragment is built, so a failed
 * render leaves the buffer unchanged. The fragment opens with "{" when getState() returns 0 and
 * with "," otherwise, and build2 adds the closing brace. formatValue picks a layout by the value's
 * runtime type and calls itself with an empty prefix for nested values; lists go through
 * formatList. A ConcurrentModificationException while rendering gets one retry.
 */
package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.os.Build
import android.os.PersistableBundle
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyPolicy
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.RefundPolicy
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tip
import io.renbeza.client.meta.format.FieldMap.LocalisedValue
import io.renbeza.client.meta.logging2.escape
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.terminal.DefaultAcquirer
import io.renbeza.client.meta.terminal.LoyaltyTokenImpl
import io.renbeza.client.meta.terminal.ReceiptTokenImpl
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.ServerTime
import java.util.ConcurrentModificationException
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import io.renbeza.client.available
import io.renbeza.client.ifAvailable
import io.renbeza.client.notAvailable

/**
 * The first type passed to StatsBuilder is always OutputTypes.JSON, while outputType can differ
 * and is what Output values and newBuilder receive.
 */
internal class JsonOutput(
    outputType: OutputType<String> = OutputTypes.JSON,
    json: StringBuilder? = null
) : StatsBuilder<String>(OutputTypes.JSON, outputType) {

    /**
     * A builder passed in is used as is, not copied, so any text it already holds becomes the
     * start of this output and later appends also show in the caller's builder.
     */
    @JvmField
    val json: StringBuilder = json ?: StringBuilder()

    /**
     * Keeps the output type but starts a new empty buffer, so fields from this instance never
     * carry over.
     */
    override fun newBuilder(): JsonOutput =
        JsonOutput(outputType)

    /**
     * The first field opens the object with "{". Only CharSequence values are quoted by default.
     * The first attempt always passes retry as false.
     */
    override fun writeField(
        name: String,
        value: Any?,
        ifNull: Boolean,
        alternate: Boolean
    ): Boolean =
        appendField(name, value, if (getState() == 0) "{" else ",", value is CharSequence, ifNull, alternate, false)

    fun appendField(
        name: String?,
        value: Any?,
        prefix: String,
        quote: Boolean,
        ifNull: Boolean,
        alternate: Boolean,
        retry: Boolean
    ): Boolean {

        // The length before the append lets the method report whether text was added. For example,
        // a null value with ifNull false formats to "", the length stays the same, and the method
        // returns false.
        val length = json.length
        try {
            // formatValue builds the whole fragment before append runs, so an exception thrown
            // during rendering leaves no partial text in json.
            json.append(formatValue(name, value, alternate, null, prefix, quote, ifNull))
        } catch (cme: ConcurrentModificationException) {
            // the value changed while being rendered: try once more
            if (retry) throw cme
            // The retry passes retry as true, so a second exception is rethrown. Its result is
            // ignored because the length check below still sees what it appended.
            appendField(name, value, prefix, quote, ifNull, alternate, true)
        }
        return json.length != length

    }

    override fun build2(): String {
        // With no fields written, the buffer is opened here so the result is "{}" rather than a
        // bare "}".
        if (json.isEmpty()) json.append('{')
        return json.append('}').toString()
    }

    override fun toString(): String =
        "$outputType=$json"

    // Renders the items as a JSON array, or null when there are none and ifNull is not set.
    fun formatList(value: Iterable<*>, ifNull: Boolean, alternate: Boolean): CharSequence? {
        // The list starts with "[", so a length of 1 or less below means no item was rendered.
        val list = StringBuilder("[")
        // Items have no name and each one uses ifNull true, so a null item becomes the literal
        // null. For example, listOf(1, null) renders as [1,null].
        value.forEachIndexed { index, item ->
            list.append(formatValue(null, item, alternate, index, if (index == 0) "" else ","))
        }
        if (list.length <= 1 && !ifNull) return null
        return list.append(']')
    }

    /**
     * Returns prefix, then "name": when a name is given, then the rendered value. It returns ""
     * for a skipped value, so neither the prefix nor the name appears. For example,
     * formatValue("a", 5, prefix = "{") gives {"a":5.
     */
    fun formatValue(
        name: String?,
        value: Any?,
        alternate: Boolean = false,
        index: Int? = null,
        prefix: String = ",",
        quote: Boolean = value is CharSequence,
        ifNull: Boolean = true
    ): String {

        // Order matters: String is matched before the general CharSequence branch, specific domain
        // types before Named, Enum and Class, and Collection before the array and Map branches.
        val text: Any? = when (value) {

            // With ifNull false the early return drops the whole field, prefix included.
            null ->
                if (ifNull) "null" else return ""

            is String ->
                when {
                    // Such strings are wrapped in quotes directly instead of going through escape,
                    // and they are dropped entirely when ifNull is false.
                    value.notAvailable() -> if (ifNull) "\"$value\"" else return ""
                    else -> escape(value)
                }

            is StatWriter ->
                builder(value, alternate, index).build()

            is StatsBuilder<*> ->
                formatValue(null, value.build(), alternate, index, "")

            is Output ->
                value.toOutput(outputType, alternate, index)

            is Country -> {
                // The closing brace is left off here because both branches below add it, with or
                // without a display entry.
                var json = "{\"alpha2\":\"${value.alpha2}\",\"alpha3\":\"${value.alpha3}\",\"numeric\":${value.numeric},\"language\":${formatValue(null, value.language, prefix = "")}"
                formatCountry(value)
                    ?.let { json + ",\"display\":${escape(it)}}" }
                    ?: run { json += "}"; json }
            }

            is Currency -> {
                var json = "{\"code\":\"${value.currencyCode}\""
                // Currency.getNumericCode exists only from Android API 24, so older devices write
                // the code alone.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    json += ",\"numeric\":${value.numericCode}"
                formatCurrency(value)
                    ?.let { json + ",\"display\":${escape(it)}}" }
                    ?: run { json += "}"; json }
            }

            is Date -> {
                // Writes the epoch milliseconds as a number, the ServerTime.formatter text in
                // quotes, and the escaped Date.toString text.
                var json = "{\"time\":${value.time},\"timeUtc\":\"${ServerTime.formatter.format(value)}\",\"timeLocal\":${escape(value.toString())}"
                formatDate(value)
                    ?.let { json + ",\"display\":${escape(it)}}" }
                    ?: run { json += "}"; json }
            }

            is TimeZone -> {
                var json = "{\"id\":\"${value.id}\""
                // TimeZone.observesDaylightTime exists only from Android API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) json += ",\"observesDaylightTime\":${value.observesDaylightTime()}"
                formatTimeZone(value)
                    ?.let { json + ",\"display\":${escape(it)}}" }
                    ?: run { json += "}"; json }
            }

            is Amount -> {
                // The amount is written as its minor-unit number. Unlike the other display
                // entries, the formatted display is quoted here without escaping.
                var json = "{\"value\":${value.minor},\"currency\":${formatValue(null, value.currency, prefix = "")}"
                formatAmount(value)
                    ?.let { json + ",\"display\":\"$it\"}" }
                    ?: run { json += "}"; json }
            }

            is Tip -> {
                // The amount is nested through the Amount branch, and employeeReference appears
                // only when it is not null.
                val tip = "{\"amount\":${formatValue(null, value.amount, prefix = "")}"
                when (val employeeReference = value.employeeReference) {
                    null -> "$tip}"
                    else -> "$tip,\"employeeReference\":${escape(employeeReference)}}"
                }
            }

            is DefaultAcquirer -> {
                // ifAvailable with IdPrefix yields an id entry that ends in a comma, or "" when
                // the id is not available, so "processor" can always follow.
                var tip = "{${value.id.ifAvailable(IdPrefix) ?: ""}\"processor\":\"${value.processor}\""
                // The name is left out when it only repeats the processor's name.
                if (value.name.available() && value.name != value.processor.name) tip += ",\"name\":\"${value.name}\""
                if (value.acquirerTerminalId.available()) tip += ",\"acquirerTerminalId\":\"${value.acquirerTerminalId}\""
                if (value.acquirerStoreId.available()) tip += ",\"acquirerStoreId\":\"${value.acquirerStoreId}\""
                "$tip}"
            }

            is LoyaltyPolicy -> {
                // A null supported value becomes the JSON literal null through the string
                // template. The processor is written only in alternate mode.
                var tip = "{\"derived\":${value.derived},\"supported\":${value.supported?.let { "\"$it\"" }}"
                when {
                    !alternate || value.processor == null -> "$tip}"
                    else -> "$tip,\"processor\":\"${value.processor}\"}"
                }
            }

            is RefundPolicy -> {
                // Same layout as LoyaltyPolicy, with linked in place of supported.
                var tip = "{\"derived\":${value.derived},\"linked\":${value.linked?.let { "\"$it\"" }}"
                when {
                    !alternate || value.processor == null -> "$tip}"
                    else -> "$tip,\"processor\":\"${value.processor}\"}"
                }
            }

            is CancellationPolicy -> {
                var tip = "{\"derived\":${value.derived},\"latest\":${value.latest?.let { "\"$it\"" }}"
                // The deadline is nested through the Deadline branch, for example
                // {"hour":18,"minute":30}. Interval is written raw.
                value.deadline?.also { tip += ",\"deadline\":${formatValue(null, it, prefix = "")}" }
                value.interval?.also { tip += ",\"interval\":$it" }
                when {
                    !alternate || value.processor == null -> "$tip}"
                    else -> "$tip,\"processor\":\"${value.processor}\"}"
                }
            }

            is CancellationPolicy.Deadline -> {
                "{\"hour\":${value.hour},\"minute\":${value.minute}}"
            }

            is BatchType -> {
                "\"$value\""
            }

            is ChunkList.Chunk -> {
                "{\"chunk\":${value.chunk},\"start\":${value.start},\"end\":${value.end},\"last\":${value.last},\"capped\":${value.capped}}"
            }

            is CallbackRecord.ThreadSnapshot -> {
                // The two flags are written only when true, so a missing flag means false.
                var tip = "{\"id\":${value.id},\"name\":${formatValue(null, value.name, prefix = "")}"
                if (value.unexpected) tip += ",\"unexpected\":true"
                if (value.main) tip += ",\"main\":true"
                "$tip}"
            }

            is Scheme -> {
                var tip = "{\"id\":${value.id}"
                // The name is omitted when notAvailable() holds, so the object can hold just the
                // id.
                if (!value.name.notAvailable()) tip += ",\"name\":\"${value.name}\""
                "$tip}"
            }

            is ServerTime -> {
                "{\"server\":${formatValue(null, Date(value.serverTime), prefix = "")},\"device\":${formatValue(null, Date(value.deviceTime), prefix = "")},\"estimated\":${formatValue(null, Date(value.toServerTime()), prefix = "")},\"timeZone\":${formatValue(null, value.timeZone, prefix = "")},\"skew\":${value.skewIn()}}"
            }

            is RenbezaTargetApp -> {
                var tip = "{\"packageName\":\"${value.packageName}\",\"target\":\"${value.target}\",\"app\":\"${value.app}\""
                // Name and variant are added together, and only when the variant is available.
                if (!value.variant.notAvailable()) tip += ",\"name\":\"${value.name}\",\"variant\":\"${value.variant}\""
                "$tip}"
            }

            is Locale -> {
                "{\"country\":\"${value.country}\",\"language\":\"${value.language}\"}"
            }

            is LocalisedValue -> {
                // Gives an object with only the parts that are present, or the literal null when
                // both are missing.
                val name = value.nameText
                val string = value.valueText
                if (name == null) {
                    if (string == null) "null" else "{\"value\":${escape(string)}}"
                } else {
                    if (string != null) "{\"name\":${escape(name)},\"value\":${escape(string)}}"
                    else "{\"name\":${escape(name)}}"
                }
            }

            is LoyaltyTokenImpl -> {
                "{\"token\":\"${value.token}\",\"scheme\":${formatValue(null, value.scheme, prefix = "")},\"partialPan\":${escape(value.partialPan)},\"aid\":${formatValue(null, value.aid, prefix = "")}}"
            }

            is PaymentServiceProvider -> {
                var tip = "{\"id\":\"${value.id}\""
                if (!value.name.notAvailable()) tip += ",\"name\":\"${value.name}\""
                "$tip}"
            }

            is CardToken -> {
                "{\"token\":\"${value.token}\",\"provider\":${formatValue(null, value.provider, prefix = "")}}"
            }

            is ReceiptTokenImpl -> {
                "{\"token\":\"${value.token}\",\"scheme\":${formatValue(null, value.scheme, prefix = "")}}"
            }

            is ErrorInfo -> {
                "{\"code\":\"${value.messageCode}\",\"message\":${formatValue(null, value.message, prefix = "")},\"locale\":${formatValue(null, value.locale, prefix = "")}}"
            }

            is ComponentName -> {
                "{\"packageName\":\"${value.packageName}\",\"className\":\"${value.className}\"}"
            }

            is Pair<*, *> -> {
                // Gives {"name":…,"value":…} with null parts left out. For example, Pair(1, null)
                // gives {"name":1}, and Pair(null, null) gives the literal null.
                var join = ""
                val name = value.first
                val pname = name?.let { formatValue(null, it, prefix = "") } ?: ""
                val pvalue = value.second
                // This local value shadows the Pair being rendered and holds the formatted second
                // element.
                val value = pvalue?.let { formatValue(null, it, prefix = "") } ?: ""
                if (name != null) {
                    join += "\"name\":$pname"
                    if (pvalue != null) join += ",\"value\":$value"
                } else {
                    if (pvalue != null) join += "\"value\":$value"
                }
                if (name == null) if (pvalue == null) "null" else "{$join}"
                else "{$join}"
            }

            is Named -> {
                "\"${value.name}\""
            }

            is Enum<*> -> {
                "\"${value.name}\""
            }

            is Class<*> -> {
                "\"${value.name}\""
            }

            is Collection<*> -> formatList(value, ifNull, alternate) ?: return ""
            is Array<*> -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is IntArray -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is LongArray -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is ByteArray -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is ShortArray -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is DoubleArray -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is CharArray -> formatList(value.asList(), ifNull, alternate) ?: return ""
            is BooleanArray -> formatList(value.asList(), ifNull, alternate) ?: return ""

            is Map<*, *> -> {
                // Keys become field names through toString, and the first entry's "{" prefix opens
                // the object. An empty map gives "{}", or nothing when ifNull is false.
                StringBuilder().run {
                    for ((index, entry) in value.entries.withIndex()) {
                        val (key, value) = entry
                        append(formatValue(key.toString(), value, alternate, index, if (index == 0) "{" else ","))
                    }
                    if (isNotEmpty()) append('}')
                    else if (ifNull) append("{}") else return ""
                }
            }

            is PersistableBundle -> {
                StringBuilder().run {
                    // keySet has no index, so a counter tracks the first key, which needs the "{"
                    // prefix.
                    var index = 0
                    for (name in value.keySet()) {
                        append(formatValue(name, value.get(name), alternate, index, if (index == 0) "{" else ","))
                        index++
                    }
                    if (isNotEmpty()) append('}')
                    else if (ifNull) append("{}") else return ""
                }
            }

            is CharSequence -> {
                escape(value)
            }

            else -> {
                // With quote set, the toString text is wrapped in quotes without escaping.
                // Otherwise numbers and booleans stay bare JSON literals.
                if (quote) "\"$value\"" else value
            }

        }

        val tip = StringBuilder()
        tip.append(prefix)
        // The name is written between quotes without escaping.
        if (name != null) tip.append("\"").append(name).append("\":")
        tip.append(text)
        return "$tip"

    }

    /**
     * A function object passed to ifAvailable for the acquirer id. The trailing comma lets the
     * next entry follow directly.
     */
    private object IdPrefix : (String) -> String {
        override fun invoke(id: String): String = "\"id\":\"$id\","
    }


}
