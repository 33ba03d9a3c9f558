/*
 * Rejects message data for a protocol. Its message quotes the key if one is given, otherwise shows
 * the bundle's text, otherwise says there is no data.
 */
package io.renbeza.client.meta.message

import android.os.PersistableBundle
import io.renbeza.client.meta.util.withCause

class InvalidDataException(val protocol: ProtocolVersion, data: PersistableBundle? = null, val key: String? = null, cause: Throwable? = null) : java.lang.IllegalArgumentException("invalid message data: ${key?.let { "'$it'" } ?: data?.toString() ?: "no data"}") {
    init {
        withCause(cause)
    }

    override fun toString() = "$protocol: $message"
}
