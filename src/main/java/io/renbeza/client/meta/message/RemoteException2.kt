/*
 * Runtime error marked remote or local. A null message gets a fixed default text, and toString
 * hands the message and the remote flag to describeWithArgs.
 */
package io.renbeza.client.meta.message

import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.withCause

class RemoteException2(message: String?, cause: Throwable? = null, val remote: Boolean = false) : RuntimeException(message ?: "__00f18ff786ec2b604e710efdfc788d04__") {
    init {
        withCause(cause)
    }

    override fun toString() = describeWithArgs(message, remote)
}
