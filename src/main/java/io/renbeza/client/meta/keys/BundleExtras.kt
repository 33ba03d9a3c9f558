/*
 * Helpers that read request metadata from a Bundle or from Intent extras. A millisecond timestamp
 * under TIME_EXTRA gives an age against the device clock, and the age checks and guarded readers
 * build on that age. formatRequest gathers the request fields and the age test into one
 * description, falling back to the bundle's own toString.
 */
package io.renbeza.client.meta.keys

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle

import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.describeWithArgs

import java.util.concurrent.TimeUnit

object BundleExtras {

    /**
     * Age is the current clock minus the stored value, converted to unit. A null bundle, or a
     * missing or 0 time, gives null. Example: a time stored 1500 ms ago, read in SECONDS, gives 1
     * because convert truncates.
     */
    fun Bundle?.elapsedSince(unit: TimeUnit = TimeUnit.MILLISECONDS): Long? {
        val time = this?.getLong(TIME_EXTRA) ?: return null
        return if (time == 0L) null else unit.convert(System.currentTimeMillis() - time, TimeUnit.MILLISECONDS)
    }

    /**
     * Both bounds are inclusive, so at exactly age both this and isOlderThan are true. Null means
     * the age is unknown.
     */
    fun Bundle?.isWithin(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean? =
            elapsedSince(unit)?.let { it <= age }

    fun Bundle?.isOlderThan(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean? =
            elapsedSince(unit)?.let { it >= age }

    /**
     * Runs block only when the age is known and in bounds. Because runCatching is inline, the
     * inner return leaves this function directly, while an exception from block still ends as
     * null.
     */
    inline fun <T : Any> Bundle?.readIfWithin(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, block: Bundle.() -> T?): T? {
        return runCatching {
            return takeIf { it.isWithin(age, unit) == true }?.let(block)
        }.getOrNull()
    }

    inline fun <T : Any> Bundle?.readIfOlderThan(age: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, block: Bundle.() -> T?): T? {
        return runCatching {
            return takeIf { it.isOlderThan(age, unit) == true }?.let(block)
        }.getOrNull()
    }

    fun Intent?.formatRequest(age: Long = 2000L, unit: TimeUnit = TimeUnit.MILLISECONDS, includePosData: Boolean = true): String? =
            (this?.extras).formatRequest(age, unit, includePosData)

    /**
     * Without a request id, or if any step throws, the result is the bundle's toString, or null
     * for a null bundle. A missing time makes isOld null, which is passed on as not old. A zero
     * server time is passed as null instead of being formatted.
     */
    fun Bundle?.formatRequest(age: Long = 2000L, unit: TimeUnit = TimeUnit.MILLISECONDS, includePosData: Boolean = true): String? {
        val text = runCatching {
            val b = this
            val requestId = b?.getString(REQUEST_ID_EXTRA)

            if (b != null && requestId != null) {

                val isOld = isOlderThan(age, unit)
                // Only a PersistableBundle is kept; any other parcelable under this key becomes
                // null.
                val posData = if (includePosData) b.getParcelable<Parcelable>(POS_DATA_EXTRA) as? PersistableBundle else null

                val requestState = b.getString(REQUEST_STATE_EXTRA)
                val requestCode = b.getString(CODE_EXTRA)
                val serverTime = b.getLong(TIME_EXTRA)
                val elapsedLocalTime = elapsedSince(unit)
                val tokenFlag = b.getString(TOKEN_EXTRA)
                val localeFlag = b.getString(LOCALE_EXTRA)

                describeWithArgs(b,
                        arrayOf<Any?>(
                                requestId,
                                requestState,
                                requestCode,
                                serverTime.takeIf { it != 0L }?.let { time ->
                                    return@let ServerTime.formatter.formatMillis(time)
                                },
                                elapsedLocalTime,
                                tokenFlag,
                                localeFlag,
                                posData,
                        ),
                        isOld == true,
                )

            } else null
        }.getOrNull()
        return text ?: this?.toString()
    }

    // Bundle keys
    const val APP_ID_EXTRA = "RENBEZA_APP_ID"
    const val TIME_EXTRA = "RENBEZA_TIME"
    const val REQUEST_ID_EXTRA = "RENBEZA_REQUEST_ID"
    const val REQUEST_STATE_EXTRA = "RENBEZA_REQUEST_STATE"
    const val TOKEN_EXTRA = "RENBEZA_TOKEN"
    const val LOCALE_EXTRA = "RENBEZA_LOCALE"
    const val POS_DATA_EXTRA = "RENBEZA_POS_DATA"
    const val CODE_EXTRA = "RENBEZA_CODE"

}
