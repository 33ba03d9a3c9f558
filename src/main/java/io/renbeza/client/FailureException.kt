/*
 * Wraps a Failure as an unchecked exception whose message is fixed at construction: the failure's
 * trimmed message, or its support code when that message is null, blank or "N/A". The cause is the
 * failure's error, and toString joins the support code and the message.
 */
package io.renbeza.client
import io.renbeza.client.meta.util.hasCause


/**
 * Exception carrying a [Failure] and, if known, the [Request] that failed. Output and lookups are
 * delegated to the failure.
 */
class FailureException(val request: Request?, val failure: Failure) : RuntimeException(
    failure.message.ifNotAvailable { failure.supportCode() },
    failure.error
), Output {

    /** The support code of the failure. */
    fun supportCode(): String = failure.supportCode()

    /** The support code of the failure, optionally including the callback ID. */
    fun supportCode(includeCallbackId: Boolean): String = failure.supportCode(includeCallbackId)

    operator fun <R> get(type: Class<R>): R? = failure[type]

    // Returns the failure's detailed message rather than message, so it can be null even when
    // message is not.
    override fun getLocalizedMessage(): String? = failure.failureMessage

    override val message: String?
        get() = super.message

    override fun getStackTrace(): Array<StackTraceElement> = super.getStackTrace()

    override fun immutable(): Boolean {
        return failure.immutable()
    }

    override fun <T> toOutput(type: OutputType<T>): T? {
        return failure.toOutput(type)
    }

    override fun <T> toOutput(type: OutputType<T>, index: Int?): T? {
        return failure.toOutput(type, index)
    }

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean): T? {
        return failure.toOutput(type, alternate)
    }

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?): T? {
        return failure.toOutput(type, alternate, index)
    }

    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T? {
        return failure.toOutput(type, alternate, index, logLevel, tag)
    }

    // Prefixes "code - " only when the text does not already contain the support code, compared
    // ignoring case, so a message built from the code is not repeated.
    override fun toString(): String {
        val code = supportCode()
        val text = message.ifNotAvailable { code }
        return "${FailureException::class.java.name}: " + (if (
            text!!.contains(code, true)
        ) "" else "$code - ") + text
    }

    // Searches the cause, which the constructor set from failure.error, with hasCause, so callers
    // can write type in exception.
    operator fun <T : Throwable> contains(type: Class<T>): Boolean {
        return cause.hasCause(type)
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
