/*
 * Opt-in marker at warning level. Because it carries ExperimentalRenbezaApi itself, marked code
 * also falls under that marker.
 */
package io.renbeza.client.meta

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Opt-in gives only a warning; use also requires opting in to ExperimentalRenbezaApi.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Target(
    AnnotationTarget.ANNOTATION_CLASS,
    AnnotationTarget.CLASS,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.TYPEALIAS,
    AnnotationTarget.PROPERTY
)
/**
 * BINARY retention keeps the marker in class files for the compiler's opt-in check, but reflection
 * cannot see it at run time.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
@ExperimentalRenbezaApi
annotation class DelicateRenbezaApi
