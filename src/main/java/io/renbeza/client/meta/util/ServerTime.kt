/*
 * Pairs a server-reported time, as raw text and milliseconds, with the device clock reading taken
 * at construction. Later device times can then be projected onto the server clock, and the offset
 * between the clocks reported. A serverTime of 0 stands for no server time: toServerTime returns
 * its input, and skewIn returns 0. All formatting goes through the shared companion formatter,
 * which locks the one SimpleDateFormat because that class is not thread-safe. Equality and hashing
 * use raw alone.
 */
package io.renbeza.client.meta.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ServerTime(
    val raw: String,
    val serverTime: Long,
    val deviceTime: Long = System.currentTimeMillis()
) {

    fun elapsedSince(time: Long = System.currentTimeMillis()): Long {
        // Clamped at 0, so a time before construction never moves the projected server time
        // backwards.
        return (time - deviceTime).coerceAtLeast(0L)
    }

    fun toServerTime(time: Long = System.currentTimeMillis()): Long {
        if (serverTime == 0L) {
            return time
        }

        // With deviceTime 1000 and serverTime 5000, device time 1300 maps to 300 + 5000 = 5300.
        return elapsedSince(time) + serverTime
    }

    fun skewIn(unit: TimeUnit = TimeUnit.MILLISECONDS): Long {
        if (serverTime == 0L) {
            return 0L
        }

        // Positive when the server is ahead; conversion truncates, so 1500 ms in SECONDS gives 1.
        return unit.convert(serverTime - deviceTime, TimeUnit.MILLISECONDS)
    }

    fun describe(unit: TimeUnit): String {
        val formatter = formatter
        var date = formatter.formatMillis(serverTime)
        // raw is appended only when it differs from the formatted millis.
        if (date != raw) {
            date += " / $raw"
        }

        val skew = skewIn(unit)
        if (skew != 0L) {
            val skewDate = formatter.formatMillis(deviceTime)
            date += " - skew: ${skew} ${unit.name.lowercase(Locale.US)}: $skewDate"
        }

        return date
    }

    val timeZone get() = TimeZone.getDefault()

    class Formatter {
        fun format(date: Date?): String? {
            if (date != null) {
                return formatMillis(date.time)
            }
            return null
        }

        fun formatMillis(date: Long): String =
            synchronized(isoFormat) {
                isoFormat.format(Date(date))
            }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ServerTime) {
            return false
        }
        if (other === this) {
            return true
        }
        // Two instances with the same raw text but different device times are equal.
        return raw == other.raw
    }

    override fun hashCode(): Int {
        return raw.hashCode()
    }

    override fun toString(): String {
        return describe(TimeUnit.SECONDS)
    }

    companion object {
        val formatter = ServerTime.Formatter()

        val isoFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
    }
}
