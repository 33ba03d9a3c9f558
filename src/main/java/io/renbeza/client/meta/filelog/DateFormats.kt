package io.renbeza.client.meta.filelog

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * One week in milliseconds: 60 * 60 * 24 * 7 * 1000 = 604,800,000, which fits in an Int.
 */
const val WEEK_MILLIS = 60 * 60 * 24 * 7 * 1000

/**
 * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
 * threads at once.
 */
private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US).also {
    it.timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * The literal 'Z' is only correct because the timezone below is fixed to UTC.
 */
private val TIMESTAMP_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).also {
    it.timeZone = TimeZone.getTimeZone("UTC")
}

/** A SimpleDateFormat with the `yyyy-MM-dd` format. Its timezone is configured to read UTC. */
fun getDateFormat() : SimpleDateFormat = DATE_FORMAT

/** A SimpleDateFormat with the `yyyy-MM-dd'T'HH:mm:ss.SSS'Z'` (ISO with milliseconds, UTC) format. */
fun getTimestampFormat() : SimpleDateFormat = TIMESTAMP_FORMAT
