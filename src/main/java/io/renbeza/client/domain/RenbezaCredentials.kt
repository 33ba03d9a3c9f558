/*
 * Abstract credentials holding an optional char-array unlock token; subclasses implement
 * withUnlockToken, and toString reports only the identity hash and whether a token is present,
 * never its content.
 */
package io.renbeza.client.domain

import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.ExperimentalRenbezaApi

abstract class RenbezaCredentials constructor(
        @property:DelicateRenbezaApi
        @property:ExperimentalRenbezaApi
        val unlockToken: CharArray? = null
) {

    abstract fun withUnlockToken(
            unlockToken: CharArray?
    ): RenbezaCredentials

    final override fun toString(): String =
            "RenbezaCredentials[${System.identityHashCode(this)}; unlock-token: ${unlockToken != null}]"
}
