/*
 * Keeps an unrecognised setting as "name=value", or as just the name when the value is null, under
 * "unknown:" plus the name; isUnknown always returns true.
 */
package io.renbeza.client.meta.format2

internal class QuarantineState(name: String, value: String?) : BaseTrait("unknown:" + name, 1000), ValueHolder<Any> {
    private val enabled = true

    val pair = if (value != null) "$name=$value" else name

    override val value: Any get() = pair

    override fun toString(): String {
        return super.toString() + "=[" + pair + "]"
    }

    override val isUnknown: Boolean get() {
        return enabled
    }
}
