/*
 * Shared sample defaults, plus a helper that runs a block on the main looper after a random delay.
 */
@file:JvmName("SamplesUtil")
@file:JvmMultifileClass

package io.renbeza.client.samples

import android.os.Handler
import android.os.Looper
import kotlin.random.Random

const val DEFAULT_CURRENCY = "DKK"

const val DEFAULT_MAX_WAIT_BEFORE_ABORT: Long = 2000

const val POS_APP_ABORT_REASON = "POS app abort"

const val POS_APP_ABORT_CODE = 42

fun randomDelay(maxDelay: Long, block: () -> Unit) {
    // Random.nextLong(maxDelay) picks a delay from 0 to maxDelay minus one milliseconds and throws
    // if maxDelay is not positive.
    Handler(Looper.getMainLooper()).postDelayed({ block.invoke() }, Random.nextLong(maxDelay))
}
