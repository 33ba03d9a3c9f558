/*
 * Holds a receipt token string and its scheme, and compares them with the token's letter case
 * ignored.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.ReceiptToken
import io.renbeza.client.domain.Scheme

import java.util.Locale
import java.util.Objects

class ReceiptTokenImpl(
    override val token: String,

    override val scheme: Scheme

) : ReceiptToken {

    // The payment app hands out no separate receipt id with the token.
    override val id: String? get() = null

    override fun equals(other: Any?): Boolean {
        return other is ReceiptTokenImpl &&
                (this === other || scheme == other.scheme && token.equals(other.token, ignoreCase = true))
    }

    /**
     * Upper-cases with Locale.US, so tokens that equals treats as the same also hash alike
     * whatever the default locale is.
     */
    override fun hashCode(): Int {
        return Objects.hash(token.uppercase(Locale.US), scheme)
    }

    override fun toString(): String {
        // Prints the token and the scheme joined by '-'.
        return "$token-$scheme"
    }

}
