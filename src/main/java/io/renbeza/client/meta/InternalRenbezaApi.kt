/*
 * Error-level opt-in for both the Kotlin compiler and androidx checks, restricted to library
 * scope. Unlike the other markers, it has no annotation-class target, so it cannot mark other
 * annotations.
 */
package io.renbeza.client.meta

import androidx.annotation.RestrictTo
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@RequiresOptIn(level = RequiresOptIn.Level.ERROR)
@androidx.annotation.RequiresOptIn(level = androidx.annotation.RequiresOptIn.Level.ERROR)
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.TYPEALIAS,
    AnnotationTarget.PROPERTY
)
@Retention(AnnotationRetention.BINARY)
annotation class InternalRenbezaApi
