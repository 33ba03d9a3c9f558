/*
 * Adds negated state checks for the timer and a factory that builds a timer with Any as its value
 * type and the system clock.
 */
package io.renbeza.client.meta.util

import io.renbeza.client.meta.logging2.Log2

val StartStopTimer.Activity2.isNotActive get() = this == StartStopTimer.Activity2.NOT_ACTIVE

/**
 * Every state except STARTED, including STARTING, counts as not started.
 */
val StartStopTimer.State2.isNotStarted get() = this != StartStopTimer.State2.STARTED

val StartStopTimer<*>.isNotStarted get() = state.isNotStarted

fun create(
        log: Log2? = null,
        logLevel: Int = 2,
        name: String? = null
): StartStopTimer<Any> {
    return StartStopTimer(log, logLevel, name)
}
