/*
 * Implements MessageBundles by holding the given client and log; the interface supplies the
 * behaviour, and toString names this class.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.describeWithArgs

import org.jetbrains.annotations.NotNull

internal class HeaderMarshaller(@NotNull override val client: ClientImpl, @NotNull override val log: Log2) : MessageBundles {
    override fun toString() = describeWithArgs("HeaderMarshaller")
}
