package io.renbeza.client

import java.security.PublicKey

/**
 * Public key, **shared** with the processing server.
 */
public interface RenbezaKey {

    /**
     * [Descriptor] of this key.
     */
    public val descriptor: Descriptor

    /**
     * Name of this key.
     */
    public val name: String

    /**
     * Expiry time of this key.
     */
    public val expires: Long

    /**
     * Serialized bytes of the associated [publicKey].
     */
    public val key: ByteArray

    /**
     * Type of this key (see [RenbezaKeyType]).
     */
    public val type: RenbezaKeyType

    /**
     * [Public key][PublicKey] of this key; use [key] for the **serialized** representation.
     */
    public val publicKey: PublicKey

    /**
     * Returns the **encrypted** bytes of the given `[Char]` clear-text [data].
     *
     * Only the parties holding the corresponding private key can decrypt the result.
     */
    public fun encrypt(data: CharArray): ByteArray

    /**
     * Returns the **encrypted** bytes of the given `[Int]` clear-text [data].
     *
     * Only the parties holding the corresponding private key can decrypt the result.
     */
    public fun encrypt(data: IntArray): ByteArray

    /**
     * Returns the **encrypted** bytes of the given `[Byte]` clear-text [data].
     *
     * Only the parties holding the corresponding private key can decrypt the result.
     */
    public fun encrypt(data: ByteArray): ByteArray
}
