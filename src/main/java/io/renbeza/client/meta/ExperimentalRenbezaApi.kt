/*
 * Warning-level opt-in marker, and the base that DelicateRenbezaApi itself carries. Its targets
 * include annotation classes, so other markers can build on it.
 */
package io.renbeza.client.meta

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Target(
    AnnotationTarget.ANNOTATION_CLASS,
    AnnotationTarget.CLASS,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.TYPEALIAS,
    AnnotationTarget.PROPERTY
)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class ExperimentalRenbezaApi
