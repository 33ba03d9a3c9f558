/*
 * Trait "default" of order 100 that exposes its text as the held value.
 */
package io.renbeza.client.meta.format2

class DefaultTrait(val text: String) : BaseTrait("default", 100), ValueHolder<String> {
    override val value: String
        get() = text

    override fun toString() = "${super.toString()}=$text"
}
