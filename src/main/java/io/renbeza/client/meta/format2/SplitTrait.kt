/*
 * Trait "split", order 300, holding a MaskSpec that pairs a pad character with a size.
 */
package io.renbeza.client.meta.format2

class SplitTrait(val spec: MaskSpec) : BaseTrait("split", 300), ValueHolder<MaskSpec> {

    /**
     * Given only a size, the pad becomes a space, unlike the padding traits, whose width-only form
     * has no character.
     */
    constructor(size: Int) : this(MaskSpec.ofPad(' ', size))

    constructor(pad: Char, size: Int) : this(MaskSpec.ofPad(pad, size))

    constructor(padAndSize: String?) : this(MaskSpec.parse(padAndSize))

    override val value: MaskSpec
        get() = spec

    override fun toString() = "${super.toString()}=$spec"
}
