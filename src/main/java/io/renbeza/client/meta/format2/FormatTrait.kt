/*
 * Plain trait at order 160 that prints as "(format)=value".
 */
package io.renbeza.client.meta.format2

class FormatTrait(override val value: String) : BaseTrait("format", 160), ValueHolder<String> {
    val text get() = value
    override fun toString(): String = "${super.toString()}=$value"
}
