package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * [ValueFormatter] handling utilities and handlers.
 */
internal object LogUtils2 {

    /** Null text. */
    const val NULL_TEXT = "null"

    /** Timestamp format in UTC. */
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
        // UTC keeps timestamps independent of the device time zone.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** The shared [DATE_FORMAT] instance. */
    val dateFormat get() = DATE_FORMAT

    /** Format time using [DATE_FORMAT], synchronized on the shared instance. */
    fun formatTime(time: Long) : String {
        // SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
        return synchronized(dateFormat) {
            dateFormat.format(Date(time))
        }
    }

    /** Convert entity as string. */
    fun convertEntry(
        valueFormatter: ValueFormatter,
        locale: Locale,
        leveler: LevelFilterImpl,
        value: Any?,
        level: Int,
        tag: String,
        alternate: Boolean,
        index: Int?,
    ): String? = convertSafely(valueFormatter, locale, leveler, value, level, tag, alternate, index)

    /** Convert entity as string, logging and returning null on failure. */
    @Suppress("LocalVariableName")
    fun convertSafely(
        valueFormatter: ValueFormatter,
        locale: Locale,
        leveler: LevelFilterImpl,
        value: Any?,
        level: Int,
        tag: String,
        alternate: Boolean,
        index: Int?
    ): String? = value?.let {
        // Any converter failure is logged at VERBOSE and turned into null, so a broken formatter
        // never stops the log call; a null value gives null without calling the formatter.
        try {
            valueFormatter.format(locale, leveler, level, tag, value, alternate, index)
        } catch (t: Throwable) {
            logThrowable(tag, "Conversion error: $valueFormatter", t, Logger2.TYPE_VERBOSE, arrayOf(value))
            null
        }
    }

    /** Log `throwable` against `tag` with optional `message`. */
    fun logThrowable(tag: String, msg: String, t: Throwable, type: Int = Logger2.TYPE_DEBUG, args: Array<out Any?>? = null) =
        LoggerImpl.handler.log(type, tag, msg, t, args)
}
