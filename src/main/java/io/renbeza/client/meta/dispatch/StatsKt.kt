package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.message.Envelope

/**
 * The default limit in millis of the "wait" timer.
 */
const val DEFAULT_WAIT_MS: Long = 1_000

/**
 * The default limit in millis of the "exec" timer.
 */
const val DEFAULT_EXEC_MS: Long = 2_000

/**
 * The default limit in millis of the "resp" timer.
 */
const val DEFAULT_RESP_MS: Long = 10_000

/**
 * The names of the timers.
 */
val TIMER_NAMES = arrayOf("wait", "exec", "resp")

/**
 * Creates a [CallbackStatsImpl] instance for [this] dispatcher and an [id][requestId].
 */
internal fun RequestDispatcher<*>.timerFor(name: String, requestId: Envelope) = client.createTimer(name, requestId)

/**
 * Creates a [CallbackStatsImpl] instance for an [id][requestId].
 */
internal fun ClientImpl?.createTimer(name: String, requestId: Envelope? = null, stat: Boolean = requestId != null) = CallbackStatsImpl(name, when (name) {
    "wait" -> this?.clientOptions?.statsOptions?.waitLimit?.coerceAtLeast(0) ?: DEFAULT_WAIT_MS
    "exec" -> this?.clientOptions?.statsOptions?.execLimit?.coerceAtLeast(0) ?: DEFAULT_EXEC_MS
    else -> this?.clientOptions?.statsOptions?.respLimit?.coerceAtLeast(0) ?: DEFAULT_RESP_MS
}, requestId, this?.takeIf { stat }?.statLogger)
