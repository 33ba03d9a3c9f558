package io.renbeza.client

/**
 * The key types known to this client; others arrive as unknown key types.
 */
enum class RenbezaKeyTypes : RenbezaKeyType {
    PASSWORD;

    override val unknown: Boolean get() = false

    override fun toString(): String = name
}
