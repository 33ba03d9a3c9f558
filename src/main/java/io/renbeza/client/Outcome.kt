/*
 * Pairs an optional result with an optional failure. outcome reduces them to one value and prefers
 * the failure, while one shared NullPointerException marks a failure that only means "no result".
 */
package io.renbeza.client

import java.util.Objects

/** A [Result][kotlin.Result] or a [Failure].
 * */
public class Outcome<out T>(public val result: T?, public val failure: Failure?) {

    final override fun equals(other: Any?): Boolean =
            if (other !is Outcome<*>) false
            else when {
                other === this -> true
                else -> result == other.result && failure == other.failure
            }

    public val outcome: Any?
        get() = when {
            // A failure whose error is the shared no-result exception counts as a missing result.
            // outcome then gives null rather than that failure.
            failure?.error == NO_RESULT_EXCEPTION -> null
            failure != null -> failure
            else -> result
        }

    /**
     * Throws the single shared exception whenever result is null, even when failure is null too.
     */
    public val resultNonNull: T
        get() = result ?: throw NO_RESULT_EXCEPTION

    final override fun hashCode(): Int =
            Objects.hash(result, failure)

    override fun toString(): String = "($result,$failure)"

    public companion object NullResult {
        private val NO_RESULT_EXCEPTION = NullPointerException("no result")

        public val nullResult: NullPointerException
            get() = NO_RESULT_EXCEPTION
    }
}
