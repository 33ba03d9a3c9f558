/*
 * Trait under "padend" holding a MaskSpec as its padding. The secondary constructors build the
 * spec from a mask char and size, from a size alone, or by MaskSpec.parse of a string.
 */
package io.renbeza.client.meta.format2

class PadEndSetting(value: MaskSpec) : BaseTrait("padend", 191), ValueHolder<Any> {
    val padding = value

    constructor(mask: Char, unmaskedSize: Int) : this(MaskSpec.ofMask(mask, unmaskedSize))
    constructor(unmaskedSize: Int) : this(MaskSpec.ofUnmasked(unmaskedSize))
    constructor(maskAndUnmaskedSize: String?) : this(MaskSpec.parse(maskAndUnmaskedSize))

    override val value: Any get() {
        return padding
    }

    override fun toString(): String {
        return super.toString() + "=" + padding
    }
}
