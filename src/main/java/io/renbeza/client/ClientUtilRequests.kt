/*
 * Exposes the fields of a processed request and its callback stats for each phase. It also looks
 * up Processed records by intent or by request, and works out the remaining time under a
 * cancellation policy. Member properties take precedence over extensions with the same names, so
 * these getters return the members.
 */
@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import android.content.Intent
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.meta.CallbackStats
import java.util.concurrent.TimeUnit

val Processed.requestId: String
    get() = requestId

val Processed.isCancellable: Boolean
    get() = cancellable

val Processed.transactionRequestId: String?
    get() = transactionRequestId

val Processed.requestCode: Long?
    get() = requestCode

val Processed.state: RequestState
    get() = state

val Processed.failure: Failure?
    get() = failure

val Processed.action: Class<*>
    get() = action

val Processed.waitStats: CallbackStats
    get() = waitStats

val Processed.execStats: CallbackStats
    get() = execStats

val Processed.respStats: CallbackStats
    get() = respStats

/**
 * Only "wait", "exec" and "resp" are accepted; any other name throws IllegalArgumentException.
 */
fun Processed.statsByName(name: String): CallbackStats =
        when (name) {
            "wait" -> waitStats
            "exec" -> execStats
            "resp" -> respStats
            else -> throw IllegalArgumentException("!$name")
        }

/**
 * Joins the entries for callbackId from all three phases, drops nulls and sorts the rest in
 * ascending order.
 */
fun Processed.allStatsFor(callbackId : Int) =
        (waitStats[callbackId] + execStats[callbackId] + respStats[callbackId]).filterNotNull().sorted()

/**
 * The id is read from the intent through Request.Extras, with maxAge and unit passed along; the
 * default is two minutes.
 */
@JvmOverloads
fun Requests.processed(intent: Intent?, maxAge: Long = 2L, unit: TimeUnit = TimeUnit.MINUTES): Processed? =
        processed(with(Request.Extras) { intent.getString("RENBEZA_REQUEST_ID", maxAge, unit) })

fun Requests.processed(request: Request?): Processed? =
        processed(request?.id)

/**
 * Returns null when the record is null, has no processor, or the policy names another processor. A
 * null policy also gives null.
 */
fun Processed?.remainingTime(cancellationPolicy : CancellationPolicy?, time: Long = System.currentTimeMillis(), unit: TimeUnit = TimeUnit.MILLISECONDS): Long? =
    this?.matchingPolicy(cancellationPolicy)
        ?.remainingTime(this.completed, time, unit)

fun Processed?.deadline(cancellationPolicy : CancellationPolicy?): Long? =
        this?.matchingPolicy(cancellationPolicy)?.deadlineAt(this.completed)

// The policy applies only when it names no processor or the same one as the processed request.
private fun Processed.matchingPolicy(cancellationPolicy : CancellationPolicy?) =
        processor
                ?.takeIf { cancellationPolicy?.processor.let { policyProcessor -> policyProcessor == null || policyProcessor == it } }
                ?.let { cancellationPolicy }
