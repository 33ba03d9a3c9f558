package io.renbeza.client

/**
 * Type of a [RenbezaKey].
 *
 * @see [RenbezaKey.type]
 */
public interface RenbezaKeyType {

    /**
     * `true` if this type is not known by this client.
     */
    public val unknown: Boolean

    /**
     * Type name.
     */
    public val name: String

    /**
     * Declared so that implementations must give their own readable form instead of the default
     * identity string.
     */
    override fun toString(): String
}
