/*
 * Single-method contract mapping a field's raw name and value to a LocalisedValue; usable as a
 * lambda.
 */
package io.renbeza.client.meta.format

fun interface FieldResolver {

    fun resolve(field: String, name: Any?, value: Any?): FieldMap.LocalisedValue

}
