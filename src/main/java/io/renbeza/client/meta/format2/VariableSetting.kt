/*
 * Trait under "var" naming a variable. Construction fails on a blank name or on a name that
 * ReceiptFields knows, and that error lists the known fields.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.ReceiptFields

class VariableSetting(value: String) : BaseTrait("var", 900), ValueHolder<Any> {
    val variable: String

    init {
        variable = value
        if (variable.isBlank()) throw IllegalArgumentException(name)
        if (ReceiptFields.isKnownField(variable)) throw IllegalArgumentException("$name: $variable in ${ReceiptFields.KNOWN_FIELDS}")
    }

    override val value: Any get() {
        return variable
    }

    override fun toString(): String {
        return super.toString() + "=" + variable
    }
}
