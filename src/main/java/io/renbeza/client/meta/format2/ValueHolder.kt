package io.renbeza.client.meta.format2

/**
 * A trait that carries a value, such as a pad spec, a condition or a text.
 */
interface ValueHolder<out T> {
    val value: T
}
