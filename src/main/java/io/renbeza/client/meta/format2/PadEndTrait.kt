/*
 * Trait "padend", order 201, holding a MaskSpec built from a width, a pad and width, or parsed
 * text.
 */
package io.renbeza.client.meta.format2

class PadEndTrait(val spec: MaskSpec) : BaseTrait("padend", 201), ValueHolder<MaskSpec> {

    constructor(width: Int) : this(MaskSpec.ofWidth(width))

    /**
     * Text such as "'0'8" goes through MaskSpec.parse.
     */
    constructor(padAndWidth: String?) : this(MaskSpec.parse(padAndWidth))

    constructor(pad: Char, width: Int) : this(MaskSpec.ofPad(pad, width))

    override val value: MaskSpec
        get() = spec

    override fun toString() = "${super.toString()}=$spec"
}
