package io.renbeza.client.meta.connection

import android.content.ComponentName

/**
 * Thrown when errors occur when interacting with services.
 */
class ServiceException(message: String, val component: ComponentName?, val type: ErrorKind, cause: Throwable? = null)
    : IllegalStateException(message, cause) {

    /**
     * Uses the message alone, so the error kind appears in output only through describe(true).
     */
    override fun toString(): String {
        return describe(false)
    }

    fun describe(includeType: Boolean): String {
        // The message passed to the constructor is non-null, so message.toString() never yields
        // the text "null".
        return if (includeType) "$message ($type)"
        else message.toString()
    }

    enum class ErrorKind {

        /**
         * Kind with no documented meaning.
         */
        NULL,

        /** Binder died. */
        DIED,

        /** Failed to connect to the service. */
        CONNECT,

        /** Disconnected from the service. */
        DISCONNECT,

        /** Errors occurred interacting with the service. */
        UNUSABLE

    }

}
