package io.renbeza.client

/**
 * Details of a failure: its code, message, origin and version, and any error or value behind it.
 */
interface Failure : Output {

    /**
     * Same as asFailureException(null), with no request attached.
     */
    fun asFailureException(): FailureException

    /** Returns a [FailureException] for this failure and the given [request]. */
    fun asFailureException(request: Request?): FailureException

    /** The origin of the failure. */
    val origin: Tier

    /** The full version that described this failure. */
    val fullVersion: String

    /** The version that described this failure. */
    val version: String

    /** The failure message. */
    val message: String

    /** The detailed error message, if any. */
    val failureMessage: String?

    /** The ID of the request that generated this failure, if any. */
    val requestId: String?

    /**
     * Throws a [FailureException] for this failure and the given [request].
     *
     * @throws FailureException
     */
    fun raiseFailureException(request: Request?): Nothing

    /** Formats this failure as a support code, without the callback ID. */
    fun supportCode(): String = supportCode(false)

    /** The throwable representing this failure, if any. */
    val error: Throwable?

    /** Formats this failure as a support code, optionally including the callback ID. */
    fun supportCode(includeCallbackId: Boolean): String

    /** The associated request code, if any. */
    val requestCode: Long?

    /** The callback ID associated with this failure, if any. */
    val callbackId: Int?

    /** The failure code. */
    val code: Int

    /** The detailed failure code, if any. */
    val detailedCode: Int?

    val value: Any?

    /**
     * Returns the value of the given type, or `null`.
     *
     * @param type the expected class
     * @param <R> the expected type
     */
    operator fun <R> get(type: Class<R>): R?

    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T?
}
