package io.renbeza.client.meta.dispatch

import io.renbeza.client.Failure
import io.renbeza.client.FailureException

/**
 * Raises a failure found while reading or computing a response (an amount, a receipt field): the
 * failure is thrown as a [FailureException] traced to the current client.
 */
internal object ResponseException {

    fun of(failure: Failure): FailureException = failure.asFailureException(null).withClientTrace(ClientHolder.client)

    fun create(failure: Failure): FailureException = of(failure)
}

/**
 * Builds a local [FailureImpl] from a [code], a detailed code (named [subCode] by some callers),
 * a [message] and a [cause].
 */
internal fun Failure2(code: Int, detailedCode: Int? = null, subCode: Int? = detailedCode, message: String? = null,
                      cause: Throwable? = null): FailureImpl =
    FailureImpl(code = code, detailedCode = subCode, message = message, error = cause)

/** [failure] as a [FailureException] traced to the current client. */
internal fun responseExceptionWithClientTrace(failure: Failure): FailureException = ResponseException.of(failure)

/** This failure as a [FailureException] traced to the current client. */
internal fun Failure.asException(): FailureException = ResponseException.of(this)
