package io.renbeza.client.meta.dispatch

import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import org.json.JSONObject
import io.renbeza.client.localised

const val FIRST_INDEX = 0
const val SECOND_INDEX = 1
const val THIRD_INDEX = 2

/**
 * Utilities for resolving the value of an [Output] through an [OutputType].
 *
 * @see Output
 * @see OutputType
 */

fun <T> OutputType<T>.localise(type: OutputType<*>): OutputType<T> {
    // Only a LocalisedOutputType carries locale and display currency; any other type leaves this
    // type unchanged.
    return if (type is LocalisedOutputType) this.localised(type.locale, type.displayCurrency) else this
}

/** Same as [OutputType.resolveOutput], with the type first. */
fun <T> resolveOutput(type: OutputType<T>, output: Output, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? =
    type.resolveOutput(output, alternate, index, logLevel, tag)

/** [base] localised as [type] is (see the extension form). */
@JvmName("localiseBase")
fun <T> localise(base: OutputType<T>, type: OutputType<*>): OutputType<T> = base.localise(type)

/**
 * Resolves the value of [output], raising a failure if the resolved value is a failure
 * or if resolving it threw an exception.
 */
fun <T> OutputType<T>.resolveOutput(output: Output, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?, builder: StatsBuilder<T>? = null): T? {
    val result: Any? = try {
        // A StatWriter output with a builder adds itself to the builder instead of being read
        // through outputFrom.
        if (builder != null && output is StatWriter)
            output.addTo(builder, alternate, index)
        else outputFrom(output, alternate, index, logLevel, tag)
    } catch (t: Exception) {
        // Any exception while resolving becomes a failure with code 320 and detailed code 2000, so
        // both paths are raised below.
        FailureImpl(code = 320, detailedCode = 2000, error = t)
    }
    // A FailureImpl returned directly by outputFrom or addTo is raised the same way as a
    // caught exception.
    if (result is FailureImpl) {
        result.setValue(output)
        result.raiseFailureException(null)
    }
    @Suppress("UNCHECKED_CAST")
    return result as T?
}

/** Same as [String.parseJson]; any other value gives null. */
fun parseJson(text: Any?): JSONObject? = (text as? String).parseJson()

fun String?.parseJson(): JSONObject? {
    // A null string gives null instead of an exception; malformed JSON still throws from the
    // JSONObject constructor.
    return if (this != null) {
        JSONObject(this)
    } else null
}
