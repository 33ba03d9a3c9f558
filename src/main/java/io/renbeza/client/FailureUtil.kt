@file:JvmName("FailureUtil")

package io.renbeza.client

import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.dispatch.withClientTrace

/**
 * A rooted [Failure] origination or null.
 */
public fun Failure?.rootCause(): Failure? =
        (this?.error as? FailureException)?.failure?.let { if (it == this) this else it.rootCause() }
                ?: this

/**
 * A rooted [Failure] origination or null.
 */
public fun Throwable?.rootCause(): Failure? = when (this) {
    // A null throwable has no root; otherwise a FailureException yields its own failure's root,
    // and plain throwables walk their cause chain.
    null -> null
    is FailureException -> failure.rootCause()
    else -> if (cause != this@rootCause) cause.rootCause() else null
}

/**
 * Whether this [Failure], [Throwable], [Outcome] or [Result] has the failure [code].
 */
internal fun Any?.hasCode(code: Int): Boolean = when (this) {
    // Self-referential links are skipped on each branch so a failure or throwable pointing at
    // itself cannot recurse forever.
    null -> false
    is Failure -> this.code == code || error.failure().let { it != null && it != this && it.hasCode(code) }
    is FailureException -> failure.hasCode(code) || cause.hasCode(code)
    is AbortException -> code == Failures.ABORTED
    is Throwable -> cause != null && cause !== this && cause.hasCode(code)
    is Outcome<*> -> failure.hasCode(code)
    is Result<*> -> exceptionOrNull()?.hasCode(code) ?: false
    else -> false
}

/**
 * The cause of this [Failure] or null if none. A failure can only have a cause if the underlying [FailureException]
 * contains a failure that is different from it. In all other cases, this call returns null.
 */
public fun Failure?.cause(): Failure? =
        (this?.error as? FailureException)?.failure?.let { if (it == this) null else it }

/**
 * Returns the [Failure.requestId].
 */
public operator fun Failure.component1(): String? = requestId

/**
 * Returns the [Failure.requestCode].
 */
public operator fun Failure.component2(): Long? = requestCode

/**
 * Returns the [Failure.code].
 */
public operator fun Failure.component3(): Int = code

/**
 * Returns the [Failure.detailedCode].
 */
public operator fun Failure.component4(): Int? = detailedCode

/**
 * Returns the [Failure.message].
 */
public operator fun Failure.component5(): String = message

/**
 * Returns the [Failure.origin].
 */
public operator fun Failure.component6(): Tier = origin

/**
 * Returns the [Failure.version].
 */
public operator fun Failure.component7(): String = version

/**
 * Returns the [Failure.error].
 */
public operator fun Failure.component8(): Throwable? = error

/**
 * Returns the [Failure.failureMessage].
 */
public operator fun Failure.component9(): String? = failureMessage

/**
 * Always throws; the Nothing return lets callers use it as an expression in place of a deprecated
 * member's body.
 */
@InternalRenbezaApi
public fun deprecationError(reason: String): Nothing =
        throw UnsupportedOperationException("deprecated: $reason").withClientTrace()

/**
 * Return the [Failure] of this [Failure], [Throwable], [Outcome] or [Result], or null if there is none.
 */
@InternalRenbezaApi
public fun Any?.failure(): Failure? = when (this) {
    // Unlike hasCode, only the first FailureException found is used; its failure is not followed
    // further to a root.
    null -> null

    is Failure -> this

    is Throwable -> when (this) {
        is FailureException -> failure
        else -> if (cause !== this@failure) cause.failure() else null
    }

    is Outcome<*> -> failure

    is Result<*> -> exceptionOrNull()?.failure()

    else -> null
}

/**
 * Creates a [Failure handler][FailureHandler] of the [Failure handler method][FailureHandlerOnFailure].
 */
public fun failureHandlerOf(@HandledThread onFailure: FailureHandlerOnFailure): FailureHandler = FailureHandler.of(onFailure)

/**
 * Whether this argument has the failure [code] or any of the other [codes].
 */
public fun Any?.hasFailureCode(code: Int, vararg codes: Int): Boolean = hasCode(code) || codes.any { this.hasCode(it) }
