/*
 * Trait under "maskstart" holding a MaskSpec. The secondary constructors build that spec from a
 * mask char plus an unmasked size, from a size alone, or from a string. value and toString expose
 * the spec.
 */
package io.renbeza.client.meta.format2

class MaskStartSetting(value: MaskSpec) : BaseTrait("maskstart", 190), ValueHolder<Any> {
    val mask = value

    constructor(mask: Char, unmaskedSize: Int) : this(MaskSpec.ofMask(mask, unmaskedSize))
    constructor(unmaskedSize: Int) : this(MaskSpec.ofUnmasked(unmaskedSize))
    constructor(maskAndUnmaskedSize: String?) : this(MaskSpec.parse(maskAndUnmaskedSize))

    override val value: Any get() {
        return mask
    }

    override fun toString(): String {
        return super.toString() + "=" + mask
    }
}
