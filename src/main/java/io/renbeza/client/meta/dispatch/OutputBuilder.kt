/*
 * Base for writers that turn a series of named fields into one result of type T, such as JSON, CSV
 * or a bundle. Subclasses supply writeField, build2 and newBuilder. Callers append fields,
 * optionally gated by a predicate, and then call build once. The state counter records whether
 * anything was written and blocks any append or build after the first build. When the output type
 * is localised, the helpers format dates, amounts, countries, currencies and time zones for its
 * locale, and return null otherwise.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.delegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.meta.terminal.AmountMath
import java.text.DateFormat
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode

abstract class OutputBuilder<T> constructor(expected: OutputType<T>, val outputType: OutputType<T> = expected) {

    init {
        // The expected type must equal the delegate of outputType. This lets a localised type
        // stand in for its plain base type, while a mismatched pair fails at construction.
        if (expected != outputType.delegate()) throw IllegalStateException("$expected != $outputType").withClientTrace()
    }

    // 0: nothing appended, 1: something appended, 2: built
    private var state = 0

    abstract fun newBuilder(): OutputBuilder<T>
    /** Writes one field; true when something was written. Callers go through [append] / [appendField]. */
    abstract fun writeField(name: String, value: Any?, ifNull: Boolean, alternate: Boolean): Boolean
    abstract fun build2(): T

    fun checkNotBuilt() {
        if (state == 2) throw IllegalStateException("already built").withClientTrace()
    }

    private val dateFormatLazy = lazy(LazyThreadSafetyMode.NONE) {
        // The format is null for non-localised output, so formatDate then returns null as well.
        localisedType?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, it.locale) }
    }

    // ----------------------------------------------------------------------------------
    // Main
    // ----------------------------------------------------------------------------------

    fun builder(output: StatWriter, alternate: Boolean = false, index: Int? = null): OutputBuilder<T> {
        // The new builder comes from newBuilder and is filled by the writer. The receiver itself
        // gets no fields.
        return newBuilder().apply {
            output.addTo(this, alternate, index)
        }
    }

    fun getState(): Int = state

    fun append(name: String, value: Any?, ifNull: Boolean = true, alternate: Boolean = false): OutputBuilder<T> {
        checkNotBuilt()
        // The state moves from 0 to 1 only when writeField reports that something was written. A
        // field that writes nothing leaves it at 0.
        if (writeField(name, value, ifNull, alternate) && state == 0) state = 1
        return this
    }

    /** Appends the field only when [include] accepts the value. */
    fun <V> field(name: String, value: V, ifNull: Boolean = true, alternate: Boolean = false, include: (V) -> Boolean = { true }): OutputBuilder<T> =
        if (include(value)) append(name, value, ifNull, alternate) else this

    /** Same as [append]. */
    fun appendField(name: String, value: Any?, ifNull: Boolean = true, alternate: Boolean = false): OutputBuilder<T> =
        append(name, value, ifNull, alternate)

    fun build(): T {
        checkNotBuilt()
        // The state is set before build2 runs, so even a build2 that throws leaves the builder
        // marked as built, and any later build or append fails.
        state = 2
        return build2()
    }

    fun <V> append(name: String, value: V, ifNull: Boolean = true, alternate: Boolean = false, condition: (V) -> Boolean): OutputBuilder<T> {
        // Unlike field(), this overload skips the value silently when the condition rejects it,
        // and it does not check the built state itself.
        if (condition(value)) append(name, value, ifNull, alternate)
        return this
    }

    // ----------------------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------------------

    internal val localisedType: LocalisedOutputType<T>? get() = outputType as? LocalisedOutputType<T>
    val dateFormat: java.text.DateFormat? get() = dateFormatLazy.value

    fun formatCurrency(value: Currency): String? = localisedType?.let { (locale) -> value.getDisplayName(locale) }

    fun formatAmount(value: Amount): String? = localisedType?.let { (locale, format) -> with(AmountMath) { value.format(locale, format) } }
    fun formatCountry(value: Country): String? = localisedType?.let { (locale) -> value.forDisplayCountry(locale) }
    /**
     * DateFormat instances are not thread-safe, so each format call locks the shared instance.
     */
    fun formatDate(value: Date): String? = dateFormat?.let { synchronized(it) { it.format(value) } }
    fun formatTimeZone(value: TimeZone): String? = localisedType?.let { (locale) -> value.getDisplayName(locale) }

}

/** The name other files give [OutputBuilder]. */
typealias StatsBuilder<T> = OutputBuilder<T>
