package io.renbeza.client.meta.format

/**
 * Marks a field or getter whose value ReflectiveBinder stores under the given receipt field names.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class ActionSink(vararg val field: String)
