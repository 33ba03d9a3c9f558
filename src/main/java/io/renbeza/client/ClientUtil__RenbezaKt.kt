@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import io.renbeza.client.meta.dispatch.OutcomeFactory
import io.renbeza.client.meta.dispatch.isInstanceOrBoxed
import io.renbeza.client.meta.dispatch.toFailureException

import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.function.Consumer
import java.util.function.Function
import java.util.function.Predicate

/** Returns an outcome of type [T] for the given [result] and [failure]. */
inline fun <reified T : Any> outcomeOf(result: T? = null, failure: Failure? = null): Outcome<T> =
    outcomeOf(T::class.java, result, failure)

/**
 * Returns an outcome of the given [type]. A missing [result] is taken from the [failure], if any.
 *
 * @throws ClassCastException if [result] is not of the given [type]
 */
fun <T> outcomeOf(type: Class<T>, result: T? = null, failure: Failure? = null): Outcome<T> {
    // A null result passes this check, so a failure-only outcome needs no typed result.
    if (!type.isInstanceOrBoxed(result)) {
        throw ClassCastException("!result <! $type: $result")
    }
    // Without a result, the failure's value of the given type becomes the result, so a failed
    // outcome can still carry one.
    return Outcome(result ?: failure?.get(type), failure)
}

/** Calls [callable] and returns its result as an outcome, or a failed outcome if it throws. */
fun <T> callableOutcome(callable: Callable<T>): Outcome<T> =
    try {
        // A null from the callable gives an outcome with neither result nor failure, which
        // toResult turns into Outcome.nullResult.
        Outcome(callable.call(), null)
    } catch (e: Throwable) {
        // Any Throwable is caught, Errors included, so the caller always gets an outcome back.
        OutcomeFactory.toOutcome(throwable = e)
    }

/** Invokes [block] and returns its result as an outcome, or a failed outcome if it throws. */
inline fun <reified T : Any> blockOutcome(block: () -> T?): Outcome<T> =
    try {
        // The type check in outcomeOf runs inside the try, so a ClassCastException also becomes a
        // failed outcome.
        outcomeOf<T>(block(), null)
    } catch (e: Throwable) {
        outcomeOf(T::class.java, e)
    }

/** Returns a failed outcome for the given [throwable]. */
fun failureOutcome(throwable: Throwable): Outcome<Any> =
    OutcomeFactory.toOutcome(throwable = throwable)

/** Opposite of [notAvailable]. */
fun String?.isAvailable(): Boolean =
    !notAvailable()

/**
 * Turns a callback-based [call] into a promise.
 *
 * If [call] throws, the promise completes exceptionally. A request handed to the callback after
 * the promise is done is aborted right away; a request handed over before is aborted when the
 * promise completes exceptionally.
 */
fun callPromise(
    call: Consumer<CallerCallback<Any>>
): CompletionStage<Any> {

    // A single future serves both the callback and the thrown-exception path; whichever completes
    // it first wins.
    val future = CompletableFuture<Any>()
    // Written by onRequest and read by the completion handler, so the abort reaches the last
    // request handed over.
    var currentRequest: Request? = null
    val requestLock = Any()

    val callback = object : CallerCallback<Any>, RequestHandlerOnRequest {

        // A failure wins over a result; a later call does nothing, since the future is already
        // done.
        override fun invoke(result: Any?, failure: Failure?) {
            if (failure != null) {
                future.completeExceptionally(failure.asFailureException())
            } else {
                future.complete(result)
            }
        }

        // A request arriving after completion is aborted at once, since nothing would be left to
        // abort it later.
        override fun onRequest(request: Request) {
            val completed = synchronized(requestLock) {
                if (!future.isDone) currentRequest = request
                future.isDone
            }
            if (completed) {
                request.abort(-50, "promise completed early")
            }
        }

        override fun toString(): String =
            "CallerCallback[promise: $future; request: ${currentRequest ?: "?"}]"
    }

    // If call throws after the callback already completed the future, this completeExceptionally
    // has no effect.
    try {
        call.accept(callback)
    } catch (throwable: Throwable) {
        future.completeExceptionally(throwable.toFailureException())
    }

    // The returned stage is the one from whenComplete, so rethrowing keeps callers seeing the
    // original failure.
    return future.whenComplete { _, error ->
        if (error != null) {
            // Runs on every exceptional completion, including one made before any request was
            // handed over, when nothing is aborted.
            synchronized(requestLock) { currentRequest }?.abort(-50, "promise completed unexpectedly")
            throw error
        }
    }
}

