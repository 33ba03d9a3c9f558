package io.renbeza.client.meta.format2

/**
 * Records an unrecognised trait as "unknown:" plus its name, keeping the raw name and optional
 * value so it can still be shown.
 */
internal class QuarantineState(name: String, value: String?) : BaseTrait("unknown:" + name, 1000), ValueHolder {
    private val enabled = true

    val pair = if (value != null) "$name=$value" else name

    override fun getValue(): Any = pair

    override fun toString(): String {
        return super.toString() + "=[" + pair + "]"
    }

    override fun isUnknown(): Boolean {
        // Always true, so every instance reports itself as unknown.
        return enabled
    }
}
