/*
 * Formats log values, turning a FailureException into one line per failure in its chain when
 * alternate is set. Every other case goes to the optional fallback, or to toString when there is
 * none.
 */
package io.renbeza.client.meta.logging

import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.ValueFormatter
import io.renbeza.client.meta.util.describeWithArgs
import java.util.Locale

/** Formats [FailureException] objects, delegating other values to [fallback]. */
class FailureConverter(val fallback: ValueFormatter?) : ValueFormatter {

    override fun format(locale: Locale, levelable: Level, level: Int, tag: String, value: Any, alternate: Boolean, index: Int?): String {
        // Without alternate, a FailureException is treated like any other value and goes to the
        // fallback.
        if (value is FailureException && alternate) {
            var failure: Failure? = value.failure
            return buildString {
                var first = true
                // One line per failure, following the chain of nested FailureException errors.
                while (failure != null) {
                    if (first) first = false else append('\n')
                    append(failure.toString())
                    // Example: a failure whose error is a FailureException holding a second
                    // failure with a plain error gives two lines, and then the loop stops.
                    failure = (failure?.error as? FailureException)?.failure
                }
            }
        }
        else if (fallback != null) {
            return fallback.format(locale, levelable, level, tag, value, alternate, index)
        }
        return value.toString()
    }


    override fun toString() = describeWithArgs(this, arrayOf(fallback))

}
