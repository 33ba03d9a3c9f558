/*
 * Trait "padstart", order 200, one below padend, holding a MaskSpec from a width, a pad and width,
 * or parsed text.
 */
package io.renbeza.client.meta.format2

class PadStartTrait(val spec: MaskSpec) : BaseTrait("padstart", 200), ValueHolder<MaskSpec> {

    constructor(width: Int) : this(MaskSpec.ofWidth(width))

    constructor(pad: Char, width: Int) : this(MaskSpec.ofPad(pad, width))

    /**
     * Null text throws from MaskSpec.parse before any trait exists.
     */
    constructor(padAndWidth: String?) : this(MaskSpec.parse(padAndWidth))

    override val value: MaskSpec
        get() = spec

    override fun toString() = "${super.toString()}=$spec"
}
