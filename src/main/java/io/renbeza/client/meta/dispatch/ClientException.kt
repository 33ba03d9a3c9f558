package io.renbeza.client.meta.dispatch

import java.util.Locale

/**
 * Client exception with a type, an optional callback id and an optional detailed code.
 */
open class ClientException(

    /** The error type. */
    type: String,

    /**
     * The callback that generated the exception, if any.
     */
    val callbackId: Int?,

    message: String,

    /**
     * Optional detailed error code.
     */
    val detailedCode: Int? = null,

    cause: Throwable? = null

) : RuntimeException(if (callbackId != null) message + " (" + CallbackNameLookup.nameOf(callbackId) + ")" else message, cause) {

    /**
     * The exception type in lower case.
     */
    val type: String = type.lowercase(Locale.ROOT)

    override fun toString(): String {
        // The type is lower-cased, so a type "Timeout" with message "late" prints as "timeout:
        // late".
        return "$type: ${message ?: super.toString()}"
    }

    companion object {
        internal const val serialVersionUID = 1L
    }
}
