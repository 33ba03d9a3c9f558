package io.renbeza.client.meta.dispatch

import java.lang.reflect.Modifier
import java.util.HashMap

/**
 * Used to convert values of type [C] to their String constant name, so that
 * logging and exception messages can print both the value and the name. Only
 * fields with names of at least 4 characters whose type matches the given
 * type token [type] are reflected.
 */
class ConstantLookup<C>(
        val type: Class<C>,
        vararg constants: Any) {

    /** Quickly lookup constants as stringified strings. */
    private val names = HashMap<C, String>()

    /**
     * Registration happens at construction, so lookups are read-only after that unless register is
     * called again.
     */
    init {
        constants.forEach { register(it) }
    }

    /** True when [value] has a registered name. */
    fun contains(value: C?): Boolean = names.containsKey(value)

    fun format(value: C?, prefixValue: Boolean): String? {
        // A null value is looked up too; with no entry for null, the result falls through to null.
        names[value]?.also {
            val strval = if (prefixValue) "$value=$it" else it
            if (strval != null) {
                return strval
            }
        }
        // Values without a registered name are printed with toString alone, whatever prefixValue
        // is.
        return value?.toString()
    }

    /**
     * Registers the names of the public static fields of the class of
     * [instance] whose type matches [type]. Only fields with names of length 4
     * or more are considered.
     */
    fun register(instance: Any) {
        // A null receiver in get works only for static fields, so instance fields are skipped.
        instance.javaClass.fields
                .filter { Modifier.isStatic(it.modifiers) }
                .filter { it.name.length >= 4 }
                .filter { isAssignableOrBoxed(type, it.type) }
                .forEach { names[it.get(null) as C] = it.name }
    }

}
