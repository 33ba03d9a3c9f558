package io.renbeza.client.meta.dispatch

import kotlin.Pair

/**
 * Maps primitive classes to their boxed classes and boxed classes to their primitives.
 */
internal object PrimitiveBoxing {


    /**
     * Pairs input with its primitive or boxed counterpart. The second is null for non-numeric,
     * non-char, non-boolean types, including Void.TYPE.
     */
    fun toBoxedPair(input: Class<*>): Pair<Class<*>, Class<*>?> {

        val primitive = input.isPrimitive
        val result = if (primitive)
            when (input) {
                java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
                Integer.TYPE -> java.lang.Integer::class.java
                java.lang.Float.TYPE -> java.lang.Float::class.java
                java.lang.Long.TYPE -> java.lang.Long::class.java
                java.lang.Short.TYPE -> java.lang.Short::class.java
                java.lang.Byte.TYPE -> java.lang.Byte::class.java
                java.lang.Character.TYPE -> java.lang.Character::class.java
                java.lang.Double.TYPE -> java.lang.Double::class.java
                else -> null
            }
        else
            when (input) {
                java.lang.Boolean::class.java -> java.lang.Boolean.TYPE
                Integer::class.java -> Integer.TYPE
                java.lang.Float::class.java -> java.lang.Float.TYPE
                java.lang.Long::class.java -> java.lang.Long.TYPE
                java.lang.Short::class.java -> java.lang.Short.TYPE
                java.lang.Byte::class.java -> java.lang.Byte.TYPE
                java.lang.Character::class.java -> java.lang.Character.TYPE
                java.lang.Double::class.java -> java.lang.Double.TYPE
                else -> null
            }
        return input to result
    }



    /**
     * Reveal whether the given value is a primitive or boxed primitive value.
     */

    fun isPrimitiveValue(value: Any?): Boolean {
        // value.javaClass is always a boxed class for primitives, so this returns true for boxed
        // values and false for null.
        val (input, result) = toBoxedPair(value?.javaClass ?: return false)
        return input.isPrimitive || result?.isPrimitive == true
    }

}

/** True when [value] is an instance of this type, a primitive type taking its boxed values. */
fun Class<*>.isInstanceOrBoxed(value: Any?): Boolean =
    isInstance(value) || (value != null && isPrimitive && PrimitiveBoxing.toBoxedPair(this).second == value.javaClass)

/** True when values of [other] can be assigned to [type], primitive and boxed types alike. */
fun isAssignableOrBoxed(type: Class<*>, other: Class<*>): Boolean =
    type.isAssignableFrom(other) || PrimitiveBoxing.toBoxedPair(other).second?.let { type.isAssignableFrom(it) } == true