inline fun <T> Outcome<T>.resultOrNull(): T? =
    this.result

inline fun RenbezaKeyType.name(): String =
    name

inline fun <T> Outcome<T>.failureOrNull(): Failure? =
    this.failure

val RenbezaKeyType.isUnknown: Boolean
    get() = unknown

/** Returns a callback that passes its result and failure to [predicate] as an [Outcome]. */
fun <T> outcomeCallback(predicate: Predicate<Outcome<T>>): CallerCallback<T> =
    CallerCallback<T> { result, failure -> predicate.test(Outcome(result, failure)) }

/** Returns a callback that passes its result and failure to [block] as an [Outcome]. */
inline fun <reified T : Any> outcomeCallback(crossinline block: (Outcome<T>) -> Any?): CallerCallback<T> =
    CallerCallback<T> { result, failure -> block(outcomeOf<T>(result, failure)) }

/**
 * Returns a callback that completes [promise] with its result, or exceptionally with its failure
 * as a [FailureException].
 */
fun <T> promiseCallback(promise: CompletableFuture<T>): CallerCallback<T> =
    CallerCallback<T> { result, failure ->
        if (failure != null) {
            promise.completeExceptionally(failure.asFailureException())
        } else {
            promise.complete(result)
        }
    }

/**
 * Returns a callback that passes results to [predicate] as [Result.success] and failures as
 * [Result.failure].
 */
fun <T> resultCallback(predicate: Predicate<Result<T>>): CallerCallback<T> =
    CallerCallback<T> { result, failure -> predicate.test(Outcome(result, failure).toResult()) }

/**
 * Returns a callback that passes results to [block] as [Result.success] and failures as
 * [Result.failure].
 */
inline fun <reified T : Any> resultCallback(crossinline block: (Result<T>) -> Any?): CallerCallback<T> =
    CallerCallback<T> { result, failure -> block(outcomeOf<T>(result, failure).toResult()) }

/** Returns the trimmed string if it is available, else the value of [block]. */
fun String?.ifNotAvailable(block: () -> String): String =
    this?.takeUnless { it.notAvailable() }?.trim() ?: block()

/**
 * Returns a new outcome with the original failure and the result, if any, passed through
 * [transform].
 */
inline fun <T, R> Outcome<T>.mapResult(transform: Function<T, R>): Outcome<R> {
    // A null result stays null and is never passed to transform.
    return Outcome(
        result?.let { transform.apply(it) },
        failure
    )
}

/**
 * Returns a new outcome with the original failure and the result, if any, passed through
 * [transform].
 */
inline fun <T, reified R : Any> Outcome<T>.mapResult(transform: (T) -> R?): Outcome<R> {
    // Unlike the Function overload, this one checks the mapped result's type through outcomeOf.
    return outcomeOf<R>(
        result?.let(transform),
        failure
    )
}

/**
 * Blank strings and the literal "N/A" both count as not available; the match on "N/A" is exact and
 * ignores surrounding spaces.
 */
inline fun String?.notAvailable(): Boolean =
    this == null || this.isBlank() || this == "N/A"

/**
 * Trims only available strings, so "  x " gives "x".
 */
inline fun String?.nullIfNotAvailable(): String? =
    if (notAvailable()) null else this?.trim()

/** Returns a failed outcome of the given [type] for the given [throwable]. */
fun <T> outcomeOf(type: Class<T>, throwable: Throwable): Outcome<T> =
    OutcomeFactory.toOutcome(type, throwable)

/** Returns a failed outcome of type [T] for the given [throwable]. */
inline fun <reified T : Any> outcomeOf(throwable: Throwable): Outcome<T> =
    outcomeOf(T::class.java, throwable)
