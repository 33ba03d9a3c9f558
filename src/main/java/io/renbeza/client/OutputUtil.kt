@file:JvmName("OutputUtil")

package io.renbeza.client

import android.os.PersistableBundle

import androidx.annotation.AnyThread

import io.renbeza.client.domain.Country

import org.json.JSONObject

import java.util.Locale

/**
 * A null receiver returns null without rendering. countryCode may be a Locale or a key for
 * Country.Countries.
 */
@JvmOverloads
fun Output?.toJsonObject(
    countryCode : Any?  = null,
    displayCurrency : Int?    = null,
    index : Int?            = null,
): JSONObject? =
    this?.toOutput(OutputTypes.JSON_OBJECT.localised(countryCode, displayCurrency), index)

@JvmOverloads
fun Output?.toJson(
    countryCode : Any?  = null,
    displayCurrency : Int?    = null,
    index : Int?            = null,
): String? =
    this?.toOutput(OutputTypes.JSON.localised(countryCode, displayCurrency), index)

@JvmOverloads
fun Output?.toCsv(
    countryCode : Any?  = null,
    displayCurrency : Int?    = null,
    index : Int?            = null,
): String? =
    this?.toOutput(OutputTypes.CSV.localised(countryCode, displayCurrency), index)

@JvmOverloads
fun Output?.toBundle(
    countryCode : Any?  = null,
    displayCurrency : Int?    = null,
    index : Int?            = null,
): PersistableBundle? =
    this?.toOutput(OutputTypes.BUNDLE.localised(countryCode, displayCurrency), index)

/**
 * No localisation is applied; the one-argument toOutput renders with the alternate flag set to
 * true.
 */
fun Output?.toShortString() : String? =
    this?.toOutput(OutputTypes.SHORT_STRING)

@JvmOverloads
fun <O : Output> Collection<O>.toCsv(
    countryCode : Any?          = null,
    displayCurrency : Int?      = null,
) : String {
    val type = OutputTypes.CSV.localised(countryCode, displayCurrency)
    // A collection that is itself an Output is rendered as one value instead of row by row.
    if (this is Output) return this.toOutput(type).toString()
    val b = StringBuilder()
    // Indices start at 0, so the separator goes before every row except the first. Rows a, b and c
    // give "a\nb\nc", with no trailing newline.
    this.toOutput(type) { output, index ->
        if (index > 0) b.append('\n')
        b.append(output)
    }
    return b.toString()
}

@JvmOverloads
fun <O : Output> Collection<O>.toJson(
    countryCode : Any?  = null,
    displayCurrency : Int?    = null,
) : String {
    val type = OutputTypes.JSON.localised(countryCode, displayCurrency)
    if (this is Output) return this.toOutput(type).toString()
    val b = StringBuilder()
    b.append('[')
    // Elements are joined with commas inside brackets, and an empty collection yields "[]".
    this.toOutput(type) { output, index ->
        if (index > 0) b.append(',')
        b.append(output)
    }
    b.append(']')
    return b.toString()
}

/**
 * Localises this output type for a [Locale] or a country code.
 */
@JvmOverloads
fun <T> OutputType<T>.localised(
    countryCode : Any?,
    displayCurrency : Int?    = null
): OutputType<T> =
    localised(countryCode as? Locale ?: Country.Countries[countryCode]?.locale(), displayCurrency)

@JvmOverloads
fun <T> OutputType<T>.localised(
    locale : Locale?,
    displayCurrency : Int?    = null
): OutputType<T> {
    // Without a locale the type is returned unchanged, and displayCurrency is ignored.
    if (locale == null) return this
    val current = this as? LocalisedOutputType<T>
    val delegate = current?.delegate()
    // Leaving displayCurrency out means 1, so null and 1 compare as equal when deciding whether to
    // reuse.
    val displayCurrency = displayCurrency ?: 1
    // The existing wrapper is reused only when locale and displayCurrency both match. Otherwise a
    // new wrapper is built around the delegate rather than around the wrapper.
    return if (
        current != null &&
        current.delegate == delegate &&
        current.locale == locale &&
        current.displayCurrency == displayCurrency
    ) current
    else LocalisedOutputType(delegate ?: this, locale, displayCurrency)
}

/**
 * These allow destructuring, as in val (locale, currency) = type.
 */
internal operator fun LocalisedOutputType<*>.component1() : Locale    = this.locale
internal operator fun LocalisedOutputType<*>.component2() : Int       = this.displayCurrency

/**
 * Unwraps any localisation of this output type, returning the innermost delegate.
 */
fun <T> OutputType<T>.delegate() : OutputType<T> =
    if (this is LocalisedOutputType<T>) this.delegate.delegate() else this

/**
 * Invokes [callback] for each instance in this [collection][Collection].
 *
 * If the `collection` itself is an [output][Output]
 * and produces a non-null instance, the `callback` is not invoked.
 * Otherwise `callback` is invoked for each instance in `collection`.
 *
 * @param countryCode is passed-on to `localised` output type.
 * @param callback to call with the output and its `index`.
 * @return the localised output type used.
 */
@AnyThread
fun <O : Output, T> Collection<O>.toOutput(
    type            : OutputType<out T>,
    countryCode : Any?  = null,
    displayCurrency : Int?    = null,
    @AnyThread callback: OutputCallback<in T>
): OutputType<out T> {
    val type = type.localised(countryCode, displayCurrency)
    // The collection's own rendering is only checked for non-null and then discarded; callers
    // wanting it must render again with the returned type.
    if (this is Output && toOutput(type) != null) return type
    // The same index goes to toOutput and to the callback.
    forEachIndexed { index, value -> callback.invoke(value.toOutput(type, index), index) }
    return type
}
