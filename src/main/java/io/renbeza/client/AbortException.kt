package io.renbeza.client

import io.renbeza.client.meta.DelicateRenbezaApi
import java.util.concurrent.CancellationException
import io.renbeza.client.meta.util.hasCause
import io.renbeza.client.meta.util.withCause

/**
 * Signals abortion of a request execution.
 */
class AbortException @DelicateRenbezaApi constructor(
    /** The code identifying the reason for aborting the request. */
    val detailedCode: Int,
    /** Brief free-text description of the reason. */
    val reason: String? = null,
    /** Exception attached as the cause of this abort. */
    cause: Throwable? = null,
    /** Additional callback for the abort. */
    val onAbort: RequestHandlerOnAbort? = null
) : CancellationException("$detailedCode - $reason") {

    companion object {
        /**
         * Fixed so that serialised instances stay compatible while the class shape is unchanged.
         */
        private const val serialVersionUID: Long = 1L
    }

    /**
     * The cause is attached here rather than passed to the superclass, since CancellationException
     * takes only a message.
     */
    init {
        this.withCause(cause)
    }

    /** Determines whether the cause of this exception, or any of their causes, is of the given [type]. */
    fun <T : Throwable> contains(type: Class<T>) = cause.hasCause(type)

}
